/*
 * Shows the payment result and closes at once, without setting a layout. errCode 0 means success
 * and -2 means the user cancelled; any other value means failure, including a missing extra, which
 * defaults to -1.
 */
package com.lorberio.batterycar.wxapi;

import android.os.Bundle;
import android.view.View;

import com.lorberio.batterycar.common.BaseActivity;

/**
 * 微信支付结果：微信支付后回调此界面，提示支付结果后关闭
 */
public class WXPayEntryActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        int errCode = getIntent().getIntExtra("errCode", -1);
        if (errCode == 0) {
            toast("支付成功！");
        } else if (errCode == -2) {
            toast("用户取消了支付");
        } else {
            toast("支付失败！");
        }
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
