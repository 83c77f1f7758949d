/*
 * Draws a driving route as one polyline through its waypoints plus a marker at each end, built
 * from the route given to setData. OverlayManager.addToMap reads these options, so setData must be
 * called before addToMap.
 */
package com.lorberio.batterycar.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.lorberio.batterycar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线：一条折线，起点和终点各一个标记
 */
public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine routeLine) {
        mRouteLine = routeLine;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        // With no route, or with fewer than two waypoints, the list is empty and nothing is drawn.
        if (mRouteLine == null || mRouteLine.getWayPoints().size() < 2) {
            return options;
        }
        List<LatLng> points = mRouteLine.getWayPoints();
        options.add(new PolylineOptions().points(points).width(10).color(0xCC3F51B5));
        // 起终点图标与轨迹页一致
        options.add(new MarkerOptions().position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.repair4map)));
        options.add(new MarkerOptions().position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_end)));
        return options;
    }

    /**
     * 路线自己的起终点标记的点击到此为止
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true for markers this overlay added, which consumes the click; any other marker
        // returns false so other handlers can take it.
        return mOverlayList.contains(marker);
    }
}
