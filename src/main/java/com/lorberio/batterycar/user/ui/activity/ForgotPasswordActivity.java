/*
 * Collects a phone number and starts DetermineRegisteredActivity with it under request code 0.
 * When that activity returns result code 1, this activity closes itself. It registers with
 * ActivityManager on creation and unregisters in onDestroy.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.ActivityManager;
import com.lorberio.batterycar.common.BaseActivity;
import com.lorberio.batterycar.common.tools.DataUtils;

/***
 *     忘记密码主页面
 */
public class ForgotPasswordActivity extends BaseActivity {

    private ImageButton backBtn;

    private Button updatePassBtn;

    private EditText userNameEdt;

    /**
     * Created on the first valid submit and reused after that; setClass and putExtra overwrite the
     * previous target and number.
     */
    private Intent mIntent;

    private Dialog progressDialog;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.forgot_password_layout);
        /**
         * 添加活动的入栈
         */
        ActivityManager.instance().onCreate(this);
        initWidget();
        initData();
    }

    private void initWidget() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        userNameEdt = (EditText) findViewById(R.id.user_name);

        updatePassBtn = (Button) findViewById(R.id.update_pwd);
        updatePassBtn.setOnClickListener(this);
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_btn:
                finish();
                break;
            case R.id.update_pwd:
                // An empty field shows a toast and returns before any activity is started.
                if (DataUtils.isEmpty(getStr(userNameEdt))){
                    toast("请输入手机号");
                    return;
                }
                if (mIntent==null)
                    mIntent = new Intent();
                mIntent.setClass(ForgotPasswordActivity.this, DetermineRegisteredActivity.class);
                // Passed under the key "phone_num", which the started activity must read by that
                // same key.
                mIntent.putExtra("phone_num",getStr(userNameEdt));
                startActivityForResult(mIntent,0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 for request 0 closes this screen. Any other result, including
        // RESULT_CANCELED (0) from a back press, leaves it open so the number can be edited.
        if (requestCode==0 && resultCode==1){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ActivityManager.instance().onDestroy(this);
        super.onDestroy();
    }
}
