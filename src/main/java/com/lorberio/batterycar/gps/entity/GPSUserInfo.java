package com.lorberio.batterycar.gps.entity;

/**
 * GPS账号信息
 */
public class GPSUserInfo {
}
