/*
 * Holds a reply that nests a data object with one message string, read as getData().getMessage().
 */
package com.lorberio.batterycar.user.model;

/**
 * 兑换分享码
 */
public class ExchangeEntity {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
