package com.lorberio.batterycar.main.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.user.ui.activity.UserLoginActivity;
import com.lorberio.batterycar.user.ui.activity.UserRegisteredActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void splashOpensTheGuide() {
        Ui.start(StartActivity.class);
        Ui.next(GuideActivity.class);
    }

    @Test
    public void guideOpensLoginAndRegistration() {
        GuideActivity guide = Ui.start(GuideActivity.class);
        Ui.click(guide, R.id.guide_login);
        Ui.next(UserLoginActivity.class);
        Ui.click(guide, R.id.guide_regit);
        Ui.next(UserRegisteredActivity.class);
    }
}
