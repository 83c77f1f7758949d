/*
 * Holds a merchant-list response, per the class comment: rsp and res strings and a list of
 * DataEntity entries. Each entry holds one merchant's id and code, title, address, rank, variety,
 * coordinates, distance, mobile, summy text, picture and service hours, plus three is_ flags. Both
 * the outer class and DataEntity implement Serializable, so they can go through Java serialization
 * as long as the list's runtime type is serializable too.
 */
package com.lorberio.batterycar.entity.internet;

import java.io.Serializable;
import java.util.List;

/**
 * method：获取商家信息列表(包含维修店等信息)
 */
public class MerchantInfoListData implements Serializable{

    private String rsp;
    private String res;

    /**
     * For the outer object to serialize, the List implementation held here must itself be
     * serializable, as ArrayList is. getData returns this list itself.
     */
    private List<DataEntity> data;

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getRsp() {
        return rsp;
    }

    public String getRes() {
        return res;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Static nested and Serializable, so an entry can be written out on its own without its list.
     * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
     * removing a field changes it, and entries serialized earlier then fail to read.
     */
    public static class DataEntity implements Serializable{
        private String member_id;
        private String member_code;
        private String title;
        private String address;
        private String rank;
        private String variety;
        /**
         * latitude and longitude are Strings, so parse them with Double.parseDouble before any
         * distance maths: "31.23" becomes 31.23.
         */
        private String latitude;
        private String longitude;
        /**
         * is_repair, is_electricity and is_store are text flags, not booleans, so test them with
         * equals against the exact value the data uses.
         */
        private String is_repair;
        private String mobile;
        /**
         * distance is text too, so sorting merchants by it needs parsing: as strings, "12" sorts
         * before "9".
         */
        private String distance;
        private String is_electricity;
        private String is_store;
        private String summy;
        private String pic;
        /**
         * The service start and end times are unparsed text, and nothing here checks that the end
         * follows the start.
         */
        private String service_start_time;
        private String service_end_time;

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setMember_code(String member_code) {
            this.member_code = member_code;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setVariety(String variety) {
            this.variety = variety;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setIs_repair(String is_repair) {
            this.is_repair = is_repair;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setIs_electricity(String is_electricity) {
            this.is_electricity = is_electricity;
        }

        public void setIs_store(String is_store) {
            this.is_store = is_store;
        }

        public void setSummy(String summy) {
            this.summy = summy;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setService_start_time(String service_start_time) {
            this.service_start_time = service_start_time;
        }

        public void setService_end_time(String service_end_time) {
            this.service_end_time = service_end_time;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getMember_code() {
            return member_code;
        }

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getRank() {
            return rank;
        }

        public String getVariety() {
            return variety;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getIs_repair() {
            return is_repair;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDistance() {
            return distance;
        }

        public String getIs_electricity() {
            return is_electricity;
        }

        public String getIs_store() {
            return is_store;
        }

        public String getSummy() {
            return summy;
        }

        public String getPic() {
            return pic;
        }

        public String getService_start_time() {
            return service_start_time;
        }

        public String getService_end_time() {
            return service_end_time;
        }
    }
}
