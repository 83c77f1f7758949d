/*
 * Serves as the entry screen with login and register links, and stores the display width and
 * height in ViewUtil's static fields on creation. The test button starts a GPS-service chain:
 * gpsLogin posts credentials, reads "token" from the reply, then asks for a fixed device's history
 * over a fixed date range and for its geofence, only logging the replies under tag gps_test. The
 * other request helpers follow the same pattern, taking a token and logging the reply or an error
 * tag. The back key needs two presses within two seconds to exit.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.JsonUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.gps.entity.DriverData;
import com.lorberio.batterycar.gps.entity.GPSUserInfo;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;
import com.lorberio.batterycar.user.network.volley.RequestParams;
import com.lorberio.batterycar.user.ui.activity.UserLoginActivity;
import com.lorberio.batterycar.user.ui.activity.UserRegisteredActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {

    private TextView guide_login; // 登录
    private TextView guide_regit; // 注册
    /**
     * Time of the last back press; it starts at 0, so the first press always shows the hint.
     */
    private long mExitTime; // 程序两次退出控制时间
    private Button testBtn;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.home_guide_page);
        // Hands this activity to the app's ActivityManager, whose finishActivities is called on
        // the exit path.
        ActivityManager.instance().onCreate(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The default display's width and height are stored in ViewUtil's static fields.
        ViewUtil.screenWidth = wm.getDefaultDisplay().getWidth();
        ViewUtil.screenHeight = wm.getDefaultDisplay().getHeight();
        // initView has to run first, because initData sets listeners on the views it finds.
        initView();
        initData();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_btn:
                gpsLogin();
                break;
            case R.id.guide_login: // 登录
                Intent loginIntent = new Intent(GuideActivity.this,
                        UserLoginActivity.class);
                startActivity(loginIntent);
                break;

            case R.id.guide_regit: // 注册
                Intent regitIntent = new Intent(GuideActivity.this,
                        UserRegisteredActivity.class);
                startActivity(regitIntent);
                break;

            default:
                break;
        }
    }

    public void initView() {
        guide_login = (TextView) findViewById(R.id.guide_login);
        guide_regit = (TextView) findViewById(R.id.guide_regit);
        testBtn = (Button) findViewById(R.id.test_btn);
        testBtn.setOnClickListener(this);
    }

    public void initData() {
        guide_login.setOnClickListener(this);
        guide_regit.setOnClickListener(this);
    }

    /**
     * Posts username and password as form parameters; the token in the reply is passed to each
     * following RequestManager.get call.
     */
    private void gpsLogin() {
        String api = "http://api2.puwu.biz:3000/app/users/login";
        RequestParams params = new RequestParams();
        params.put("username", "admin");
        params.put("password", "YOUR_PASSWORD");
        RequestManager.post(api, this, params, new RequestListener() {
            @Override
            public void requestSuccess(String jsonObject) {
                try {
                    JSONObject obj = new JSONObject(jsonObject);
                    // getString throws JSONException when "token" is missing; the exception is
                    // caught and printed, and no follow-up request is sent.
                    String token = obj.getString("token");
                    // The history and geofence requests are sent back to back and run
                    // independently; neither waits for the other's reply.
                    historyData(token, "2015-10-01 19:11:00",
                            "2015-10-12 19:11:00");
                    dianzi(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("gps_test", "error");
            }
        });
    }

    private void historyData(String token, String dateFrom, String dateTo) {
        // The dates contain a space and colons, so APIUtils.encode makes them safe as query
        // values.
        String api = "http://api2.puwu.biz:3000/app/devices/getDeviceHistory?did="
                + "00a0010012345678" + "&datefrom="
                + APIUtils.encode(dateFrom) + "&dateto="
                + APIUtils.encode(dateTo);
        Log.d("gps_test", api);
        RequestManager.get(api, this, token, new RequestListener() {

            @Override
            public void requestSuccess(String jsonObject) {
                Log.d("gps_test", jsonObject);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("gps_test", "history_error");
            }
        });
    }

    private void dianzi(String token) {
        String api = "http://api2.puwu.biz:3000/app/devices/getSingledeviceGeofence?did="
                + "00a0010012345678";
        RequestManager.get(api, this, token, new RequestListener() {

            @Override
            public void requestSuccess(String jsonObject) {
                Log.d("gps_test", jsonObject);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("gps_test", "weilan_error");
            }
        });
    }

    private void gpsUserInfo(final String token) {
        String api = "http://api2.puwu.biz:3000/app/users/getUserInfo";
        RequestManager.get(api, this, token, new RequestListener() {

            @Override
            public void requestSuccess(String jsonObject) {
                Log.d("gps_test", jsonObject);
                // Parses the reply into the gpsUserInfo field, then chains to getDeviceData with
                // the same token.
                gpsUserInfo = JsonUtils.getObject(jsonObject,
                        GPSUserInfo.class);
                getDeviceData(token, "00a0010012345678");
            }

            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("gps_test", "info_error");
            }
        });
    }

    /**
     * Set only by gpsUserInfo's success callback, and null until that callback runs.
     */
    GPSUserInfo gpsUserInfo = null;

    private void deviceList(String token) {
        String api = "http://api2.puwu.biz:3000/app/devices/deviceList";
        RequestManager.get(api, this, token, new RequestListener() {

            @Override
            public void requestSuccess(String jsonObject) {
                Log.d("gps_test", jsonObject);

            }

            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("gps_test", "list_error");
            }
        });
    }

    private void getDeviceData(String token, String did) {
        String api = "http://api2.puwu.biz:3000/app/devices/getDeviceData?did="
                + did;
        RequestManager.get(api, this, token, new RequestListener() {

            @Override
            public void requestSuccess(String jsonObject) {
                Log.d("gps_test", jsonObject);
                @SuppressWarnings("unused")
                DriverData data = JsonUtils
                        .getObject(jsonObject, DriverData.class);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                Log.d("gps_test", "data_error");
            }
        });
    }

    @Override
    protected void onDestroy() {
        ActivityManager.instance().onCreate(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at t=0 shows the hint; a second at 1500 ms exits, but one at
            // 2500 ms shows the hint again and restarts the two-second window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
                ActivityManager.instance().finishActivities();
            }
            // Returning true consumes the back key in both branches, so the default back handling
            // never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
