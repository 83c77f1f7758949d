/*
 * Adds another driver to the user's car by phone number. One tap asks for a verification code for
 * the typed phone and, when that succeeds, starts a 120-second countdown on the code button. The
 * confirm tap checks both fields and sends the phone, the code and the user's car code in one
 * request. The screen closes only when the server reports status "true". Each request shows a
 * loading dialog that its own callback dismisses.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.AddCarVerAbstract;
import com.lorberio.batterycar.main.tools.CountDownTimerUtils;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心添加车主界面
 */
public class UserAddCarActivity extends BaseActivity {
    private EditText userPhone;
    private EditText verEdt;
    private TextView getVerBtn;
    private Button submissionBtn;
    private Dialog progressDialog;
    /**
     * Set to the typed phone each time a code is requested.
     */
    private String phoneNum = "";
    private RelativeLayout backBtn;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_addcar_layout);
        initWidget();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_but);
        backBtn.setOnClickListener(this);
        userPhone = (EditText) findViewById(R.id.user_phone);
        verEdt = (EditText) findViewById(R.id.ver_code);
        getVerBtn = (TextView) findViewById(R.id.get_ver_code);
        getVerBtn.setOnClickListener(this);
        submissionBtn = (Button) findViewById(R.id.confirmation);
        submissionBtn.setOnClickListener(this);
    }

    /**
     * 获取验证码,倒计时
     */
    private void getVer() {
        // A blank phone stops here with a toast, before any dialog appears or any request is sent.
        if (DataUtils.isEmpty(getStr(userPhone))) {
            toast("请输入手机码");
        } else {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在获取验证码...");
            progressDialog.show();
            phoneNum = getStr(userPhone);
            new AddCarVerAbstract() {
                @Override
                public void getData(boolean isSuccess, String msg) {
                    // The server message is shown for both outcomes; only success starts the
                    // timer.
                    toast(msg);
                    progressDialog.dismiss();
                    if (isSuccess) {
                        // 1000 * 120 = 120000 ms in total with a 1000 ms interval, so the
                        // countdown on getVerBtn ticks once per second for 120 seconds.
                        CountDownTimerUtils mc = new CountDownTimerUtils(1000 * 120, 1000, UserAddCarActivity.this, getVerBtn);
                        mc.start();
                    }
                }
            }.getVer(this, getStr(userPhone), "add-driver");
        }
    }

    /**
     * Checks the phone first, then the code, and toasts only the first one that is missing; it
     * returns true only when both are non-empty.
     */
    private boolean isMeetCondition() {
        boolean result = false;

        if (DataUtils.isEmpty(getStr(userPhone))) {
            toast("请输入要添加的车主手机");
        } else {
            if (DataUtils.isEmpty(getStr(verEdt))) {
                toast("请输入验证码");
            } else {
                result = true;
            }
        }

        return result;
    }

    private void addCarMaster() {
        if (isMeetCondition()) {
            progressDialog = ViewUtil.createLoadingDialog(this, this, "正在添加车主...");
            progressDialog.show();
            APIUtils.getParams();
            APIUtils.params.put("method", "mobileapp.car.add_driver");
            APIUtils.params.put("accesstoken", UserInfoConfig.getUSER_TOKEN());
            APIUtils.params.put("member_id", UserInfoConfig.getUSER_ID());
            APIUtils.params.put("mobile", getStr(userPhone));
            APIUtils.params.put("vcode", getStr(verEdt));
            // code carries the current user's car from UserInfoConfig, while mobile and vcode come
            // from the two inputs.
            APIUtils.params.put("code", UserInfoConfig.getUSER_CAR());
            String api = APIUtils.getApi(APIUtils.params);
            RequestManager.get(api, this, new RequestListener() {
                @Override
                public void requestSuccess(String s) {
                    Log.i("add_master", s);
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // With rsp "succ", data is read as an object: its message is toasted and a
                        // status of "true" closes the screen. Otherwise data is read as a plain
                        // string and toasted as the error. A body that fits neither shape lands in
                        // the JSONException catch and nothing is shown.
                        if ("succ".equals(jsonObject.getString("rsp"))) {
                            jsonObject = jsonObject.getJSONObject("data");
                            toast(jsonObject.getString("message"));
                            if ("true".equals(jsonObject.getString("status")))
                                finish();

                        } else {
                            toast(jsonObject.getString("data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void requestError(VolleyError volleyError) {
                    // A network failure only closes the dialog; the inputs are kept, so the user
                    // can tap confirm again.
                    progressDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Back, request-code and confirm clicks all come here, because initWidget registers this
        // activity as their listener.
        switch (v.getId()) {

            case R.id.confirmation:
                addCarMaster();
                break;
            case R.id.back_but:
                finish();
                break;
            case R.id.get_ver_code:
                getVer();
                break;
        }
    }
}
