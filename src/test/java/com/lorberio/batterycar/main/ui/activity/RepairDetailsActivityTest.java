/*
 * Tests the repair booking screen of store M10004. The screen is opened either with the merchant
 * extras the map popup passes or through the map itself: home, the repair service pattern, the
 * merchant, select, then reserve. Bookings are checked in the stub store through repairs(), which
 * filters by the user id currently signed in. That helper and bookRepair are public so that other
 * tests can book a repair the same way.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.view.View;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailsActivityTest {

    /** The booking screen of the repair store M10004 什刹海电动车维修, as its map popup opens it, once loaded. */
    private static RepairDetailsActivity openShichahai() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairDetailsActivity.class);
        intent.putExtra("merchant_id", "102");
        intent.putExtra("merchant_code", "M10004");
        RepairDetailsActivity repair = Ui.start(RepairDetailsActivity.class, intent);
        // The store name appearing marks the details as loaded from the server.
        Ui.await(() -> "什刹海电动车维修".equals(Ui.text(repair, R.id.merchant_name)));
        return repair;
    }

    /** The repairs the server holds for the rider signed in. */
    public static List<Map<String, Object>> repairs() {
        synchronized (ShopStore.class) {
            // Reads under the ShopStore lock, filtering by whichever rider UserInfoConfig holds as
            // signed in at call time.
            return ShopStore.filter(ShopStore.repairs, "member_id", UserInfoConfig.getUSER_ID());
        }
    }

    /** A new rider with a car books a repair at 什刹海 describing the problem; returns the home screen. */
    public static IndexActivity bookRepair(String problem) {
        // The new rider has a car, so the booking is not refused for lack of one.
        IndexActivity home = Ui.signIn(Ui.newRiderWithCar(), "123456", IndexActivity.class);
        RepairDetailsActivity repair = openShichahai();
        Ui.type(repair, R.id.problem_description, problem);
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("成功添加维修信息");
        return home;
    }

    @Test
    public void theMapsRepairStoreShowsItsDetailsAndTakesABooking() {
        String phone = Ui.newRiderWithCar();
        IndexActivity home = Ui.signIn(phone, "123456", IndexActivity.class);
        // The map is awaited after sign-in and again after switching to repair, so the merchant
        // tap hits a loaded map.
        ForElectricityFragmentTest.awaitMap();
        Ui.click(home, R.id.select_service_pattern);
        Ui.click(home, R.id.repair);
        ForElectricityFragmentTest.awaitMap();
        View popup = ForElectricityFragmentTest.tapMerchant(ForElectricityFragmentTest.SHICHAHAI, "什刹海电动车维修");
        popup.findViewById(R.id.repair_selected).performClick();
        popup.findViewById(R.id.reservation_service).performClick();
        RepairDetailsActivity repair = Ui.next(RepairDetailsActivity.class);
        Ui.await(() -> "什刹海电动车维修".equals(Ui.text(repair, R.id.merchant_name)));
        assertEquals("北京市西城区地安门外大街5号", Ui.text(repair, R.id.merchant_address));
        assertEquals("13900000004", Ui.text(repair, R.id.merchant_mobile));
        assertEquals("09:00~18:00", Ui.text(repair, R.id.merchant_time));
        assertEquals("4.2分", Ui.text(repair, R.id.text_score));
        // The contact phone is filled in with the signed-in rider's phone.
        assertEquals(phone, Ui.text(repair, R.id.user_mobile));

        // the time: a date, then an hour, in the popup
        Ui.click(repair, R.id.store_time_picker);
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Confirm is pressed twice, once for the date and once for the hour, taking the picker's
        // defaults; the time shown is then compared with the stored subscribe_time.
        picker.findViewById(R.id.time_confirm).performClick();
        picker.findViewById(R.id.time_confirm).performClick();
        String time = Ui.text(repair, R.id.store_create_time);
        Ui.type(repair, R.id.problem_description, "刹车失灵");
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("成功添加维修信息");
        // The screen is already finishing when the success toast has shown.
        assertTrue(repair.isFinishing());
        // A new rider has only this one repair, so the first row is the booking just made.
        Map<String, Object> booked = repairs().get(0);
        assertEquals("M10004", booked.get("member_code"));
        assertEquals(time, booked.get("subscribe_time"));
        assertEquals("刹车失灵", booked.get("description"));
        assertEquals("0", booked.get("status"));
    }

    @Test
    public void aBookingLackingACarOrARequiredFieldIsRefused() {
        // A rider without a car is refused even though the description is filled in.
        Ui.signIn(Ui.newRider(), "123456", IndexActivity.class);
        RepairDetailsActivity repair = openShichahai();
        Ui.type(repair, R.id.problem_description, "刹车失灵");
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("您还未绑定车辆,请先绑定车辆");

        // A second rider signs in, so repairs() below filters on this one.
        Ui.signIn(Ui.newRiderWithCar(), "123456", IndexActivity.class);
        repair = openShichahai();
        // With the description empty, the description check fires first.
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("请填写问题描述");
        Ui.type(repair, R.id.problem_description, "刹车失灵");
        Ui.type(repair, R.id.user_mobile, "");
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("请填写用户联系方式");
        // The mobile field is still empty here, yet the name message comes, so the name is checked
        // before the mobile.
        Ui.type(repair, R.id.user_name, "");
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("请填写用户姓名");
        // No refusal closes the screen or books a repair.
        assertFalse(repair.isFinishing());
        assertTrue(repairs().isEmpty());
    }
}
