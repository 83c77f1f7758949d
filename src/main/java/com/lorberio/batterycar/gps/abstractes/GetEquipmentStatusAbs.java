/*
 * Requests the status of the device in GPSData.DriverId with a GET that carries GPSData.userToken.
 * It hands the whole response string to getData when state is "1", the server's errorInfo
 * otherwise, or a fixed network-error message on a transport failure.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备状态
 */
public abstract class GetEquipmentStatusAbs {

	public abstract void getData(boolean state, String result);

	/**
	 * 获取设备状态
	 */
	public void getEquipmentStatus() {
		String url = "http://api.gps.example:3000/app/devices/getDeviceStatus?did="
				+ GPSData.DriverId;

		Log.i("Equipment", url);
		RequestManager.get(url, this, GPSData.userToken, new RequestListener() {

			@Override
			public void requestSuccess(String response) {
				Log.d("Equipment", response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("state"))) {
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
				getData(false, "请检查网络链接");
			}
		});
	}
}
