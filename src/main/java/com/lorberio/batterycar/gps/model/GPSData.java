package com.lorberio.batterycar.gps.model;

import com.lorberio.batterycar.gps.entity.DriverData;
import com.lorberio.batterycar.gps.entity.HistoricalTrackData;

/**
 * GPS的数据管理
 * <p>
 *
 */

public class GPSData {

    //设备的登录名称
    public static String userName = "";
    //设备的密码
    public static String password = "YOUR_GPS_PASSWORD";
    //司机ID
    public static String DriverId = "";
    //用户的token
    public static String userToken = "";
    //是否初次进入车辆管理界面
    public static boolean isFirst = true;

    //司机的数据列表
    public static DriverData sDriverData = null;

    //历史轨迹数据
    public static HistoricalTrackData historicalTrackList = null;

}
