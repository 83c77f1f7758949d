/*
 * Robolectric tests of the battery-swap details screen. The first test opens it from a merchant's
 * map popup and checks the store, the rider and the chosen model. It then changes the model
 * through SelectBatteryActivity's result and checks that the reviews open for this store. The
 * second test shows that committing an order does nothing but toast when the store details failed
 * to load or the server offers no model. It also restores the shared server and static state it
 * changes.
 */
package com.lorberio.batterycar.battery.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.main.ui.activity.SelectBatteryActivity;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragmentTest;
import com.lorberio.batterycar.user.ui.activity.MerchantCommentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeBatteryDetailActivityTest {

    /** The swap details of 朝阳门换电站, opened from the battery model's button in its map popup. */
    public static ChangeBatteryDetailActivity openFromTheMap(int model) {
        ForElectricityFragmentTest.openMap();
        View popup = ForElectricityFragmentTest.tapMerchant(ForElectricityFragmentTest.CHAOYANGMEN, "朝阳门换电站");
        ForElectricityFragmentTest.battery(popup, model).getChildAt(2).performClick();
        ChangeBatteryDetailActivity detail = Ui.next(ChangeBatteryDetailActivity.class);
        // Details load asynchronously, so the helper returns only once the store name has arrived.
        Ui.await(() -> "朝阳门换电站".equals(Ui.text(detail, R.id.merchant_name)));
        return detail;
    }

    @Test
    public void swapDetailsShowTheMerchantTheModelPickedAndLinkTheReviews() {
        // Model 1 opens with "60V20Ah电池", which is row 1 in the picker's list below.
        ChangeBatteryDetailActivity detail = openFromTheMap(1);
        assertEquals("北京市东城区朝阳门内大街20号", Ui.text(detail, R.id.merchant_address));
        assertEquals("07:00~22:00", Ui.text(detail, R.id.merchant_time));
        assertEquals("4.8分", Ui.text(detail, R.id.text_score));
        assertEquals("60V20Ah电池", Ui.text(detail, R.id.battery_model));
        assertEquals("李红", Ui.text(detail, R.id.user_name));
        assertEquals("13800000002", Ui.text(detail, R.id.user_mobile));

        Ui.click(detail, R.id.select_battery);
        SelectBatteryActivity select = Ui.next(SelectBatteryActivity.class);
        ListView models = select.findViewById(R.id.battery_list);
        assertEquals(Arrays.asList("48V20Ah电池", "60V20Ah电池"), Ui.rows(models, R.id.battery_name));
        Ui.clickRow(models, 0);
        // The picker only finishes itself. Handing its result back to the details screen is what
        // replaces the model with row 0, "48V20Ah电池".
        Ui.returnResult(detail, select);
        assertEquals("48V20Ah电池", Ui.text(detail, R.id.battery_model));

        Ui.click(detail, R.id.go_comment);
        // The reviews link passes the store's code, M10003, not its id.
        assertEquals("M10003", Ui.next(MerchantCommentListActivity.class).getIntent().getStringExtra("merchant_code"));
    }

    /** The server offers no battery model; the store's details load once they fail to. */
    @Test
    public void withoutTheStoreOrAnyModelTheOrderDoesNotOpen() {
        // A fresh rider with a car keeps this sign-in apart from the seed accounts the other tests
        // use.
        String phone = Ui.newRiderWithCar();
        List<Map<String, Object>> goods = ShopStore.goods;
        // An empty goods list makes the server return no battery models; the finally block puts
        // the real list back.
        ShopStore.goods = new ArrayList<>();
        try {
            Ui.signIn(phone, "123456", IndexActivity.class);
            // Waits until the models have loaded and are empty, so the commit below fails because
            // no model is chosen.
            Ui.await(() -> DataUtils.sBatteryModelData != null && DataUtils.sBatteryModelData.getData().isEmpty());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeBatteryDetailActivity.class)
                    .putExtra("merchant_id", "101").putExtra("merchant_code", "M10003");
            ChangeBatteryDetailActivity[] detail = new ChangeBatteryDetailActivity[1];
            // While get_info is offline, the screen starts without store details and shows the
            // network toast.
            Ui.offline("mobileapp.business.get_info", () -> {
                detail[0] = Ui.start(ChangeBatteryDetailActivity.class, intent);
                Ui.awaitToast("请检查网络链接");
            });
            // Resetting the toasts keeps the next check from passing on the earlier toast with the
            // same text.
            ShadowToast.reset();
            Ui.click(detail[0], R.id.change_commit);
            Ui.awaitToast("请检查网络链接");

            // A second start, with the server answering, loads the store. The commit then stops at
            // the empty model list, and no screen is started.
            ChangeBatteryDetailActivity loaded = Ui.start(ChangeBatteryDetailActivity.class, intent);
            Ui.await(() -> "朝阳门换电站".equals(Ui.text(loaded, R.id.merchant_name)));
            Ui.click(loaded, R.id.change_commit);
            Ui.awaitToast("请选择电池型号");
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            ShopStore.goods = goods;
            // forgotten as a logout does, so that the next sign-in loads the models again
            DataUtils.sBatteryModelData = null;
        }
    }
}
