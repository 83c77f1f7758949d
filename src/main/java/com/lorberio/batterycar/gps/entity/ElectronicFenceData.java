/*
 * Models a geofence lookup reply: an int state code and a list of DataEntity fences, each a centre
 * point, a radius and a creation time, all behind plain setters and getters with no checks.
 */
package com.lorberio.batterycar.gps.entity;

import java.util.List;

public class ElectronicFenceData {
    private int state;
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
     * One circular fence given by centre latitude, centre longitude and an integer radius; its
     * member names use snake_case, unlike the other entity classes.
     */
    public static class DataEntity {
        private double fence_lat;//	纬度
        private double fence_lng;//	经度
        private int fence_rad;//	围栏半径
        private String create_time;//	创建时间

        public void setFence_lat(double fence_lat) {
            this.fence_lat = fence_lat;
        }

        public void setFence_lng(double fence_lng) {
            this.fence_lng = fence_lng;
        }

        public void setFence_rad(int fence_rad) {
            this.fence_rad = fence_rad;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public double getFence_lat() {
            return fence_lat;
        }

        public double getFence_lng() {
            return fence_lng;
        }

        public int getFence_rad() {
            return fence_rad;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
