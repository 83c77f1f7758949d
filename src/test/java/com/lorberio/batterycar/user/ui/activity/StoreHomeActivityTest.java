/*
 * Robolectric tests of the merchant home, each run on a merchant made by Ui.newMerchant. They
 * cover resting and reopening the store, uploading and saving an avatar, the store's location
 * feeding a map link to a rider's rescue, and entering cars from scanned codes. Results are
 * checked on screen as toasts and in ShopStore's tables. The store row is found by the static
 * MerchantDataUtils.MerchantCode that sign-in sets.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreHomeActivityTest {

    /**
     * Reads is_opening from the signed-in merchant's store row under the ShopStore.class lock, so
     * it depends on sign-in having already set MerchantCode.
     */
    private static String opening() {
        synchronized (ShopStore.class) {
            return ShopStore.str(ShopStore.find(ShopStore.stores, "member_code", MerchantDataUtils.MerchantCode), "is_opening");
        }
    }

    @Test
    public void theStoreRestsAndOpensAgain() {
        StoreHomeActivity home = Ui.signIn(Ui.newMerchant(), "123456", StoreHomeActivity.class);
        Ui.click(home, R.id.rest);
        Ui.awaitToast("店铺已打烊");
        assertEquals("0", opening());
        // The app's static MerchantStatus follows the server's value, and both become "0".
        assertEquals("0", MerchantDataUtils.MerchantStatus);

        // tapping the state the store is in sends nothing
        ShadowToast.reset();
        Ui.click(home, R.id.rest);
        assertNull(ShadowToast.getTextOfLatestToast());

        Ui.click(home, R.id.do_business);
        Ui.awaitToast("店铺已开始营业");
        assertEquals("1", opening());
    }

    @Test
    public void avatarIsPickedUploadedAndSaved() {
        String phone = Ui.newMerchant();
        Ui.pickPicture(Ui.signIn(phone, "123456", StoreHomeActivity.class), R.id.merchant_image);
        Ui.awaitToast("头像保存成功");
        // The saved picture path is read from the member's record, and the assertion message shows
        // the path if it lies outside images/upload/.
        String pic = Ui.member(phone, "pic");
        assertTrue(pic, pic.startsWith("images/upload/"));
    }

    @Test
    public void theStoresLocationStartsTheWayToARescue() {
        String phone = Ui.newMerchant();
        String rescue = MerchantOrderActivityTest.riderAsksForRescue(phone);
        // The coordinates are cleared so the assertions below show that opening the rescue order
        // list sets them to 39.915 and 116.404.
        DataUtils.LAT = "";// the store's own device has no fix yet
        DataUtils.LNG = "";
        ListView list = MerchantOrderActivityTest.openOrders(phone, R.id.rescue_rb);
        assertEquals("39.915", DataUtils.LAT);
        assertEquals("116.404", DataUtils.LNG);

        Ui.clickRow(list, 0);
        Ui.clickDialog("导航");
        // The navigation choice starts a map direction link whose origin is the coordinates
        // asserted above and whose destination is the rescue's latitude and longitude in
        // ShopStore.
        String way = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        Map<String, Object> r = ShopStore.find(ShopStore.rescues, "rescue_id", rescue);
        assertTrue(way, way.startsWith("http://api.map.baidu.com/direction?origin=latlng:39.915,116.404|"));
        assertTrue(way, way.contains("&destination=" + r.get("latitude") + "," + r.get("longitude") + "&"));
    }

    @Test
    public void aScannedCarIsEnteredForTheStore() {
        StoreHomeActivity home = Ui.signIn(Ui.newMerchant(), "123456", StoreHomeActivity.class);
        String id = ShopStore.str(ShopStore.find(ShopStore.stores, "member_code", MerchantDataUtils.MerchantCode), "member_id");
        // Builds a 34-character code from the store's member_id: 16 padded digits, then TX118A01,
        // then at least 4 padded digits, then six zeros. For member_id 42 it is
        // 0000000000000042TX118A010042000000.
        String code = String.format("%016dTX118A01%04d000000", Long.parseLong(id), Long.parseLong(id));
        scan(home, code);
        Ui.awaitToast("车辆录入成功");
        synchronized (ShopStore.class) {
            // The car row must take the merchant's code, use the code's first 16 characters as
            // gps, and carry the date 18-10-01, which seed car 91 with the same TX118A01 part also
            // shows.
            Map<String, Object> car = ShopStore.find(ShopStore.cars, "vin", code);
            assertEquals(MerchantDataUtils.MerchantCode, ShopStore.str(car, "member_code"));
            assertEquals("18-10-01", ShopStore.str(car, "activation_date"));
            assertEquals(code.substring(0, 16), ShopStore.str(car, "gps"));
        }

        // the same car again, a code of 18 (16 zeros go before it) and one of another length
        scan(home, code);
        Ui.awaitToast("该车辆已录入");
        // For member_id 42 this gives TX3186000000000042, which is 18 characters; the stored vin
        // puts 16 zeros in front of it, so its gps is all zeros.
        String shortCode = String.format("TX3186%012d", Long.parseLong(id));
        scan(home, shortCode);
        Ui.awaitToast("车辆录入成功");
        assertEquals("0000000000000000", ShopStore.str(ShopStore.find(ShopStore.cars, "vin", "0000000000000000" + shortCode), "gps"));
        scan(home, "TX3186");
        // The six-character code is refused without waiting, so the toast is read at once.
        assertEquals("非法信息", ShadowToast.getTextOfLatestToast());
    }

    private static void scan(StoreHomeActivity home, String code) {
        Ui.click(home, R.id.re_bar_write);
        CaptureActivity capture = Ui.next(CaptureActivity.class);
        // The capture screen opens with index "0", and Ui.returnResult hands the scanned code back
        // to the home screen that asked for it.
        assertEquals("0", capture.getIntent().getStringExtra("index"));
        Ui.scan(capture, code);
        Ui.returnResult(home, capture);
    }
}
