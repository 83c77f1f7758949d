/*
 * Describes a coupon-list reply as nested objects. data holds datas, a list in which each coupon
 * carries its id, code and type, plus three nested parts: name and area, expiry, and the discount
 * rule. Every value, including the timestamp and the discount value, is kept as a string.
 */
package com.lorberio.batterycar.user.model;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponEntity {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * Nothing here gives this list a default, so it is null when the reply has no datas entry.
         */
        private List<DatasEntity> datas;

        public List<DatasEntity> getDatas() {
            return datas;
        }

        public static class DatasEntity {
            private String cpns_id;
            /** 优惠券码 */
            private String memc_code;
            /** share、reward、cash、discount、goods */
            private String memc_type;
            /**
             * Each nested object may be absent, which leaves its field null, so a caller reading
             * getTime().getTo_time() must check each step.
             */
            private Coupons_infoEntity coupons_info;
            private TimeEntity time;
            private DetailEntity detail;

            public String getCpns_id() {
                return cpns_id;
            }

            public String getMemc_code() {
                return memc_code;
            }

            public String getMemc_type() {
                return memc_type;
            }

            public Coupons_infoEntity getCoupons_info() {
                return coupons_info;
            }

            public TimeEntity getTime() {
                return time;
            }

            public DetailEntity getDetail() {
                return detail;
            }

            public static class Coupons_infoEntity {
                private String cpns_name;
                private String referrer_area;

                public String getCpns_name() {
                    return cpns_name;
                }

                public String getReferrer_area() {
                    return referrer_area;
                }
            }

            public static class TimeEntity {
                /** 截止时间(时间戳) */
                private String to_time;

                public String getTo_time() {
                    // The timestamp stays a string; callers convert it before comparing or
                    // formatting it.
                    return to_time;
                }
            }

            public static class DetailEntity {
                /** 优惠方式 */
                private String solution;
                /** 优惠的数值 */
                private String value;

                public String getSolution() {
                    return solution;
                }

                public String getValue() {
                    return value;
                }
            }
        }
    }
}
