/*
 * Queries the track history of a caller-given device id between two caller-given times. On success
 * it stores the parsed HistoricalTrackData in the shared GPSData.historicalTrackList before
 * calling getData(true, response). Unlike the other requests here, it takes the device id as an
 * argument instead of reading GPSData.DriverId.
 */
package com.lorberio.batterycar.gps.abstractes;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.gps.entity.HistoricalTrackData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetHistoryAbs {

	public abstract void getData(boolean state, String result);

	public void getHistory(String driverId, String timeFrom, String timeTo) {
		// timeFrom and timeTo are concatenated as given, so callers must pass values that are
		// already valid in a query string.
		String url = "http://api.gps.example:3000/app/devices/getDeviceHistory?did="
				+ driverId + "&datefrom=" + timeFrom + "&dateto="
				+ timeTo;

		Log.d("gps_test", url);
		RequestManager.get(url, this, GPSData.userToken,
				new RequestListener() {

					@Override
					public void requestSuccess(String response) {
						Log.d("gps_test", response);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							if ("1".equals(jsonObject
									.getString("state"))) {
								// This is written before getData runs, so the callback can read
								// the new list from GPSData. A failure leaves the previous list in
								// place.
								GPSData.historicalTrackList = JsonUtils
										.getObject(response,
												HistoricalTrackData.class);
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
						Log.d("gps_test", "history_error");
						getData(false, "请检查网络链接");
					}
				});

	}
}
