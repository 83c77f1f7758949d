/*
 * Measures the distance between two latitude/longitude points by passing them straight to the
 * Baidu map SDK's DistanceUtil.
 */
package com.lorberio.batterycar.main.tools;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

public class AreaUtils {

    /**
     * 根据两点经纬度计算两点间距离
     */
    public static double getDistance(LatLng pStart,LatLng pEnd){
        return DistanceUtil.getDistance(pStart, pEnd);
    }

}
