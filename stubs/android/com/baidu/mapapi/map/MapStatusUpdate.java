// Stand-in for the Baidu map SDK: a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    LatLng target;
    Float zoom;
    float zoomBy;
    LatLngBounds bounds;

    /**
     * The status this update gives when applied to status on a map view of the given size.
     */
    MapStatus apply(MapStatus status, int width, int height) {
        LatLng newTarget = target != null ? target : status.target;
        float newZoom = zoom != null ? zoom : status.zoom + zoomBy;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            double dx = Projection.worldX(bounds.northeast.longitude, 0) - Projection.worldX(bounds.southwest.longitude, 0);
            double dy = Projection.worldY(bounds.southwest.latitude, 0) - Projection.worldY(bounds.northeast.latitude, 0);
            // the largest zoom at which the box still fits in the view
            double fit = Math.min(width / Math.max(dx, 1e-9), height / Math.max(dy, 1e-9));
            newZoom = width > 0 && height > 0 ? (float) Math.floor(Math.log(fit) / Math.log(2)) : status.zoom;
        }
        return new MapStatus(newTarget, Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, newZoom)));
    }
}
