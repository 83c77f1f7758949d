/*
 * Tests binding a car by scanning its code. scan signs in, waits for battery models and reaches
 * the scanner through the given taps. It then feeds the scanner a code, returns the result to the
 * home screen and accepts the dialog. The tests check the result dialog, the stored car, the
 * tracker login state in GPSData and DataUtils, and ShopStore's car-user and coupon rows. setUp
 * resets the GPS state so a token left by an earlier test cannot satisfy the await on it.
 */
package com.lorberio.batterycar.main.ui.fragment;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.ui.activity.UserAddCarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** The seed's unbound car with tracker 8680009100000092 and 2 coupons, which only this test binds. */
    private static final String CAR = "8680009100000092TX118A020092000000";

    @Before
    public void setUp() {
        Ui.resetGps();
    }

    @Test
    public void scanBindsTheCarAndLogsInToItsTracker() {
        String phone = Ui.newRider();
        scan(phone, CAR, R.id.QR_Code);
        // The result dialog arrives after the bind reply, so its prefix is awaited before the
        // whole message is compared.
        Ui.await(() -> Ui.dialogMessage().startsWith("车辆绑定成功"));
        assertEquals("车辆绑定成功, 系统赠送了您2张优惠券, 可在我的优惠券进行查看!", Ui.dialogMessage());
        assertEquals(CAR, UserInfoConfig.getUSER_CAR());
        // A non-empty token marks the end of the tracker login that follows the bind. DriverId
        // then equals the code's first 16 characters.
        Ui.await(() -> !GPSData.userToken.isEmpty());
        assertEquals("8680009100000092", GPSData.DriverId);
        assertEquals("92", DataUtils.carId);
        String id = Ui.member(phone, "member_id");
        synchronized (ShopStore.class) {
            assertEquals("92", ShopStore.str(ShopStore.find(ShopStore.carUsers, "member_id", id), "car_id"));
            assertEquals(2, ShopStore.filter(ShopStore.memberCoupons, "member_id", id).size());
        }
    }

    @Test
    public void unknownCodeShowsTheServersMessage() {
        String phone = Ui.newRider();
        // An unknown code leaves the rider with no stored car and no car-user row.
        scan(phone, "8680009100000099TX118A990099000000", R.id.QR_Code);
        Ui.await(() -> "无效的车辆二维码".equals(Ui.dialogMessage()));
        assertEquals("", UserInfoConfig.getUSER_CAR());
        synchronized (ShopStore.class) {
            assertNull(ShopStore.find(ShopStore.carUsers, "member_id", Ui.member(phone, "member_id")));
        }
    }

    @Test
    public void aBindingLostToTheNetworkIsShown() {
        String phone = Ui.newRider();
        // With the binding call failing, the network dialog shows and no car is stored.
        Ui.offline("mobileapp.car.binding", () -> {
            scan(phone, CAR, R.id.QR_Code);
            Ui.await(() -> "请检查网络链接".equals(Ui.dialogMessage()));
        });
        assertEquals("", UserInfoConfig.getUSER_CAR());
    }

    /** Binding from the mine tab's 添加车主 makes the member the owner, who may then add a driver. */
    @Test
    public void theMemberWhoBindsTheCarMayAddItsDrivers() {
        // Here the scanner is reached through the mine tab's add button rather than the QR button.
        IndexActivity index = scan(Ui.newRider(), "TX3186200003000000", R.id.tab_mine, R.id.user_add);
        Ui.await(() -> Ui.dialogMessage().startsWith("车辆绑定成功"));
        // After the bind the same button opens the driver-add screen.
        Ui.click(index, R.id.user_add);
        Ui.next(UserAddCarActivity.class);
    }

    /** Signs in, scans the code from the scan button these taps reach and keeps the battery model offered first. */
    private static IndexActivity scan(String phone, String code, int... taps) {
        IndexActivity index = Ui.signIn(phone, "123456", IndexActivity.class);
        // Battery models must be loaded before the scan, because the dialog accepted afterwards
        // offers one.
        Ui.await(() -> DataUtils.sBatteryModelData != null);
        for (int tap : taps) {
            Ui.click(index, tap);
        }
        CaptureActivity capture = Ui.next(CaptureActivity.class);
        Ui.scan(capture, code);
        // Delivers the scanner's result to the home screen, which starts the bind.
        Ui.returnResult(index, capture);
        Ui.clickDialog("确定");
        return index;
    }
}
