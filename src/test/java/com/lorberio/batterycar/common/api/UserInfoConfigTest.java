/*
 * Checks that session values written through UserInfoConfig survive a simulated app restart. The
 * test reads the token back directly and through the login screen, which has to show the
 * remembered name and password.
 */
package com.lorberio.batterycar.common.api;

import android.app.QueuedWork;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.user.ui.activity.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInfoConfigTest {

    @Test
    public void sessionSurvivesANewStartOfTheApp() throws Exception {
        UserInfoConfig.setUSER_TOKEN("token-1");
        UserInfoConfig.setUSER_NAME("13800000002");
        UserInfoConfig.setRemember(true);
        UserInfoConfig.setPassword("123456");
        // a new start: what was written reaches the disk, and no preferences stay in memory
        QueuedWork.waitToFinish();
        // Clearing the static cache in ContextImpl through reflection makes the next preference
        // read load the file again instead of using the objects already in memory.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);

        assertEquals("token-1", UserInfoConfig.getUSER_TOKEN());
        UserLoginActivity login = Ui.start(UserLoginActivity.class);
        // With remember set to true, the login screen is expected to fill both the name and the
        // password fields.
        assertEquals("13800000002", Ui.text(login, R.id.user_name));
        assertEquals("123456", Ui.text(login, R.id.user_pwd));
    }
}
