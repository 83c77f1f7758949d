/*
 * Holds the coupon-count reply: rsp plus a data object whose page_count carries the count as a
 * string that callers must parse.
 */
package com.lorberio.batterycar.user.model;

/**
 * 优惠券数量
 */
public class CouponCountEntity {

    private String rsp;
    private DataEntity data;

    public String getRsp() {
        return rsp;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /** 优惠券数量 */
        private String page_count;

        public String getPage_count() {
            return page_count;
        }
    }
}
