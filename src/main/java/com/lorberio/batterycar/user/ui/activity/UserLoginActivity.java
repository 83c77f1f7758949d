/*
 * Logs a user in: onClick validates the input with LoginCheck, then LoginAbstract is given the
 * credentials and its getJson receives the reply. On success the account is written to a file for
 * automatic login. JudgeUser stores the token and id, plus car data or merchant data depending on
 * the type field. getUserInfo then fetches the user record before opening IndexActivity or
 * StoreHomeActivity. The loading dialog shown at the start is dismissed on each failure branch or
 * in the getUserInfo callback.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.api.Dir;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.common.tools.StringUtil;
import com.lorberio.batterycar.common.tools.ViewUtil;
import com.lorberio.batterycar.main.abstractes.LoginAbstract;
import com.lorberio.batterycar.main.abstractes.ObtainUserInfoAbstract;
import com.lorberio.batterycar.main.tools.JFileManager;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.model.LoginEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
    /**
     * Name of the file in the Dir.Object folder that holds the serialized LoginEntity.
     */
    public final static String FILE_ACCOUNT = "Account";

    private EditText user_name;
    private EditText user_pwd;
    private TextView login_but;
    private TextView login_cancel;
    private TextView forgot_password;// 忘记密码
    private CheckBox rememberCb;

    private Dialog progressDialog;
    private static int USER_LOGIN_STATUS = 17;
    private String CREATE_TIME;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.user_login_layout);
        // Registration with ActivityManager is paired with the onDestroy call, and
        // finishActivities runs after a successful login.
        ActivityManager.instance().onCreate(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityManager.instance().onDestroy(this);
        super.onDestroy();
    }

    public void initView() {
        login_but = (TextView) findViewById(R.id.login_but);
        login_cancel = (TextView) findViewById(R.id.login_cancel);
        forgot_password = (TextView) findViewById(R.id.forgot_password);

        user_name = (EditText) findViewById(R.id.user_name);
        user_pwd = (EditText) findViewById(R.id.user_pwd);
        rememberCb = (CheckBox) findViewById(R.id.remember_password);
    }

    public void initData() {
        // The username is always prefilled, but the password only when the stored remember flag is
        // set.
        user_name.setText(UserInfoConfig.getUSER_NAME());

        rememberCb.setChecked(UserInfoConfig.getRemember());
        if (UserInfoConfig.getRemember()) {
            this.user_pwd.setText(UserInfoConfig.getPassword());
        }

        // Listeners are attached only after the fields are filled from UserInfoConfig.
        login_but.setOnClickListener(this);
        login_cancel.setOnClickListener(this);
        forgot_password.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_but:
                if (LoginCheck()) {
                    // Captures the credentials at click time; they are written to the account file
                    // only after the server reports success.
                    LoginEntity loginEntity = new LoginEntity(getStr(user_name),getStr(user_pwd));

                    progressDialog = ViewUtil.createLoadingDialog(UserLoginActivity.this,UserLoginActivity.this, "正在登陆");
                    progressDialog.show();

                    new LoginAbstract(UserLoginActivity.this,getStr(user_name),getStr(user_pwd)) {
                        @Override
                        public void getJson(String json) {
                            try {
                                JSONObject obj = new JSONObject(json);
                                // A reply succeeds only when rsp is "succ" and data.status is the
                                // string "true"; a failed rsp shows the top-level res field, while
                                // a failed status shows data.message.
                                if (obj.getString("rsp").equals("succ")) {
                                    obj = obj.getJSONObject("data");
                                    if ("true".equals(obj.getString("status"))) {
                                        UserInfoConfig.setUSER_NAME(getStr(user_name));
                                        // 登录成功才保存账号，令牌过期时据此自动登录
                                        if(loginEntity==null){
                                            JFileManager.getInstance().getFolder(Dir.Object).deleteChild(FILE_ACCOUNT);
                                        }else {
                                            JFileManager.getInstance().getFolder(Dir.Object).writeObjectToFile(loginEntity,FILE_ACCOUNT);
                                        }

                                        // Any missing key inside JudgeUser throws JSONException,
                                        // which the catch below turns into a dismissed dialog and
                                        // a failure toast.
                                        JudgeUser(obj);

                                        // The remember flag is stored after JudgeUser; the
                                        // password is saved only when the box is checked.
                                        UserInfoConfig.setRemember(rememberCb.isChecked());
                                        if (rememberCb.isChecked())
                                            UserInfoConfig.setPassword(getStr(user_pwd));
                                    } else {
                                        toast(obj.getString("message"));
                                        progressDialog.dismiss();
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    toast(obj.getString("res"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                toast("登陆失败");
                            }
                        }
                    };
                }
                break;
            case R.id.login_cancel:
                this.finish();
                break;
            case R.id.forgot_password:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    //起判断是用户还是商户
    private void JudgeUser(JSONObject jsonObject) throws JSONException {
        // Type "0" takes the branch that stores car data; any other value stores the merchant code
        // and opening status instead.
        if ("0".equals(jsonObject.getString("type"))) {

            String TOKEN = jsonObject.getString("accesstoken");
            String ID = jsonObject.getString("member_id");
            UserInfoConfig.setUSER_TOKEN(TOKEN);
            UserInfoConfig.setUSER_ID(ID);
            // Car and owner values are cleared first, so when vin is empty nothing from an earlier
            // account remains.
            UserInfoConfig.setUSER_CAR("");
            UserInfoConfig.setIS_OWNER("");
            // A non-empty vin requires car_id and is_owner to be present as well, since getString
            // throws on a missing key.
            if(!DataUtils.isEmpty(jsonObject.getString("vin"))){
                DataUtils.carId = jsonObject.getString("car_id");
                UserInfoConfig.setUSER_CAR(jsonObject.getString("vin"));
                UserInfoConfig.setIS_OWNER(jsonObject.getString("is_owner"));
            }

        } else {
            String TOKEN = jsonObject.getString("accesstoken");
            String ID = jsonObject.getString("member_id");
            UserInfoConfig.setUSER_TOKEN(TOKEN);
            UserInfoConfig.setUSER_ID(ID);
            MerchantDataUtils.MerchantCode  = jsonObject.getString("member_code");
            MerchantDataUtils.MerchantStatus  = jsonObject.getString("is_opening");
        }

        // Passes the type on so the callback can pick the screen to open.
        getUserInfo(jsonObject.getString("type"));
    }

    private void getUserInfo(String status) {
        new ObtainUserInfoAbstract() {

            @Override
            public void getData(boolean isSuccess, String message) {
                // The dialog is dismissed on both outcomes; only a failure leaves the user on this
                // screen with a toast.
                progressDialog.dismiss();
                if (isSuccess) {

                    // Type "0" opens IndexActivity and any other type opens StoreHomeActivity, and
                    // finishActivities is called after the new screen is started.
                    if("0".equals(status))
                      startActivity(new Intent(UserLoginActivity.this,IndexActivity.class));
                    else
                      startActivity(new Intent(UserLoginActivity.this,StoreHomeActivity.class));
                    ActivityManager.instance().finishActivities();

                } else {
                    toast(message);
                }

            }

        }.obtainUserInfo();
    }



    // 判断用户名和密码信息是否填写
    private boolean LoginCheck() {
        boolean result = false;
        String name = user_name.getText().toString();
        String pwd = user_pwd.getText().toString();

        // Checks the name before the emptiness checks; find() rejects the name if any character in
        // the range U+4E00 to U+9FA5 appears anywhere, so "ab中" fails. The first failing check
        // shows its toast and returns false.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(name);
        if (m.find()) {
            Toast.makeText(this, "请户名不能为中文", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(name)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isEmpty(pwd)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

}
