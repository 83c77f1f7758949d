/*
 * Robolectric tests of adding a driver to a car. The owner 13700000091 of seed car 91 enters the
 * phone of a rider from Ui.newRider, has a code sent and then confirms it. A correct code links
 * the rider to car 91 in ShopStore and closes the screen, while a wrong code is refused and no
 * link is made. A driver who is not the owner is stopped at the personal centre entry before any
 * screen opens.
 */
package com.lorberio.batterycar.user.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAddCarActivityTest {

    @Test
    public void ownerAddsADriverWithTheCodeSentToTheirPhone() {
        String driver = Ui.newRider();
        UserAddCarActivity add = open(driver);
        // Ui.smsCode returns the code that was sent to this driver for add-driver.
        Ui.type(add, R.id.ver_code, Ui.smsCode("add-driver", driver));
        Ui.click(add, R.id.confirmation);
        Ui.awaitToast("添加成功");
        assertTrue(add.isFinishing());
        synchronized (ShopStore.class) {
            // The new row is found by the driver's member_id, and car_id 91 with is_owner "0" show
            // the driver joined the owner's car without ownership.
            Map<String, Object> link = ShopStore.find(ShopStore.carUsers, "member_id", Ui.member(driver, "member_id"));
            assertEquals("91", ShopStore.str(link, "car_id"));
            assertEquals("0", ShopStore.str(link, "is_owner"));
        }
    }

    @Test
    public void wrongCodeAndDriversAreRefused() {
        String driver = Ui.newRider();
        UserAddCarActivity add = open(driver);
        // Always types a code other than the one sent: 222222 if the sent code is 111111,
        // otherwise 111111.
        Ui.type(add, R.id.ver_code, "111111".equals(Ui.smsCode("add-driver", driver)) ? "222222" : "111111");
        Ui.click(add, R.id.confirmation);
        Ui.awaitToast("验证码错误");
        // A refused code leaves the screen open for another try.
        assertFalse(add.isFinishing());
        synchronized (ShopStore.class) {
            assertNull(ShopStore.find(ShopStore.carUsers, "member_id", Ui.member(driver, "member_id")));
        }

        // a driver of the car is not its owner: the entry refuses and opens nothing
        IndexActivity index = Ui.signIn("13700000092", "123456", IndexActivity.class);
        Ui.click(index, R.id.tab_mine);
        Ui.click(index, R.id.user_add);
        // The refusal toast appears at once, so it is read without waiting, and no activity start
        // is queued.
        assertEquals("您不是车辆拥有者,不能进行添加车主", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The owner of the seed car 91 opens "add a driver" from the personal centre and has a code sent to the driver. */
    private static UserAddCarActivity open(String driver) {
        UserAddCarActivity add = Ui.fromMine("13700000091", R.id.user_add, UserAddCarActivity.class);
        Ui.type(add, R.id.user_phone, driver);
        Ui.click(add, R.id.get_ver_code);
        Ui.awaitToast("验证码已发送");
        return add;
    }
}
