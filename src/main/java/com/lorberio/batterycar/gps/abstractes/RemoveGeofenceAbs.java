/*
 * Posts a geofence removal for GPSData.DriverId using GPSData.userToken. It reports success as
 * getData(true, ""), and failure with the server's errorInfo or a fixed network message.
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

public abstract class RemoveGeofenceAbs {

	public abstract void getData(boolean state, String msg);

	/**
	 * 删除围栏
	 */
	public void removeGeofence() {
		String url = "http://api.gps.example:3000/app/devices/removeDeviceGeofence";
		RequestParams params = new RequestParams();
		params.put("did", GPSData.DriverId);

		RequestManager.post(url, this, params, GPSData.userToken,
				new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						Log.i("removeGeofence", response);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							if ("1".equals(jsonObject.getString("state"))) {
								// Success carries an empty message rather than the response body,
								// so callers learn only that the request was accepted.
								getData(true, "");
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
