package com.lorberio.batterycar.gps.api;

/**
 * GPS的API
 * <p>
 *
 */

public class GPS {

    /**
     * GPS请求服务器
     */
    public static final String GPS_SERVICE = "http://api2.gps-tracker.example:3000/app/";

    /**
     * GPS登录接口
     */
    public static final String GPS_LOGIN = "users/login";

    /**
     * 获取设备状态的接口
     */
    public static final String GET_EQUIPMENT_STATUS = "devices/getDeviceStatus";

    /**
     * 实时追踪接口
     */
    public static final String REAL_TIME_TRACKING = "devices/getDeviceData";


    /**
     * 限速设置接口
     */
    public static final String SPEED_LIMIT = "devices/deviceSpeedLimit";

    /**
     * 锁车接口
     */
    public static final String LOCK_THE_CAR = "devices/lockDevices";
    /**
     * 开锁接口
     */
    public static final String UNLOCK_THE_CAR = "devices/lockDevices";
    /**
     * 开关锁
     */
    public static final String SWITCH_LOCK = "devices/getAccStatus";

    /**
     * 发布电子围栏
     */
    public static final String PUBLISH_GEO_FENCE = "devices/saveAndUpdatedeviceGeofence";

    /**
     * 获取电子围栏接口
     */
    public static final String GET_GEO_FENCE = "devices/getSingledeviceGeofence";

    /**
     * 删除电子围栏接口
     */
    public static final String REMOVE_GEOFENCE = "devices/removeDeviceGeofence";


    //获取设备历史位置
    public static final String GET_DEVICES_HISTORY = "devices/getDeviceHistory";

    //获取警告信息
    public static final String ALARM_RECORD ="devices/getDeviceAlarm";


}
