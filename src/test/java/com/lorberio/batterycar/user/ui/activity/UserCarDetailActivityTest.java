/*
 * Robolectric tests of the car detail screen, opened from the personal centre. The seed owner sees
 * the car's fields and renames it, and the new alias must reach the screen, the cached user info
 * and the car-user row in ShopStore. The second test removes a rider's link in ShopStore after the
 * screen has loaded, so the rename is refused and the name field stays usable.
 */
package com.lorberio.batterycar.user.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.tools.DataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserCarDetailActivityTest {

    @Test
    public void ownerSeesTheCarAndRenamesIt() {
        UserCarDetailActivity detail = Ui.fromMine("13700000091", R.id.user_bar_detail, UserCarDetailActivity.class);
        // The fields fill in only after the car data arrives, and a non-empty vin marks that
        // moment.
        Ui.await(() -> !Ui.text(detail, R.id.user_chejia).isEmpty());
        assertEquals("8680009100000091TX118A010091000000", Ui.text(detail, R.id.user_chejia));
        // The GPS number is the vin's first 16 characters, and the type number is the two
        // characters after them, TX.
        assertEquals("8680009100000091", Ui.text(detail, R.id.user_gps_number));
        assertEquals("TX", Ui.text(detail, R.id.user_type_number));
        assertEquals("18-10-01", Ui.text(detail, R.id.user_time));
        assertEquals("M10001", Ui.text(detail, R.id.store_type_number));

        Ui.click(detail, R.id.car_name);
        Ui.type(detail, R.id.edt_car_name, "上班车");
        Ui.click(detail, R.id.save_car_name);
        Ui.awaitToast("修改成功");
        assertEquals("上班车", Ui.text(detail, R.id.car_name));
        // The alias in DataUtils.sUserInfoData is awaited rather than asserted at once, because it
        // may change after the toast.
        Ui.await(() -> "上班车".equals(DataUtils.sUserInfoData.getData().getAlias()));
        synchronized (ShopStore.class) {
            assertEquals("上班车", ShopStore.str(ShopStore.find(ShopStore.carUsers, "id", "91"), "alias"));
        }
    }

    @Test
    public void aRefusedRenameLeavesTheNameEditable() {
        String phone = Ui.newRiderWithCar();
        UserCarDetailActivity detail = Ui.fromMine(phone, R.id.user_bar_detail, UserCarDetailActivity.class);
        Ui.await(() -> !Ui.text(detail, R.id.user_chejia).isEmpty());
        synchronized (ShopStore.class) {// the car went to someone else meanwhile
            ShopStore.carUsers.remove(ShopStore.find(ShopStore.carUsers, "member_id", Ui.member(phone, "member_id")));
        }
        Ui.click(detail, R.id.car_name);
        Ui.type(detail, R.id.edt_car_name, "上班车");
        Ui.click(detail, R.id.save_car_name);
        Ui.awaitToast("您未绑定该车辆");
        // requestFocus returns true only while the edit field is still shown and focusable, so
        // this shows editing stayed open after the refusal.
        assertTrue(detail.findViewById(R.id.edt_car_name).requestFocus());
    }
}
