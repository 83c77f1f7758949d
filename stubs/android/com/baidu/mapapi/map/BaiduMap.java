// Stand-in for the Baidu map SDK: the map controller. It keeps the overlays, the status and the listeners,
// draws the overlays as plain shapes on its MapView and passes taps to the marker and map click listeners.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;
    private static final int TOUCH_MARGIN = 8;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.refresh();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        mapView.refresh();
    }

    /**
     * Removes every overlay and the info window.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        mapView.refresh();
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    /**
     * The stand-in map does not animate: the update is applied at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus next = update.apply(status, mapView.getWidth(), mapView.getHeight());
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = next;
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
        mapView.refresh();
    }

    /**
     * The stand-in draws one plain map type.
     */
    public void setMapType(int mapType) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.refresh();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.refresh();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.refresh();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    /**
     * Called when the map view first gets a size: the map is then "loaded".
     */
    void onSized() {
        if (!loaded) {
            loaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        final OnMapLoadedCallback callback = loadedCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        }
    }

    /**
     * A tap at view pixel (x, y): the topmost marker drawn there gets it, else the map.
     */
    void tap(int x, int y) {
        Projection projection = getProjection();
        Context context = mapView.getContext();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                Rect r = marker.bounds(projection, marker.drawable(context));
                r.inset(-TOUCH_MARGIN, -TOUCH_MARGIN);
                if (r.contains(x, y)) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        // This stub never calls onMapPoiClick, because its map has no points of interest; the SDK
        // calls it when a base-map POI is tapped.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    /**
     * A drag of the map by (dx, dy) pixels; first and last tell the start and the end of the gesture.
     */
    void drag(float dx, float dy, boolean first, boolean last) {
        if (first && statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        Point centre = getProjection().toScreenLocation(status.target);
        status = new MapStatus(getProjection().fromScreenLocation(
                new Point(Math.round(centre.x - dx), Math.round(centre.y - dy))), status.zoom);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            if (last) {
                statusChangeListener.onMapStatusChangeFinish(status);
            }
        }
        mapView.refresh();
    }

    void draw(Canvas canvas) {
        // Only a flat background colour is painted here, where the SDK's map draws base-map tiles
        // under the overlays.
        canvas.drawColor(0xFFF1EEE6);
        Projection projection = getProjection();
        Context context = mapView.getContext();
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.draw(canvas, projection, context);
        }
        if (myLocationEnabled && myLocationData != null) {
            Point p = projection.toScreenLocation(myLocationData.position);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0x331E88E5);
            canvas.drawCircle(p.x, p.y, (float) (myLocationData.accuracy / projection.metersPerPixel(myLocationData.position.latitude)), paint);
            Drawable icon = myLocationConfiguration == null || myLocationConfiguration.customMarker == null
                    ? null : myLocationConfiguration.customMarker.getDrawable(context);
            if (icon != null) {
                icon.setBounds(p.x - 16, p.y - 16, p.x + 16, p.y + 16);
                icon.draw(canvas);
            } else {
                paint.setColor(0xFF1E88E5);
                canvas.drawCircle(p.x, p.y, 8, paint);
            }
        }
    }
}
