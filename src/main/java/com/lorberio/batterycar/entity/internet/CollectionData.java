/*
 * Holds a favourites response, per the class comment: rsp and res strings and a list of DataEntity
 * rows. Each row joins a fav_id and the member's id and code to one business, and copies that
 * business's name, address, mobile and default image id. A row also has a create_time, a remark
 * and a pic. Every field is a String with a plain getter and setter, so nothing checks that the
 * copied business details match business_id.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * method：收藏
 */
public class CollectionData {

    private String rsp;
    private String res;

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
        /**
         * The ids here are Strings, so two ids match only through equals on the exact text:
         * "7".equals("07") is false.
         */
        private String fav_id;
        private String member_id;
        private String member_code;
        private String business_id;
        private String business_name;
        private String business_addr;
        private String business_mobile;
        /**
         * A row carries both image_default_id and pic, and nothing here ties one to the other, so
         * display code must choose which one to read.
         */
        private String image_default_id;
        private String create_time;
        /**
         * remark stays null when it is not supplied, so code that shows it must handle that.
         */
        private String remark;
        private String pic;

        public void setFav_id(String fav_id) {
            this.fav_id = fav_id;
        }

        public void setMember_id(String member_id) {
            this.member_id = member_id;
        }

        public void setMember_code(String member_code) {
            this.member_code = member_code;
        }

        public void setBusiness_id(String business_id) {
            this.business_id = business_id;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public void setBusiness_addr(String business_addr) {
            this.business_addr = business_addr;
        }

        public void setBusiness_mobile(String business_mobile) {
            this.business_mobile = business_mobile;
        }

        public void setImage_default_id(String image_default_id) {
            this.image_default_id = image_default_id;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getFav_id() {
            return fav_id;
        }

        public String getMember_id() {
            return member_id;
        }

        public String getMember_code() {
            return member_code;
        }

        public String getBusiness_id() {
            return business_id;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public String getBusiness_addr() {
            return business_addr;
        }

        public String getBusiness_mobile() {
            return business_mobile;
        }

        public String getImage_default_id() {
            return image_default_id;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getRemark() {
            return remark;
        }

        public String getPic() {
            return pic;
        }
    }
}
