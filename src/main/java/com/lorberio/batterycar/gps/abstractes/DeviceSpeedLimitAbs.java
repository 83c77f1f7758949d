/*
 * Posts a speed limit for the device in GPSData.DriverId with the stored GPSData.userToken and
 * reports the result through the abstract getData. The limit is not an argument of
 * deviceSpeedLimit.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.user.network.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceSpeedLimitAbs {

	public abstract void getData(boolean state, String errorInfo);

	public void deviceSpeedLimit() {
		String url = "http://api.gps.example:3000/app/devices/deviceSpeedLimit";
		RequestParams params = new RequestParams();
		params.put("did", GPSData.DriverId);
		// The limit is sent as the string "60", so changing it means editing this literal.
		params.put("speed", "60");
		
		Log.i("DeviceSpeedLimitAbs", url);
		RequestManager.post(url, this, params,GPSData.userToken, new RequestListener() {
			@Override
			public void requestSuccess(String result) {
				Log.d("DeviceSpeedLimitAbs", result);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
					if ("1".equals(jsonObject.getString("state"))) {
						// On success the full raw response body is handed over, not an empty
						// string, so subclasses can parse it themselves.
						getData(true, result);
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
