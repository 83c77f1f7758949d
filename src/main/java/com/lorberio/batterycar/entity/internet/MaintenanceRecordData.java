/*
 * Holds a response listing repair records, per the class comment: rsp and res strings and a list
 * of DataEntity rows. Each row keeps a repair_id, the member's id and code, and a business_id. It
 * also has three time strings (create, subscribe, finish), a status, a contact name and mobile,
 * and a description. Every field is a String behind a plain getter and setter, so status values
 * and time formats are set and checked only by callers.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

/**
 * method：我的维修记录
 */
public class MaintenanceRecordData {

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
        private String repair_id;
        private String member_id;
        private String member_code;
        private String business_id;
        private String create_time;
        /**
         * All three times are text. Nothing here requires finish_time to be set or to come after
         * create_time, so code comparing them must parse and check both.
         */
        private String subscribe_time;
        /**
         * status is a String code, so compare it with equals on the exact text; == on Strings
         * checks identity, not content.
         */
        private String status;
        private String finish_time;
        private String name;
        private String mobile;
        /**
         * description is free text and stays null if it is never set.
         */
        private String description;

        public void setRepair_id(String repair_id) {
            this.repair_id = repair_id;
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

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setSubscribe_time(String subscribe_time) {
            this.subscribe_time = subscribe_time;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getRepair_id() {
            return repair_id;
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

        public String getCreate_time() {
            return create_time;
        }

        public String getSubscribe_time() {
            return subscribe_time;
        }

        public String getStatus() {
            return status;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getDescription() {
            return description;
        }
    }
}
