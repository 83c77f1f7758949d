// Stand-in for the Baidu map SDK: turns map points into view pixels and back (Web Mercator around the map centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double x = BaiduMap.worldX(latLng.longitude, status.zoom) - BaiduMap.worldX(status.target.longitude, status.zoom);
        double y = BaiduMap.worldY(latLng.latitude, status.zoom) - BaiduMap.worldY(status.target.latitude, status.zoom);
        return new Point((int) Math.round(x + width / 2.0), (int) Math.round(y + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = BaiduMap.worldSize(status.zoom);
        double x = BaiduMap.worldX(status.target.longitude, status.zoom) + point.x - width / 2.0;
        double y = BaiduMap.worldY(status.target.latitude, status.zoom) + point.y - height / 2.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / scale))));
        return new LatLng(lat, x / scale * 360 - 180);
    }

    double metersPerPixel(double latitude) {
        return 2 * Math.PI * 6378137.0 * Math.cos(Math.toRadians(latitude)) / BaiduMap.worldSize(status.zoom);
    }
}
