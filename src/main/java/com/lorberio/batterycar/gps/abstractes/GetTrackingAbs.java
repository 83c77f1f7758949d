/*
 * Fetches the data of the device in GPSData.DriverId and keeps it in the shared
 * GPSData.sDriverData. It then signals the subclass through getData, with an empty result on
 * success or the server message on failure.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.gps.entity.DriverData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public abstract class GetTrackingAbs {

	public abstract void getData(boolean state, String result);

	/**
	 * 获取跟踪设备
	 */
	public void GetTracking() {
		 String url = "http://api.gps.example:3000/app/devices/getDeviceData?did="
		 + GPSData.DriverId;

		Log.i("sssss", url);
		RequestManager.get(url, this, GPSData.userToken, new RequestListener() {

			@Override
			public void requestSuccess(String response) {
				Log.i("sssss", response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("state"))) {
						// The value is replaced before the callback, so getData implementations
						// read the fresh data from GPSData rather than from the result argument.
						GPSData.sDriverData = JsonUtils.getObject(response,
								DriverData.class);
						getData(true, "");
					} else {
						getData(false, jsonObject.getString("errorInfo"));
						// A DriverData with an empty list is created only if none exists yet, so
						// an earlier snapshot is kept. This runs after getData(false, ...)
						// returns, so during that callback sDriverData may still be null.
						if (GPSData.sDriverData == null) {
							GPSData.sDriverData = new DriverData();
							GPSData.sDriverData.setData(new ArrayList<DriverData.DataEntity>());
						}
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
