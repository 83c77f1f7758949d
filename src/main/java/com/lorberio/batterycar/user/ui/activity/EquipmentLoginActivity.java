/*
 * Logs in to the GPS service with a user name, password and device number taken from the form,
 * passing them through static GPSData fields. After a successful login, the GPSData.userToken
 * string is split on commas, each piece is checked, and the set is posted to mHandler. mHandler
 * registers the set as JPush tags. The JPush callback re-posts the same tags after one minute when
 * the result is 6002 and the device is online. Both the first attempt and the retries reach
 * JPushInterface.setAliasAndTags only through mHandler.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.broadcastreceiver.utils.BroadcastUtils;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.gps.abstractes.GPSLoginAbs;
import com.lorberio.batterycar.gps.model.GPSData;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * @todo    设备登陆页面
 */
public class EquipmentLoginActivity extends BaseActivity {

    private RelativeLayout backBtn;
    private EditText userNameEdt,passwordEdt,equipmentEdt;
    private Button loginBtn;

    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle mBundle) {
        setContentView(R.layout.activity_equipment_login);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        userNameEdt = (EditText) findViewById(R.id.user_name);
        passwordEdt = (EditText) findViewById(R.id.password);
        equipmentEdt = (EditText) findViewById(R.id.equipment_name);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
    }

    private void initData() {
    }

    private void gpsLogin() {
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在获取GPS...");
        progressDialog.show();
        new GPSLoginAbs() {
            @Override
            public void getData(boolean isSuccess, String result) {
                progressDialog.dismiss();
                if (isSuccess) {
                    Log.i("gps_find", result);
                    toast("登陆成功");
                    // The token used as tags is read from GPSData after a successful login.
                    setTag(GPSData.userToken);
                } else {
                    progressDialog.dismiss();
                    toast(result);
                }
            }
        }.GPSLogin();
    }

    private void setTag(String tag) {
        // 检查 tag 的有效性
        if (TextUtils.isEmpty(tag)) {
            toast("tag为空");
            return;
        }

        // ","隔开的多个 转换成 Set
        String[] sArray = tag.split(",");
        // LinkedHashSet keeps the order and drops repeats, so "a,b,a" becomes {a, b}.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One invalid item rejects the whole token, and no tags are sent.
            if (!BroadcastUtils.isValidTagAndAlias(sTagItme)) {
                toast("格式不对");
                return;
            }
            tagSet.add(sTagItme);
        }

        //调用JPush API设置Tag
        mHandler.sendMessage(mHandler.obtainMessage(1002, tagSet));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.login_btn:
                // Checks run in form order and stop at the first empty field, so only one toast
                // appears.
                if (DataUtils.isEmpty(getStr(userNameEdt))) {
                    toast("请输入用户名");
                    return;
                } else if (DataUtils.isEmpty(getStr(passwordEdt))) {
                    toast("请输入密码");
                    return;
                } else if (DataUtils.isEmpty(getStr(equipmentEdt))) {
                    toast("请输入设备号");
                    return;
                }
                // The inputs are stored in static GPSData fields before gpsLogin runs, since
                // GPSLogin() takes no arguments.
                GPSData.userName = getStr(userNameEdt);
                GPSData.password = getStr(passwordEdt);
                GPSData.DriverId = getStr(equipmentEdt);
                gpsLogin();

                break;
            default:
                break;
        }
    }

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 is the only success case.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush", logs);
                    // The retry waits 1000 * 60 = 60000 ms and is scheduled only when connected;
                    // otherwise it just logs and gives up.
                    if (BroadcastUtils.isConnected(EquipmentLoginActivity.this))
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(1002, tags), 1000 * 60);
                    else
                        Log.i("JPush", "No network");
                    break;

                // Any other code is logged only, with no retry.
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPush", logs);
            }
        }

    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * setAliasAndTags runs on that thread.
     */
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1002:
                    Log.d("JPush", "Set tags in handler.");
                    // The alias argument is null and only the tag set from the message is passed.
                    JPushInterface.setAliasAndTags(EquipmentLoginActivity.this, null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    Log.i("JPush", "Unhandled msg - " + msg.what);
            }
        }
    };

}
