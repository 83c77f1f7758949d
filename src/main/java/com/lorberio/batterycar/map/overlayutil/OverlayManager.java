/*
 * Base class for a set of map overlays built by a subclass. addToMap adds each OverlayOptions from
 * getOverlayOptions to the map and keeps the overlays it returns, and zoomToSpan fits the map view
 * to them.
 */
package com.lorberio.batterycar.map.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组覆盖物的管理：整体加到地图，并把视野缩放到全部可见
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    protected BaiduMap mBaiduMap;
    protected final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    /**
     * 要加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        // Each call requests fresh options and appends the results, so calling it twice puts a
        // second set on the map and in the list.
        for (OverlayOptions option : getOverlayOptions()) {
            mOverlayList.add(mBaiduMap.addOverlay(option));
        }
    }

    /**
     * 缩放地图，使所有标记和线都在视野内
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Only markers and polylines extend the bounds; other overlay kinds are skipped. The list
        // stays empty until addToMap has run.
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                }
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }
}
