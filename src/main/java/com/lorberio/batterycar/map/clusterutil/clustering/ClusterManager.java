/*
 * Turns a list of map points into Baidu map markers and redraws them each time a map move or zoom
 * finishes. Callers add or clear items. onMapStatusChangeFinish removes the previous markers,
 * groups the items by screen distance and adds one marker per group. A group of one becomes a
 * point marker that carries the item's Bundle as extra info and uses the icon chosen by
 * BaseFragment.indexMarkerIcon at that moment. A larger group becomes a drawn count badge at the
 * average position, with no extra info.
 */
package com.lorberio.batterycar.map.clusterutil.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.main.ui.fragment.BaseFragment;
import com.lorberio.batterycar.map.clusterutil.entity.MyItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 点聚合管理：地图状态变化结束后把商家点画成标记。屏幕上相距很近的点合成一个聚合标记（显示个数、不带数据），
 * 单独的点是带 Bundle 的商家标记，图标按 BaseFragment.indexMarkerIcon 选择（1 换电，2 维修，3 救援）。
 */
public class ClusterManager<T extends MyItem> implements BaiduMap.OnMapStatusChangeListener {
    /**
     * 屏幕距离小于此像素数的点聚为一组
     */
    private static final int CLUSTER_DISTANCE = 60;

    private final Context mContext;
    private final BaiduMap mBaiduMap;
    private final List<T> mItems = new ArrayList<>();
    /**
     * Markers currently on the map, kept so that the next redraw or clearItems can remove them.
     */
    private final List<Marker> mMarkers = new ArrayList<>();
    private final BitmapDescriptor electricityIcon = BitmapDescriptorFactory.fromResource(R.mipmap.electricity4map);
    private final BitmapDescriptor repairIcon = BitmapDescriptorFactory.fromResource(R.mipmap.repair4map);
    private final BitmapDescriptor rescueIcon = BitmapDescriptorFactory.fromResource(R.mipmap.rescue4map);

    public ClusterManager(Context context, BaiduMap baiduMap) {
        mContext = context;
        mBaiduMap = baiduMap;
    }

    public void addItems(Collection<T> items) {
        // Items are appended rather than replaced, and duplicates are kept. New items appear only
        // after the next map status change finishes.
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
        // Markers are removed immediately rather than at the next redraw.
        removeMarkers();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        removeMarkers();
        // 按屏幕位置分组：每个点归入第一个离它足够近的组
        Projection projection = mBaiduMap.getProjection();
        List<List<T>> groups = new ArrayList<>();
        List<Point> groupPoints = new ArrayList<>();
        for (T item : mItems) {
            Point p = projection.toScreenLocation(item.getPosition());
            int g = 0;
            // Each item joins the first group whose anchor (the screen point of that group's first
            // item) lies closer than 60 px. For example, with an anchor at (100,100), an item at
            // (130,140) is 50 px away and merges, while one at (100,170) is 70 px away and starts
            // a new group. Anchors are never recentred, so the grouping depends on item order.
            while (g < groupPoints.size() && Math.hypot(p.x - groupPoints.get(g).x, p.y - groupPoints.get(g).y) >= CLUSTER_DISTANCE) {
                g++;
            }
            if (g == groups.size()) {
                groups.add(new ArrayList<T>());
                groupPoints.add(p);
            }
            groups.get(g).add(item);
        }
        for (List<T> group : groups) {
            MarkerOptions options;
            if (group.size() == 1) {
                options = new MarkerOptions().position(group.get(0).getPosition())
                        .icon(itemIcon()).extraInfo(group.get(0).getBundle());
            } else {
                // A plain average of the coordinates: a cluster of (30.0,120.0) and (30.2,120.4)
                // is placed at (30.1,120.2).
                double lat = 0, lng = 0;
                for (T item : group) {
                    lat += item.getPosition().latitude;
                    lng += item.getPosition().longitude;
                }
                options = new MarkerOptions().position(new LatLng(lat / group.size(), lng / group.size()))
                        .icon(clusterIcon(group.size()));
            }
            mMarkers.add((Marker) mBaiduMap.addOverlay(options));
        }
    }

    private void removeMarkers() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    private BitmapDescriptor itemIcon() {
        // Any value other than 2 or 3, including 1, gives the electricity icon.
        switch (BaseFragment.indexMarkerIcon) {
            case 2:
                return repairIcon;
            case 3:
                return rescueIcon;
            default:
                return electricityIcon;
        }
    }

    /**
     * 聚合标记：蓝色圆点，中间是点的个数
     */
    private BitmapDescriptor clusterIcon(int count) {
        // The badge is 40 dp; at density 3.0 that is 120 px, with 60 px text.
        int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1E88E5);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the digits vertically.
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
