package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.view.View;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void riderOpensHelpAboutAndShareFromSettings() {
        MerchantDataUtils.MerchantCode = "";// a fresh process: no merchant logged in before
        IndexActivity home = Ui.signIn("13800000002", "123456", IndexActivity.class);
        Ui.click(home, R.id.tab_mine);
        Ui.click(home, R.id.user_setting);
        SettingActivity settings = Ui.next(SettingActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.add_battery).getVisibility());

        Ui.click(settings, R.id.rlHelp);
        Ui.next(HelpCenterActivity.class);
        Ui.click(settings, R.id.rlAbout);
        HelpContentActivity about = Ui.next(HelpContentActivity.class);
        assertEquals("关于我们", Ui.text(about, R.id.title));
        assertEquals("60", about.getIntent().getStringExtra("article_id"));

        Ui.click(settings, R.id.setting_share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.shop.example/data/app/App.apk"));
    }

    @Test
    public void merchantOpensTheStockFromSettings() {
        StoreHomeActivity store = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        Ui.click(store, R.id.setting_btn);
        SettingActivity settings = Ui.next(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.add_battery).getVisibility());
        Ui.click(settings, R.id.add_battery);
        Ui.next(MerchantAddBatteryActivity.class);
    }
}
