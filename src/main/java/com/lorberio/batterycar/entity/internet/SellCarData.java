/*
 * Holds a list of car entries in the rsp, res and data wrapper shape. Each DataEntity carries a
 * car id, creation date, member id, owner field, picture, name, mobile and vin, all as Strings.
 * Accessors store and return values unchanged, and the list is kept by reference.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class SellCarData {
    private String rsp;
    private String res;
    /**
     * Null until set, while an empty list means it was set with no entries; callers iterating
     * getData must tell the two apart.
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

    public static class DataEntity {
        private String car_id;
        private String create_date;
        private String member_id;
        /**
         * A String rather than a boolean, so comparisons must use equals, and a never-set value is
         * null rather than false.
         */
        private String is_owner;
        private String pic;
        private String name;
        private String mobile;
        private String vin;

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public void setCreate_date(String create_date) {
            this.create_date = create_date;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setIs_owner(String is_owner) {
            this.is_owner = is_owner;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        /**
         * Stored as given; no length or character check is applied to vin.
         */
        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getCar_id() {
            return car_id;
        }

        public String getCreate_date() {
            return create_date;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getIs_owner() {
            return is_owner;
        }

        public String getPic() {
            return pic;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getVin() {
            return vin;
        }
    }
}
