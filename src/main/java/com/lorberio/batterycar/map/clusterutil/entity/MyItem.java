/*
 * Pairs a map position with the Bundle that ClusterManager attaches to the item's marker when the
 * item stands alone. Both are fixed at construction and returned as given.
 */
package com.lorberio.batterycar.map.clusterutil.entity;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上的一个商家点：位置，以及点击标记时读出的数据（member_id、member_code）
 */
public class MyItem {
    private final LatLng mPosition;
    private final Bundle mBundle;

    public MyItem(LatLng latLng, Bundle bundle) {
        mPosition = latLng;
        mBundle = bundle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
