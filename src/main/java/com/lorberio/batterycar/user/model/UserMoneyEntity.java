/*
 * Holds a member's balance response: a result code and message pair (res, rsp) plus one DataEntity
 * page. That page holds a total, a page count and a list of DataEntity_S records, one per balance
 * entry. Every class here is plain state with setters and getters and no logic, so parsing and
 * checks happen in the callers. Amounts, times and ids are all kept as text, while page_count is
 * the only numeric field.
 */
package com.lorberio.batterycar.user.model;

import java.util.List;

/**
 * 用户余额
 *
 */
public class UserMoneyEntity {

    /**
     * res and rsp are stored exactly as given; nothing here decides which values mean success.
     */
    private String res;
    private String rsp;

    /**
     * Stays null until setData is called, so getData can return null for a response without a data
     * part.
     */
    private DataEntity data;

    public void setRes(String res) {
        this.res = res;
    }

    public void setRsp(String rsp) {
        this.rsp = rsp;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getRes() {
        return res;
    }

    public String getRsp() {
        return rsp;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * One page of balance entries; total is text and page_count is an int, and nothing relates
     * either of them to the list size.
     */
    public static class DataEntity {
        private String total;
        private int page_count;

        /**
         * setData keeps the caller's list reference itself, so later changes to that list show
         * through getData.
         */
        private List<DataEntity_S> data;

        public void setTotal(String total) {
            this.total = total;
        }

        public void setData(List<DataEntity_S> data) {
            this.data = data;
        }

        public void setPage_count(int page_count) {
            this.page_count = page_count;
        }

        public String getTotal() {
            return total;
        }

        public List<DataEntity_S> getData() {
            return data;
        }

        public int getPage_count() {
            return page_count;
        }

        /**
         * One balance entry. Every field, including the money amounts and mtime, is a String, so
         * any sum, comparison or date display must parse it first.
         */
        public static class DataEntity_S {
            private String log_id;
            private String member_id;
            private String mtime;
            private String import_money;
            private String explode_money;
            private String money;
            private String member_advance;
            private String shop_advance;
            private String order_id;
            private String payment_id;
            private String memo;
            private String disabled;
            private String message;
            private String paymethod;

            /**
             * Each setter below only assigns and each getter only returns, with no trimming,
             * defaults or validation.
             */
            public void setLog_id(String log_id) {
                this.log_id = log_id;
            }

            public void setMember_id(String member_id) {
                this.member_id = member_id;
            }

            public void setMtime(String mtime) {
                this.mtime = mtime;
            }

            public void setImport_money(String import_money) {
                this.import_money = import_money;
            }

            public void setExplode_money(String explode_money) {
                this.explode_money = explode_money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public void setMember_advance(String member_advance) {
                this.member_advance = member_advance;
            }

            public void setShop_advance(String shop_advance) {
                this.shop_advance = shop_advance;
            }

            public void setOrder_id(String order_id) {
                this.order_id = order_id;
            }

            public void setPayment_id(String payment_id) {
                this.payment_id = payment_id;
            }

            public void setMemo(String memo) {
                this.memo = memo;
            }

            public void setDisabled(String disabled) {
                this.disabled = disabled;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public void setPaymethod(String paymethod) {
                this.paymethod = paymethod;
            }

            public String getLog_id() {
                return log_id;
            }

            public String getMember_id() {
                return member_id;
            }

            public String getMtime() {
                return mtime;
            }

            public String getImport_money() {
                return import_money;
            }

            public String getExplode_money() {
                return explode_money;
            }

            public String getMoney() {
                return money;
            }

            public String getMember_advance() {
                return member_advance;
            }

            public String getShop_advance() {
                return shop_advance;
            }

            public String getOrder_id() {
                return order_id;
            }

            public String getPayment_id() {
                return payment_id;
            }

            public String getMemo() {
                return memo;
            }

            public String getDisabled() {
                return disabled;
            }

            public String getMessage() {
                return message;
            }

            public String getPaymethod() {
                return paymethod;
            }
        }
    }
}
