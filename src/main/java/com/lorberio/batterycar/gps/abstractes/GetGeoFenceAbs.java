/*
 * Loads the geofence stored for GPSData.DriverId and gives it to the subclass as an
 * ElectronicFenceData that JsonUtils.getObject builds from the full response. On success getData
 * receives an empty message and the parsed object. On a server or network failure it receives a
 * message and null.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.gps.entity.ElectronicFenceData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetGeoFenceAbs {

	public abstract void getData(boolean state, String msg,
			ElectronicFenceData electronicFenceData);

	public void getElectronicFence() {
		String url = "http://api.gps.example:3000/app/devices/getSingledeviceGeofence?did="
				+ GPSData.DriverId;

		Log.d("sdsds", url);
		RequestManager.get(url, this, GPSData.userToken,
				new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							if ("1".equals(jsonObject
									.getString("state"))) {
								// The state is checked with org.json first, and then the same
								// response string is mapped a second time into the typed object.
								ElectronicFenceData electronicFenceData = JsonUtils
										.getObject(response, ElectronicFenceData.class);
								getData(true, "", electronicFenceData);
							} else {
								// Fence data is null on both failure callbacks, so implementations
								// must null-check it before use.
								getData(false, jsonObject.getString("errorInfo"),
										null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError volleyError) {
						getData(false, "请检查网络链接", null);
					}
				});
	}
}
