/*
 * Copies each location fix into the static fields of DataUtils as strings.
 */
package com.lorberio.batterycar.server;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.lorberio.batterycar.common.tools.DataUtils;

/**
 * 没有地图的页面用的定位监听：和地图页一样，把位置和地址存进 DataUtils 供其它页面使用
 */
public class NoMapLocalListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null) {
            // A null fix leaves the previously stored values unchanged.
            return;
        }
        DataUtils.nowAddress = location.getAddrStr();
        // String concatenation turns the coordinates into text; for example, 30.25 becomes
        // "30.25".
        DataUtils.LNG = location.getLongitude() + "";
        DataUtils.LAT = location.getLatitude() + "";
    }
}
