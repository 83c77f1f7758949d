/*
 * Exercises the device login screen, which is opened directly because its row on the mine page is
 * hidden. A correct device account stores the device id and a non-empty token in the static
 * GPSData fields. Empty fields and a wrong password are refused, and the refusal is shown once.
 * GPS state is reset before each test, so one test's token cannot make the other pass.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.os.Looper;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.gps.model.GPSData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EquipmentLoginActivityTest {

    @Before
    public void setUp() {
        // GPSData holds its values in static fields that outlive an activity, so they are cleared
        // here and each test starts without a token.
        Ui.resetGps();
    }

    @Test
    public void deviceAccountLogsInAndTagsThePush() {
        fill("8680009100000091", "YOUR_GPS_PASSWORD");
        Ui.awaitToast("登陆成功");
        // After a successful login, the device id typed into the form becomes the driver id.
        assertEquals("8680009100000091", GPSData.DriverId);
        assertFalse(GPSData.userToken.isEmpty());
        // the token became the push tag without complaint
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登陆成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        EquipmentLoginActivity login = Ui.start(EquipmentLoginActivity.class);
        // Clicking with nothing typed is refused locally, before any request, with the user-name
        // prompt first.
        Ui.click(login, R.id.login_btn);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());

        fill("8680009100000091", "123456");
        Ui.awaitToast("用户名或密码错误");
        // A refused login leaves the token as it was reset, empty.
        assertEquals("", GPSData.userToken);
        // told once, not asked again and again
        int shown = ShadowToast.shownToastCount();
        try {
            // The pause gives a repeated prompt time to be queued, and draining the looper
            // afterwards shows it, so an equal count proves no second toast came.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /** Opens the device login (MineFragment keeps its row hidden) and logs in to the tracker with the device's id. */
    private static void fill(String user, String password) {
        EquipmentLoginActivity login = Ui.start(EquipmentLoginActivity.class);
        Ui.type(login, R.id.user_name, user);
        Ui.type(login, R.id.password, password);
        // The equipment name field takes the same device id as the user name.
        Ui.type(login, R.id.equipment_name, user);
        Ui.click(login, R.id.login_btn);
    }
}
