/*
 * Holds a car-detail reply: rsp plus a nested data object with model, VIN, GPS, activation date
 * and member code, all stored as strings.
 */
package com.lorberio.batterycar.user.model;

/**
 * 车辆详情
 */
public class CarInfoEntity {

    private String rsp;
    private DataEntity data;

    public String getRsp() {
        return rsp;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        /**
         * These fields have no setters or constructor, so they can only be filled by name through
         * reflection; renaming one changes which value gets filled.
         */
        private String model;
        private String vin;
        private String gps;
        private String activation_date;
        private String member_code;

        public String getModel() {
            return model;
        }

        public String getVin() {
            return vin;
        }

        public String getGps() {
            return gps;
        }

        public String getActivation_date() {
            return activation_date;
        }

        public String getMember_code() {
            return member_code;
        }
    }
}
