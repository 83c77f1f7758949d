/*
 * Runs a password-reset flow for the phone number handed in by the caller. On open it asks the
 * server to send a verification code, and the code button can ask again. On submit it checks the
 * form, then chains three requests: verify the code, fetch the encrypt parameters, and reset the
 * password. Each step fills fields (token, userId, createTime) that the next step reads, and each
 * step calls APIUtils.getParams() before putting its own keys into the shared APIUtils.params map.
 * A successful reset sets result code 1 and finishes the activity.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.tools.CountDownTimerUtils;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @todo    确定注册页面
 */
public class DetermineRegisteredActivity extends BaseActivity{

    private ImageButton backBtn;
    private TextView phoneNumTv;
    private EditText verEdt,newPasswordEdt,dNewPasswordEdt;
    private TextView verBtn;
    private Button submitBtn;

    private Intent mIntent;

    private Dialog progressDialog;

    //获取验证码变量
    private boolean isFirst = true;
    /**
     * Read from the "phone_num" intent extra; getCode and verificationCode stop with a toast while
     * it is empty.
     */
    private String phoneNum = "";
    /**
     * Both token and userId come from a successful lost_verify_vcode response and are sent back by
     * setPassWord.
     */
    private String token = "";
    private String userId = "";
    /**
     * Filled from the get_encrypt_params response, then passed with the phone number into
     * APIUtils.extendsPassMd5 when the new password is sent.
     */
    private String createTime = "";

    @Override
    protected void initContentView(Bundle mBundle) {
        setContentView(R.layout.activity_determine_registered);
        ActivityManager.instance().onCreate(this);
        initWidget();
        // initData must run after initWidget, because it writes phoneNumTv and getCode passes
        // verBtn to the countdown.
        initData();
    }

    private void initWidget() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        phoneNumTv = (TextView) findViewById(R.id.phone_num);
        verEdt = (EditText) findViewById(R.id.ver_edt);
        verBtn = (TextView) findViewById(R.id.ver_btn);
        verBtn.setOnClickListener(this);
        newPasswordEdt = (EditText) findViewById(R.id.new_password);
        dNewPasswordEdt = (EditText) findViewById(R.id.determine_password);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
    }

    private void initData() {
        mIntent = getIntent();
        phoneNum = mIntent.getStringExtra("phone_num");
        phoneNumTv.setText(phoneNum);
        // A code is requested as soon as the page opens, so the user does not need to tap the
        // button first.
        getCode();
    }

    /**
     * @描述    获取验证码
     */
    private void getCode() {
        if (DataUtils.isEmpty(phoneNum)) {
            toast("请输入手机号");
            return;
        }
        // A new dialog replaces the field on each request; the response callbacks dismiss
        // whichever one the field holds at that moment.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在获取验证码...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method","b2c.member.lost_send_vcode");
        APIUtils.params.put("mobile",phoneNum);
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, DetermineRegisteredActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("asasas",result);
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("data");
                    toast(object.getString("message"));
                    // The status is compared as the string "true", so any other value, including a
                    // missing success flag, counts as a rejection.
                    if ("true".equals(object.getString("status"))) {
                        isFirst = false;
                        // 120000 ms counted in 1000 ms steps gives 120 one-second ticks on verBtn.
                        CountDownTimerUtils mc = new CountDownTimerUtils(120000, 1000, DetermineRegisteredActivity.this, verBtn);
                        mc.start();
                    }else if (!isFirst){
                        CountDownTimerUtils mc = new CountDownTimerUtils(120000, 1000, DetermineRegisteredActivity.this, verBtn);
                        mc.start();
                    }
                } catch (JSONException e) {
                    // The dialog was already dismissed above, so malformed JSON only prints a
                    // stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast(error.getMessage());
            }
        });
    }

    /**
     * @描述    进行验证
     */
    private void verificationCode() {
        if (DataUtils.isEmpty(phoneNum)) {
            toast("请输入手机号");
            return;
        } else  if (DataUtils.isEmpty(getStr(verEdt))) {
            toast("请输入验证码");
            return;
        }else  if (DataUtils.isEmpty(getStr(newPasswordEdt))) {
            toast("请输入密码");
            return;
        }else  if (DataUtils.isEmpty(getStr(dNewPasswordEdt))) {
            toast("请输入确认密码");
            return;
        }else  if (!getStr(newPasswordEdt).equals(getStr(dNewPasswordEdt))) {
            toast("确认密码与新密码不一致");
            return;
        }
        // This dialog stays up across getPass and setPassWord; it is closed by a rejected code, a
        // network error in any step, or the final response.
        progressDialog = ViewUtil.createLoadingDialog(this, this, "正在提交数据...");
        progressDialog.show();
        APIUtils.getParams();
        APIUtils.params.put("method","b2c.member.lost_verify_vcode");
        APIUtils.params.put("mobile",phoneNum);
        APIUtils.params.put("vcode",getStr(verEdt));
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("forget_p",api);
        RequestManager.get(api, DetermineRegisteredActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("data");
                    toast(object.getString("message"));
                    if ("true".equals(object.getString("status"))) {
                        //lost_token
                        token = object.getString("lost_token");
                        //member_id
                        userId = object.getString("member_id");
                        // token and userId are stored before this call, because setPassWord reads
                        // them from the fields.
                        getPass();
                    }else {
                        // A rejected code ends the chain here, so this branch is the only place
                        // the dialog closes on that path.
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * @描述    确定修改密码
     */
    private void getPass() {
        APIUtils.getParams();
        APIUtils.params.put("method","b2c.member.get_encrypt_params");
        APIUtils.params.put("uname",phoneNum);
        String api = APIUtils.getApi(APIUtils.params);
        Log.i("forget_p",api);
        RequestManager.get(api, DetermineRegisteredActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("forget_p",result);
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("data");
                    // createTime must be set before setPassWord, since the password hash reads the
                    // field.
                    createTime = object.getString("createtime");
                    setPassWord();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
            }
        });
    }

    private void setPassWord() {

        APIUtils.getParams();
        APIUtils.params.put("method","b2c.member.lost_reset_password");
        APIUtils.params.put("member_id",userId);
        APIUtils.params.put("lost_token",token);
        // The new password is not sent as typed; it is passed through extendsPassMd5 together with
        // the phone number and createTime.
        APIUtils.params.put("password", APIUtils.extendsPassMd5(getStr(newPasswordEdt),phoneNum,createTime));
        String api = APIUtils.getApi(APIUtils.params);
        RequestManager.get(api, DetermineRegisteredActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.i("forget_p",result);
                // Checked first because an error callback from an earlier step may already have
                // closed the dialog.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject object = new JSONObject(result).getJSONObject("data");
                    toast(object.getString("message"));
                    if ("true".equals(object.getString("status"))) {
                        // Result code 1 tells the calling screen that the reset succeeded.
                        setResult(1);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestError(VolleyError error) {
                progressDialog.dismiss();
                toast(error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Each button is matched by its view id; any other id does nothing.
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ver_btn:
                getCode();
                break;
            case R.id.submit_btn:
                verificationCode();
                break;
            default:
                break;
        }
    }
}
