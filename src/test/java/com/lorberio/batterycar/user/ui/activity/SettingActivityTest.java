/*
 * Robolectric tests of the settings screen, seen once by a rider and once by a merchant. The
 * add_battery entry is hidden for the rider, whose merchant code is blank, and shown for the
 * signed-in merchant. The rider's test follows the help, about and share entries to the activities
 * and intents they start. The merchant's test opens the stock screen and then logs out, which
 * finishes both screens and clears the static merchant code.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.view.View;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;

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
        SettingActivity settings = Ui.fromMine("13800000002", R.id.user_setting, SettingActivity.class);
        // Visibility is read straight after the screen opens, with MerchantCode already blank from
        // the line above.
        assertEquals(View.GONE, settings.findViewById(R.id.add_battery).getVisibility());

        Ui.click(settings, R.id.rlHelp);
        Ui.next(HelpCenterActivity.class);
        Ui.click(settings, R.id.rlAbout);
        HelpContentActivity about = Ui.next(HelpContentActivity.class);
        assertEquals("关于我们", Ui.text(about, R.id.title));
        // The about page is the help content screen, chosen by this article_id extra and given its
        // own title.
        assertEquals("60", about.getIntent().getStringExtra("article_id"));

        Ui.click(settings, R.id.setting_share);
        // Sharing starts a chooser, and the send intent that carries the download link travels
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.shop.example/data/app/App.apk"));
    }

    @Test
    public void merchantOpensTheStockAndLogsOutFromSettings() {
        StoreHomeActivity store = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        Ui.click(store, R.id.setting_btn);
        SettingActivity settings = Ui.next(SettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.add_battery).getVisibility());
        Ui.click(settings, R.id.add_battery);
        MerchantAddBatteryActivity stock = Ui.next(MerchantAddBatteryActivity.class);
        // its stock has arrived before the logout clears the battery models
        Ui.await(() -> !Ui.text(stock, R.id.can_use).isEmpty());

        Ui.click(settings, R.id.logout);
        Ui.next(GuideActivity.class);
        // Logout must finish the store home as well as the settings screen, open GuideActivity and
        // reset MerchantCode to an empty string.
        assertTrue(store.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals("", MerchantDataUtils.MerchantCode);
    }
}
