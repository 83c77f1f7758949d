/*
 * Holds a list of repair records in a mutable wrapper: rsp and res strings beside a List of
 * DataEntity, where each entry carries the ids, times, status, contact and business fields of one
 * record. All accessors store and return values unchanged, with no parsing or validation, and the
 * list is kept by reference rather than copied. Callers read getData and walk its entries; nothing
 * here sorts, filters or counts them.
 */
package com.lorberio.batterycar.entity.internet;

import java.util.List;

public class RepairRecordData {
    private String rsp;
    private String res;
    /**
     * Null until setData runs. An empty list and a null list are different states, so loops over
     * getData must check for null first.
     */
    private List<DataEntity> data;

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setRes(String res) {
        this.res = res;
    }

    /**
     * Keeps the caller's list itself, so entries added to or removed from that list afterwards
     * change what getData returns.
     */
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
     * Static nested, so entries can be built on their own and put into the list. Ids such as
     * repair_id, member_id and business_id are all String, so comparing two of them needs equals,
     * not ==.
     */
    public static class DataEntity {
        private String repair_id;
        private String create_time;
        private String member_code;
        private String member_id;
        private String business_id;
        /**
         * Nothing checks that finish_time follows subscribe_time or create_time; all three are
         * plain text stored as given.
         */
        private String subscribe_time;
        private String status;
        private String finish_time;
        private String name;
        private String mobile;
        private String description;
        /**
         * The only non-String field: it reads false until setComment_status is called, while
         * status, a String, reads null.
         */
        private boolean comment_status;
        private String business_mobile;
        private String business_name;
        private String business_pic;
        private String business_addr;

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

        public void setComment_status(boolean comment_status) {
            this.comment_status = comment_status;
        }

        public void setBusiness_mobile(String business_mobile) {
            this.business_mobile = business_mobile;
        }

        public void setBusiness_name(String business_name) {
            this.business_name = business_name;
        }

        public void setBusiness_pic(String business_pic) {
            this.business_pic = business_pic;
        }

        public void setBusiness_addr(String business_addr) {
            this.business_addr = business_addr;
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

        /**
         * Returns false both for an explicit false and for a value that was never set.
         */
        public boolean getComment_status() {
            return comment_status;
        }

        public String getBusiness_mobile() {
            return business_mobile;
        }

        public String getBusiness_name() {
            return business_name;
        }

        public String getBusiness_pic() {
            return business_pic;
        }

        /**
         * Returned as stored, or null if never set.
         */
        public String getBusiness_addr() {
            return business_addr;
        }
    }
}
