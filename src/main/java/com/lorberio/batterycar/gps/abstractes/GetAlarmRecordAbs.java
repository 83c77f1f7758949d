/*
 * Fetches the alarm records of the device in GPSData.DriverId for a window. The window starts at
 * DateTool.getSpecifiedDayBefore(current time, 2) and ends at DateTool.getDateTimeNow(). It sends
 * a GET with GPSData.userToken and reports through getData: the whole response on state "1",
 * errorInfo otherwise, or a fixed network message.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetAlarmRecordAbs {

	public abstract void getData(boolean state, String result);

	/**
	 * 获取报警记录
	 */
	public void getAlarmRecord() {
		String time = DateTool.getSpecifiedDayBefore(
				System.currentTimeMillis(), 2);
		String today = DateTool.getDateTimeNow();
		// Both date strings pass through APIUtils.encode before concatenation, unlike
		// GetHistoryAbs, which inserts its dates as given.
		String url = "http://api.gps.example:3000/app/devices/getDeviceAlarm?did="
				+ GPSData.DriverId + "&datefrom=" + APIUtils.encode(time)
				+ "&dateto=" + APIUtils.encode(today);

		Log.i("getAlarmRecord", url);
		RequestManager.get(url, this, GPSData.userToken, new RequestListener() {

			@Override
			public void requestSuccess(String response) {
				Log.i("sssss", response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("state"))) {
						// Success hands back the whole response body for the subclass to parse. A
						// JSON error below calls nothing.
						getData(true, response);
					} else {
						getData(false, jsonObject.getString("errorInfo"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError volleyError) {
				Log.i("getAlarmRecord", "请检查网络链接");
				getData(false, "请检查网络链接");
			}
		});
	}
}
