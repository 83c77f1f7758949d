/*
 * Collects a merchant's sign-up details, requests an SMS verification code and submits the
 * registration as a GET request built from the shared APIUtils.params map. The mobile number is
 * copied into phoneNum when a code is requested, and isMeetTheConditions later requires the mobile
 * field to still match it, so a code must be fetched before submitting. On submit the timestamp is
 * taken first, because merchantRegister uses it both in the password hash and as createtime. The
 * reply goes to isSuccess, which on a true status opens the login screen. The area text comes back
 * from AddressActivity through onActivityResult.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.DateTool;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.IdentifyingCodeAbstract;
import com.lorberio.batterycar.main.abstractes.LoginAbstract;
import com.lorberio.batterycar.main.abstractes.ObtainUserInfoAbstract;
import com.lorberio.batterycar.main.tools.CountDownTimerUtils;
import com.lorberio.batterycar.main.ui.activity.AddressActivity;
import com.lorberio.batterycar.user.network.volley.RequestListener;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**商家注册
 */
public class MerchantRegisterActivity extends BaseActivity {

    private RelativeLayout backBtn;//返回按钮
    private EditText nameEdt;//姓名
    private TextView areaTv;//地区
    private EditText addressEdt;//详细地址
    private EditText mobileEdt;//手机号
    private EditText verCodeEdt;//验证码
    private TextView verCodeBtn;//获取验证码
    private EditText passWordEdt;//密码
    private EditText confirmPasswordEdt;//确认密码
    private EditText titleNameEdt;//商户名称
    private EditText idCodeEdt;//身份证号
    private CheckBox electricityCb;//换电
    private CheckBox repairCb;//维修
    private CheckBox rescueCb;//救援
    private CheckBox experienceCb;//体验店
    private EditText merchantInfoEdt;//商户介绍
    private EditText productMainEdt;//品种管理
    private Intent mIntent;
    private Dialog progressDialog;
    private TextView submitBtn;//注册按钮
    /**
     * Full string returned by AddressActivity; it is sent unchanged as the area parameter, while
     * only one segment of it is displayed.
     */
    private String selectedArea = "";
    /**
     * Number the verification code was requested for; it stays empty until the code button
     * succeeds in validation, and it is later used as the registration user name.
     */
    private String phoneNum = "";
    /**
     * Set in onClick immediately before merchantRegister, so the hash and createtime in one
     * request share the same value.
     */
    private String registerTime = "";//注册时间

    @Override
    protected void initContentView(Bundle savedInstance) {
        setContentView(R.layout.activity_merchant_register);
        // Registers this activity with the shared ActivityManager, the same instance whose
        // finishActivities is called after a successful registration.
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (RelativeLayout) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        nameEdt = (EditText) findViewById(R.id.name);
        areaTv = (TextView) findViewById(R.id.area);
        areaTv.setOnClickListener(this);
        addressEdt = (EditText) findViewById(R.id.address);
        mobileEdt = (EditText) findViewById(R.id.mobile);
        verCodeEdt = (EditText) findViewById(R.id.ver_code);
        verCodeBtn = (TextView) findViewById(R.id.ver_code_btn);
        verCodeBtn.setOnClickListener(this);
        passWordEdt = (EditText) findViewById(R.id.password);
        confirmPasswordEdt = (EditText) findViewById(R.id.confirm_password);
        titleNameEdt = (EditText) findViewById(R.id.title_name);
        idCodeEdt = (EditText) findViewById(R.id.id_code);
        electricityCb = (CheckBox) findViewById(R.id.electricity_cb);
        repairCb = (CheckBox) findViewById(R.id.repair_cb);
        rescueCb = (CheckBox) findViewById(R.id.rescue_cb);
        experienceCb = (CheckBox) findViewById(R.id.experience_cb);
        merchantInfoEdt = (EditText) findViewById(R.id.info);
        productMainEdt = (EditText) findViewById(R.id.product);
        submitBtn = (TextView) findViewById(R.id.submit);
        submitBtn.setOnClickListener(this);
    }

    private void initData() {
        // One Intent is reused for every launch of the area picker; onClick sets its target class
        // before each start.
        mIntent = new Intent();
    }

    /**
     * Sends phoneNum to the code service. When the result equals the literal success text, a
     * CountDownTimerUtils of 120000 ms with 1000 ms ticks (120 ticks) is started on verCodeBtn;
     * any other result string is shown as the toast text.
     */
    private void getIdentifyingCode() {
        new IdentifyingCodeAbstract() {
            @Override
            public void getData(String result) {
                if ("成功".equals(result)) {
                    toast("发送成功");
                    CountDownTimerUtils mc = new CountDownTimerUtils(120000, 1000, MerchantRegisterActivity.this, verCodeBtn);
                    mc.start();
                } else {
                    toast(result);

                }
            }
        }.getIdentifyingCode(MerchantRegisterActivity.this, phoneNum);
    }

    /**
     * 商家注册
     */
    private void merchantRegister() {
        // The dialog opened here is dismissed in requestError and in both rsp branches of
        // isSuccess.
        progressDialog = ViewUtil.createLoadingDialog(MerchantRegisterActivity.this, MerchantRegisterActivity.this, "正在注册...");
        progressDialog.show();
        // APIUtils.params is a static map shared through APIUtils; getParams is called before any
        // key is put, and every key below is written again on each submit.
        APIUtils.getParams();
        APIUtils.params.put("method", "b2c.member.business_signup");//服务名
        APIUtils.params.put("uname", phoneNum);//注册用户名
        // The stored password is derived from the typed password, phoneNum and registerTime, and
        // the same registerTime is sent as createtime below, so both must come from one value.
        APIUtils.params.put("password", APIUtils.extendsPassMd5(getStr(passWordEdt), phoneNum, registerTime));//密码
        APIUtils.params.put("name", getStr(nameEdt));//用户名
        APIUtils.params.put("area", selectedArea);//省市区/县
        APIUtils.params.put("addr", getStr(addressEdt));//详细地址
        // Gender is not asked on this form and is always sent as "male".
        APIUtils.params.put("gender", "male");//性别
        APIUtils.params.put("identity_card", getStr(idCodeEdt));//身份证
        APIUtils.params.put("createtime", registerTime);//注册时间
        APIUtils.params.put("vcode", getStr(verCodeEdt));//验证码
        APIUtils.params.put("title", getStr(titleNameEdt));//商户名称
        // Each of the four service boxes becomes a 0/1 flag, with experienceCb mapped to is_store;
        // for example ticking only repair sends is_electricity=0, is_repair=1, is_rescue=0,
        // is_store=0.
        if (electricityCb.isChecked()) {
            APIUtils.params.put("is_electricity", 1);
        } else {
            APIUtils.params.put("is_electricity", 0);
        }
        if (repairCb.isChecked()) {
            APIUtils.params.put("is_repair", 1);
        } else {
            APIUtils.params.put("is_repair", 0);
        }
        if (rescueCb.isChecked()) {
            APIUtils.params.put("is_rescue", 1);
        } else {
            APIUtils.params.put("is_rescue", 0);
        }
        if (experienceCb.isChecked()) {
            APIUtils.params.put("is_store", 1);
        } else {
            APIUtils.params.put("is_store", 0);
        }
        // An empty introduction is sent as an empty string, so the summy key is always present;
        // variety below follows the same rule.
        if (DataUtils.isEmpty(getStr(merchantInfoEdt))) {
            APIUtils.params.put("summy", "");//商家简介
        } else {
            APIUtils.params.put("summy", getStr(merchantInfoEdt));//商家简介
        }
        if (DataUtils.isEmpty(getStr(productMainEdt))) {
            APIUtils.params.put("variety", "");//产品品种
        } else {
            APIUtils.params.put("variety", getStr(productMainEdt));//产品品种
        }
        // getApi turns the whole parameter map into the request URL, which RequestManager sends as
        // a GET.
        String url = APIUtils.getApi(APIUtils.params);
        RequestManager.get(url, MerchantRegisterActivity.this, new RequestListener() {
            @Override
            public void requestSuccess(String s) {
                Log.i("merchant", s);
                isSuccess(s);
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // On a network failure the dialog is closed and the user is asked to check the
                // connection; the form keeps its input.
                progressDialog.dismiss();
                toast("请检查网络链接");
            }
        });
    }

    /**
     * 判断注册的状态
     *
     * @param jsonData
     */
    private void isSuccess(String jsonData) {
        try {
            // The reply has an outer rsp field; on "succ" the inner data object carries the
            // message and a status string, and otherwise the error text is read from res.
            JSONObject jsonObject = new JSONObject(jsonData);
            if ("succ".equals(jsonObject.getString("rsp"))) {
                jsonObject = jsonObject.getJSONObject("data");
                toast(jsonObject.getString("message"));
                progressDialog.dismiss();
                if ("true".equals(jsonObject.getString("status"))) {
                    // Only a status of exactly "true" leaves this screen for the login screen; any
                    // other status keeps the form open after showing the server message.
                    startActivity(new Intent(MerchantRegisterActivity.this, UserLoginActivity.class));
                    ActivityManager.instance().finishActivities();
                }

            } else {
                progressDialog.dismiss();
                toast(jsonObject.getString("res"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆商户
     */
    private void loginMerchant() {
        new LoginAbstract(this, getStr(mobileEdt), getStr(passWordEdt)) {
            @Override
            public void getJson(String s) {
                isSuccessLogin(s);
            }
        };
    }

    /**
     * 判断是否登陆成功
     *
     * @param jsonData
     */
    private void isSuccessLogin(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            if ("succ".equals(jsonObject.getString("rsp"))) {
                jsonObject = jsonObject.getJSONObject("data");
                toast("");
                if ("true".equals(jsonObject.getString("status"))) {
                    MerchantInfo();
                } else {
                    progressDialog.dismiss();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求URL地址获取商家信息
     */
    private void MerchantInfo() {
        new ObtainUserInfoAbstract() {
            @Override
            public void getData(boolean statusSuccess, String result) {
                if (statusSuccess) {
                    progressDialog.dismiss();
                    startActivity(new Intent(MerchantRegisterActivity.this, StoreHomeActivity.class));
                    ActivityManager.instance().finishActivities();
                } else {
                    toast(result);
                    progressDialog.dismiss();
                }
            }
        }.obtainUserInfo();
    }

    /**
     * 判断注册的条件
     *
     * @return
     */
    private boolean isMeetTheConditions() {
        // Checks run in form order and stop at the first failure with a single toast, so the
        // result is true only when every check passes.
        boolean result = false;
        if (DataUtils.isEmpty(getStr(nameEdt))) {
            toast("请填写姓名");
        } else if (DataUtils.isEmpty(areaTv.getText())) {
            toast("请选择所在地区");
        } else if (DataUtils.isEmpty(getStr(addressEdt))) {
            toast("请填写详细地址");
        } else if (DataUtils.isEmpty(getStr(mobileEdt))) {
            toast("请填写联系方式");
        } else if (DataUtils.isEmpty(getStr(verCodeEdt))) {
            toast("请输入验证码");
        } else if (DataUtils.isEmpty(phoneNum)) {
            toast("您还没有获取验证码");
        } else if (!phoneNum.equals(getStr(mobileEdt))) {
            toast("注册的电话于获取验证码的电话不同");
        } else if (DataUtils.isEmpty(getStr(passWordEdt))) {
            toast("请输入密码");
        } else if (DataUtils.isEmpty(getStr(confirmPasswordEdt))) {
            toast("请确认密码");
        } else if (!getStr(passWordEdt).equals(getStr(confirmPasswordEdt))) {
            toast("确认密码于密码不符");
        } else if (DataUtils.isEmpty(getStr(titleNameEdt))) {
            toast("请填写商户名称");
        } else if (DataUtils.isEmpty(getStr(idCodeEdt))) {
            toast("请填写身份证号");
        } else if (!electricityCb.isChecked() && !repairCb.isChecked() && !experienceCb.isChecked() && !rescueCb.isChecked()) {
            toast("请选择商户服务项目");
        } else {
            result = true;
        }
        return result;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7 matches the startActivityForResult call in onClick, and only result code
        // 8 updates the area; any other result leaves it unchanged.
        if (requestCode == 7 && resultCode == 8) {
            selectedArea = data.getStringExtra("area");
            // Shows only the second colon-separated segment of the returned string, e.g. "a:b:c"
            // displays "b", while the full string stays in selectedArea.
            areaTv.setText(selectedArea.split(":")[1]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://返回
                finish();
                break;
            case R.id.area://地区
                mIntent.setClass(MerchantRegisterActivity.this, AddressActivity.class);
                startActivityForResult(mIntent, 7);
                break;
            case R.id.ver_code_btn://获取验证码
                if (DataUtils.isEmpty(getStr(mobileEdt))) {
                    toast("请输入手机号");
                } else {
                    // Fixes the number here, which later becomes the registration user name and
                    // part of the password hash.
                    phoneNum = getStr(mobileEdt);
                    getIdentifyingCode();
                }
                break;
            case R.id.submit:
                if (isMeetTheConditions()) {
                    // The timestamp is taken only after validation passes, right before the
                    // request is built.
                    registerTime = DateTool.getTenTimeStamp();
                    merchantRegister();
                }
                break;


        }
    }
}
