/*
 * Splash screen that waits two seconds on a background thread, then opens GuideActivity and
 * finishes itself so that back does not return here.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.common.BaseActivity;

public class StartActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start);

        new Thread(() -> {
            try {
                Thread.sleep(2000);
                startActivity(new Intent(StartActivity.this, GuideActivity.class));
                finish();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onClick(View view) {

    }
}
