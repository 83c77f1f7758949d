/*
 * Checks the merchant screen that sets the total battery count of each model. Stock numbers come
 * from the stub store, where in use is total minus left, and a new total keeps the number in use.
 * A count below the number in use, or an empty count, is refused. A model can still be picked and
 * set after the counts failed to load. No count is sent when the model list itself failed to load.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.SelectBatteryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;

/** Each test's store is a new merchant's with M10001's stock: 48V20Ah 20 (12 left), 60V20Ah 10 (6 left). */
@RunWith(RobolectricTestRunner.class)
public class MerchantAddBatteryActivityTest {

    /**
     * Each call signs in a new merchant, so changes to the stock never carry over into another
     * test.
     */
    private static MerchantAddBatteryActivity openFromStoreHome() {
        StoreHomeActivity home = Ui.signIn(Ui.newMerchant(), "123456", StoreHomeActivity.class);
        Ui.click(home, R.id.battery_num);
        MerchantAddBatteryActivity stock = Ui.next(MerchantAddBatteryActivity.class);
        // The available count is filled only after the counts request answers, so an empty field
        // means the screen is still loading.
        Ui.await(() -> !Ui.text(stock, R.id.can_use).isEmpty());
        return stock;
    }

    /** Model name, total, available and in use, as the screen shows them. */
    private static List<String> shown(MerchantAddBatteryActivity stock) {
        return Arrays.asList(Ui.text(stock, R.id.battery_model), Ui.text(stock, R.id.battery_num),
                Ui.text(stock, R.id.can_use), Ui.text(stock, R.id.using));
    }

    /**
     * Reads one field of this merchant's stock row for a goods id straight from the stub store,
     * holding its class lock as other store access does.
     */
    private static String stored(String goodsId, String key) {
        synchronized (ShopStore.class) {
            return ShopStore.str(ShopStore.find(ShopStore.stock, "member_code", MerchantDataUtils.MerchantCode, "goods_id", goodsId), key);
        }
    }

    @Test
    public void theStockOfEachModelIsSet() {
        MerchantAddBatteryActivity stock = openFromStoreHome();
        // For the first model: total 20, left 12, so in use is 20 - 12 = 8.
        assertEquals(Arrays.asList("48V20Ah电池", "20", "12", "8"), shown(stock));
        Ui.type(stock, R.id.battery_num, "25");
        Ui.click(stock, R.id.confirmation);
        Ui.awaitToast("电池数量已更新");
        // Setting 25 keeps the 8 in use, so available becomes 25 - 8 = 17 once the reply is shown.
        Ui.await(() -> "17".equals(Ui.text(stock, R.id.can_use)));
        assertEquals(Arrays.asList("48V20Ah电池", "25", "17", "8"), shown(stock));
        // Goods id 1 is the first model, and its stored total now matches the 25 that was typed.
        assertEquals("25", stored("1", "init_count"));

        Ui.click(stock, R.id.battery_model);
        SelectBatteryActivity select = Ui.next(SelectBatteryActivity.class);
        // Row 1 of the picker is the second model, and returning the result reloads its counts:
        // total 10, left 6, in use 4.
        Ui.clickRow(select.findViewById(R.id.battery_list), 1);
        Ui.returnResult(stock, select);
        assertEquals(Arrays.asList("60V20Ah电池", "10", "6", "4"), shown(stock));
    }

    @Test
    public void noNumberOrFewerThanInUseIsRefused() {
        MerchantAddBatteryActivity stock = openFromStoreHome();
        // An empty count is refused on the screen before any request, with the number prompt.
        Ui.type(stock, R.id.battery_num, "");
        Ui.click(stock, R.id.confirmation);
        assertEquals("请输入电池数量", ShadowToast.getTextOfLatestToast());

        Ui.type(stock, R.id.battery_num, "5");
        Ui.click(stock, R.id.confirmation);
        // The total 5 is less than the 8 in use, and the server's refusal names that number.
        Ui.awaitToast("电池总数不能少于已使用的8个");
        // After the refusal the field returns to the stored total of 20 rather than keeping the 5.
        Ui.await(() -> "20".equals(Ui.text(stock, R.id.battery_num)));
        assertEquals("20", stored("1", "init_count"));
        // Both the stored total and the count left are unchanged by the refused request.
        assertEquals("12", stored("1", "count"));
    }

    @Test
    public void aModelIsPickedAndSetAfterTheCountsFailedToLoad() {
        StoreHomeActivity home = Ui.signIn(Ui.newMerchant(), "123456", StoreHomeActivity.class);
        // A one-element array carries the screen out of the lambda, which can only capture
        // effectively final locals.
        MerchantAddBatteryActivity[] stock = new MerchantAddBatteryActivity[1];
        // Only the counts request fails while this runs, so the screen opens with no numbers
        // shown.
        Ui.offline("mobileapp.business.get_business_car_goods_num", () -> {
            Ui.click(home, R.id.battery_num);
            stock[0] = Ui.next(MerchantAddBatteryActivity.class);
            Ui.awaitToast("请检查网络链接");
        });
        Ui.click(stock[0], R.id.battery_model);
        SelectBatteryActivity select = Ui.next(SelectBatteryActivity.class);
        Ui.clickRow(select.findViewById(R.id.battery_list), 1);
        Ui.returnResult(stock[0], select);
        assertEquals("60V20Ah电池", Ui.text(stock[0], R.id.battery_model));
        Ui.type(stock[0], R.id.battery_num, "12");
        Ui.click(stock[0], R.id.confirmation);
        // For the second model, in use is 4, so a total of 12 leaves 12 - 4 = 8 available.
        Ui.await(() -> "8".equals(Ui.text(stock[0], R.id.can_use)));
        assertEquals(Arrays.asList("60V20Ah电池", "12", "8", "4"), shown(stock[0]));
    }

    /** The models are loaded once a process, on this screen; here the first load fails. */
    @Test
    public void noCountIsSentWhileTheModelsFailedToLoad() {
        StoreHomeActivity home = Ui.signIn(Ui.newMerchant(), "123456", StoreHomeActivity.class);
        // Clears the model list held in DataUtils so this screen has to load it again, which is
        // the load made to fail below.
        DataUtils.sBatteryModelData = null;
        MerchantAddBatteryActivity[] stock = new MerchantAddBatteryActivity[1];
        Ui.offline("b2c.goods.get_car_goods", () -> {
            Ui.click(home, R.id.battery_num);
            stock[0] = Ui.next(MerchantAddBatteryActivity.class);
            Ui.awaitToast("请检查网络链接");
        });
        Ui.type(stock[0], R.id.battery_num, "25");
        Ui.click(stock[0], R.id.confirmation);
        // With no models known, the count is refused locally with a message that the batteries
        // failed to load.
        assertEquals("电池获取失败", ShadowToast.getTextOfLatestToast());
        // The stored total of the first model stays at its starting 20, showing nothing was sent.
        assertEquals("20", stored("1", "init_count"));
    }
}
