package com.lorberio.batterycar.user.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingLogoutTest {

    @Test
    public void merchantLogsOutFromSettings() {
        StoreHomeActivity home = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        Ui.click(home, R.id.setting_btn);
        SettingActivity setting = Ui.next(SettingActivity.class);
        Ui.click(setting, R.id.logout);
        Ui.next(GuideActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals("", MerchantDataUtils.MerchantCode);
    }
}
