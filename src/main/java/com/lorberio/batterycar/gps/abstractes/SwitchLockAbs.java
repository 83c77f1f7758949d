/*
 * Reads the accStatus of GPSData.DriverId and turns it into a yes/no answer through getData. The
 * answer is true only when the first element of the data array holds one fixed status text. Any
 * other status gives false with a fixed message, and server or network failures give false with
 * their own message.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SwitchLockAbs {

	public abstract void getData(boolean state, String msg);

	/**
	 * 获取电门锁状态
	 */
	public void switchLock() {
		String url = "http://api.gps.example:3000/app/devices/getAccStatus?did="
				+ GPSData.DriverId;

		RequestManager.get(url, this, GPSData.userToken, new RequestListener() {

			@Override
			public void requestSuccess(String response) {
				Log.i("switchLock", response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("state"))) {
						JSONArray array = jsonObject.getJSONArray("data");
						// Only index 0 is inspected. An empty or missing data array throws a
						// JSONException, and no callback is made.
						JSONObject object = array.getJSONObject(0);
						String res = object.getString("accStatus");
						// This is an exact string match, so any other wording, including extra
						// spaces, counts as not open.
						if ("电门锁打开".equals(res)) {
							getData(true, "");
						} else {
							getData(false, "电门锁未打开");
						}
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
