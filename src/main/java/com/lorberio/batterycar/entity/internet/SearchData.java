/*
 * Holds a list of search results, where each DataEntity describes one business entry: ids, service
 * hours, is_ fields, coordinates, rank, distance, contact details and an address. The outer object
 * pairs rsp and res with that list, which setData keeps by reference. Every nested field is a
 * String, stored and returned as set, so times, flags, coordinates, rank and distance all need
 * converting by the caller before comparison or arithmetic.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class SearchData {
    private String rsp;
    private String res;
    /**
     * Null before setData. getData then returns the same list object, so sorting it, for instance
     * by distance, also reorders the stored results.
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
     * All nineteen fields are String and start as null, so no entry has a usable default for any
     * of them.
     */
    public static class DataEntity {
        private String member_id;
        private String member_code;
        /**
         * service_start_time and service_end_time are separate strings. Nothing checks that the
         * start comes before the end, and deciding whether a moment falls between them is up to
         * the caller.
         */
        private String service_start_time;
        private String service_end_time;
        /**
         * is_electricity, is_repair, is_store and is_opening are text, not boolean, so tests must
         * compare strings with equals. Calling equals on a never-set null field throws
         * NullPointerException, so put the constant on the left.
         */
        private String is_electricity;
        private String is_repair;
        private String is_store;
        private String summy;
        private String pic;
        /**
         * Double.parseDouble turns these coordinates into numbers, but it throws
         * NullPointerException on null and NumberFormatException on empty or malformed input.
         */
        private String longitude;
        private String latitude;
        private String title;
        /**
         * Sorting by rank as text puts "10" before "9", so parse it to a number first if numeric
         * order is wanted.
         */
        private String rank;
        private String mobile;
        private String variety;
        private String is_opening;
        private String state;
        /**
         * Also text: as strings "12.5" sorts before "3.0", so ordering results by distance needs a
         * numeric parse, which throws on null or empty values.
         */
        private String distance;
        private String address;

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setMember_code(String member_code) {
            this.member_code = member_code;
        }

        public void setService_start_time(String service_start_time) {
            this.service_start_time = service_start_time;
        }

        public void setService_end_time(String service_end_time) {
            this.service_end_time = service_end_time;
        }

        public void setIs_electricity(String is_electricity) {
            this.is_electricity = is_electricity;
        }

        public void setIs_repair(String is_repair) {
            this.is_repair = is_repair;
        }

        public void setIs_store(String is_store) {
            this.is_store = is_store;
        }

        public void setSummy(String summy) {
            this.summy = summy;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public void setVariety(String variety) {
            this.variety = variety;
        }

        public void setIs_opening(String is_opening) {
            this.is_opening = is_opening;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getMember_code() {
            return member_code;
        }

        public String getService_start_time() {
            return service_start_time;
        }

        public String getService_end_time() {
            return service_end_time;
        }

        public String getIs_electricity() {
            return is_electricity;
        }

        public String getIs_repair() {
            return is_repair;
        }

        public String getIs_store() {
            return is_store;
        }

        public String getSummy() {
            return summy;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getTitle() {
            return title;
        }

        public String getRank() {
            return rank;
        }

        public String getVariety() {
            return variety;
        }

        public String getIs_opening() {
            return is_opening;
        }

        public String getState() {
            return state;
        }

        public String getDistance() {
            return distance;
        }

        public String getAddress() {
            return address;
        }

        public String getPic() {
            return pic;
        }

        /**
         * Returned unchanged; no formatting or validation is applied to it.
         */
        public String getMobile() {
            return mobile;
        }
    }
}
