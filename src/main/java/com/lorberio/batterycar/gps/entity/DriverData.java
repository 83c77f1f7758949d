/*
 * Models one reply of device readings: an int state code plus a list of DataEntity records, each
 * one reading of signal, battery, mileage, speed, position, heading and satellite count. Every
 * member is a plain field with a setter that only assigns and a getter that only returns, so
 * nothing is checked, converted or defaulted. A missing value stays null for strings and 0 for
 * numbers. Position is split into a coordinate and a separate hemisphere flag, and this class
 * never combines the two.
 */
package com.lorberio.batterycar.gps.entity;

import java.util.List;

public class DriverData {
    /**
     * Status code of the whole reply, kept as a raw int; its meaning is left to the code that
     * reads it.
     */
    private int state;
    /**
     * List of readings; null until setData is called, and getData hands back this same list
     * object, not a copy.
     */
    private List<DataEntity> data;

    public void setState(int state) {
        this.state = state;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an outer DriverData; one object per reading in
     * the data list.
     */
    public static class DataEntity {
        private int sequenceNum;//	 	编号
        /**
         * Signal, battery, charge, mileage and speed are held as text, so callers must parse them
         * before doing arithmetic.
         */
        private String signalIntensity;//信号强度
        private String battery;//	电量
        private String charge;//	电量
        private String mileage;//	里程
        private String speed;//	速度
        private String createDate;//	创建时间
        private int locationStatus;//	定位状态
        /**
         * Latitude and longitude are doubles, while their hemisphere indicators are separate ints;
         * nothing here applies a flag to the sign of the coordinate, so a caller that needs a
         * signed value has to do that itself.
         */
        private double latitude;//	纬度
        private int isSouthLatitude;//	北纬或南纬
        private double longitude;//	经度
        private int isWestLongitude;//	东经或西经
        private int direction;//	方向
        /**
         * A second timestamp beside createDate; both stay unparsed strings, so ordering readings
         * by time needs parsing first.
         */
        private String locationDate;//	定位时间
        private int numberOfSatellite;//	卫星数量

        public void setSequenceNum(int sequenceNum) {
            this.sequenceNum = sequenceNum;
        }

        public void setSignalIntensity(String signalIntensity) {
            this.signalIntensity = signalIntensity;
        }

        public void setCharge(String charge) {
            this.charge = charge;
        }

        public void setMileage(String mileage) {
            this.mileage = mileage;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }

        public void setIsSouthLatitude(int isSouthLatitude) {
            this.isSouthLatitude = isSouthLatitude;
        }

        public void setIsWestLongitude(int isWestLongitude) {
            this.isWestLongitude = isWestLongitude;
        }

        public void setLocationStatus(int locationStatus) {
            this.locationStatus = locationStatus;
        }

        public void setNumberOfSatellite(int numberOfSatellite) {
            this.numberOfSatellite = numberOfSatellite;
        }

        public void setLocationDate(String locationDate) {
            this.locationDate = locationDate;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public int getSequenceNum() {
            return sequenceNum;
        }

        public String getSignalIntensity() {
            return signalIntensity;
        }

        public String getCharge() {
            return charge;
        }

        public String getMileage() {
            return mileage;
        }

        public String getSpeed() {
            return speed;
        }

        public int getIsSouthLatitude() {
            return isSouthLatitude;
        }

        public int getIsWestLongitude() {
            return isWestLongitude;
        }

        public int getLocationStatus() {
            return locationStatus;
        }

        public int getNumberOfSatellite() {
            return numberOfSatellite;
        }

        public String getLocationDate() {
            return locationDate;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getDirection() {
            return direction;
        }

        public String getBattery() {
            return battery;
        }

        public String getCreateDate() {
            return createDate;
        }
    }
}
