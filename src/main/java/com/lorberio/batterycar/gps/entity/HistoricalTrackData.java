package com.lorberio.batterycar.gps.entity;

/**
 * 历史轨迹，与 DriverData 的格式相同
 */
public class HistoricalTrackData extends DriverData {
}
