/*
 * Logs the GPS account in with GPSData.userName and GPSData.password. On success it stores the
 * returned token in GPSData.userToken, which the other request classes in this package send with
 * each call. The outcome reaches the subclass as getData(true, "") or getData(false, message).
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

public abstract class GPSLoginAbs {

	public abstract void getData(boolean state, String msg);

	public void GPSLogin() {
		String url = "http://api.gps.example:3000/app/users/login";
		RequestParams params = new RequestParams();
		params.put("username", GPSData.userName);
		params.put("password", GPSData.password);
		// This post overload takes no token argument, unlike every other request in this package.
		RequestManager.post(url, this, params, new RequestListener() {

			@Override
			public void requestSuccess(String response) {
				Log.i("gps_log", response);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(response);
					if ("1".equals(jsonObject.getString("state"))) {
						// The token is stored before getData runs, so the callback can issue
						// token-bearing requests straight away.
						GPSData.userToken = jsonObject.getString("token");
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
