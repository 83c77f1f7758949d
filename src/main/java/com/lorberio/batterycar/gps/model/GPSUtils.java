/*
 * Converts between GPS and Baidu map coordinates: Gps2Baidu runs the Baidu converter, and
 * Baidu2GPS reuses it to undo the shift approximately.
 */
package com.lorberio.batterycar.gps.model;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * GPS的百度坐标转换
 * <p>
 *
 */

public class GPSUtils {
    /**
     * gps对应的百度坐标
     *
     * @param gpsLatLng GPS
     * @return 百度坐标
     */
    public static LatLng Gps2Baidu(LatLng gpsLatLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // 待转换坐标
        converter.coord(gpsLatLng);
        return converter.convert();
    }

    /**
     * 百度坐标对应的gps
     *
     * @param bdLatLng 百度坐标
     * @return GPS
     */
    public static LatLng Baidu2GPS(LatLng bdLatLng) {

        LatLng point = GPSUtils.Gps2Baidu(bdLatLng);
        // Treats the shift at the input as the shift to undo: gps ≈ bd - (convert(bd) - bd) = 2*bd
        // - convert(bd); e.g. bd 30.000 converted to 30.006 gives 29.994.
        double GPSLat = bdLatLng.latitude * 2 - point.latitude;
        double GPSLng = bdLatLng.longitude * 2 - point.longitude;

        return new LatLng(GPSLat, GPSLng);
    }
}
