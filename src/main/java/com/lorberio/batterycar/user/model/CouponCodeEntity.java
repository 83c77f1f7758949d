/*
 * Holds the reply to a share-code request: a nested data object with status, message and the
 * generated share code, all as strings.
 */
package com.lorberio.batterycar.user.model;

/**
 * 生成分享码
 */
public class CouponCodeEntity {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /** "false" 为生成失败 */
        private String status;
        private String message;
        /**
         * Like status, this field has no default and stays null if the reply does not include it.
         */
        private String share_code;

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public String getShare_code() {
            return share_code;
        }
    }
}
