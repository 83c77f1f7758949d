/*
 * Base for screens: onCreate hands the saved state to the subclass's initContentView, and shared
 * toast and input-reading helpers are provided; every subclass is also a click listener.
 */
package com.lorberio.batterycar.common;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is initialised before the subclass sets its
        // layout.
        initContentView(savedInstanceState);
    }

    /**
     * 设置布局并初始化界面
     */
    protected abstract void initContentView(Bundle savedInstanceState);

    /**
     * @Description 简化Toast
     */
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 取输入框的内容，去掉首尾空格
     */
    public String getStr(EditText editText) {
        // A field holding only spaces yields an empty string.
        return editText.getText().toString().trim();
    }
}
