// Stand-in for the Baidu map SDK: the own location shown on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MyLocationData {
    final LatLng position;
    final float accuracy;

    MyLocationData(LatLng position, float accuracy) {
        this.position = position;
        this.accuracy = accuracy;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private float accuracy;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder accuracy(float accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        /**
         * The heading; the stand-in map draws no heading.
         */
        public Builder direction(float direction) {
            // Drops the heading, whereas the Baidu SDK keeps it and can turn the location icon by
            // it.
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(new LatLng(latitude, longitude), accuracy);
        }
    }
}
