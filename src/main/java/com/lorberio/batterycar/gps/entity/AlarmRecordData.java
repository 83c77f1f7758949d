/*
 * Gson model of an alarm record response: a data list of entries with alarm type, creation time
 * and coordinates, all kept as strings.
 */
package com.lorberio.batterycar.gps.entity;

import java.util.List;

/**
 * 报警记录
 */
public class AlarmRecordData {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String alarmType;//	报警类型
        private String createDate;//	报警时间
        private String latitude;//	纬度
        private String longitude;//	经度

        public String getAlarmType() {
            return alarmType;
        }

        public String getCreateDate() {
            return createDate;
        }

        /**
         * Latitude and longitude arrive as strings and must be parsed before use as numbers.
         */
        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }
    }
}
