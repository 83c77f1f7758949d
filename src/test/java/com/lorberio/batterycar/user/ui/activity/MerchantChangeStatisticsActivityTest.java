/*
 * Checks the merchant's swap booking statistics, split into an unfinished and a finished tab. A
 * rider's paid swap booking first appears as unfinished, with the rider's name, the battery model
 * and the booking time. After the merchant finishes the matching order on the order screen, the
 * booking moves to the finished tab. A failed first load, followed by tab switches that also fail,
 * still lets a later pull-down refresh show the booking.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MerchantChangeStatisticsActivityTest {

    /** Opens the swap bookings from the store home on the tab (not_finished, finished) and waits for its list. */
    private static ListView bookings(StoreHomeActivity home, int tab) {
        Ui.click(home, R.id.change_battery_statistics);
        MerchantChangeStatisticsActivity stats = Ui.next(MerchantChangeStatisticsActivity.class);
        // pullList gives the list view inside the pull-to-refresh widget, and its adapter is
        // awaited before the tab is switched.
        ListView list = Ui.pullList(stats, R.id.data_listView);
        Ui.await(() -> list.getAdapter() != null);
        Ui.click(stats, tab);
        // A dialog is shown while a tab loads, and its closing marks the end of that tab's
        // request.
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    @Test
    public void aBookingMovesToFinishedOnceItsSwapIsDone() {
        String phone = Ui.newMerchant();
        // The booking helper returns the order id, which is also used to find the booking row and
        // its time.
        String order = MerchantOrderActivityTest.riderBooksASwap(phone);
        String time = ShopStore.str(ShopStore.find(ShopStore.bespeaks, "order_id", order), "create_time");
        StoreHomeActivity home = Ui.signIn(phone, "123456", StoreHomeActivity.class);
        ListView active = bookings(home, R.id.not_finished);
        assertEquals(Collections.singletonList("李红"), Ui.rows(active, R.id.car_master_name));
        assertEquals(Collections.singletonList("48V20Ah电池"), Ui.rows(active, R.id.car_code));
        // The mobile field of a booking row shows the booking's creation time, which is why the
        // stored time is compared here.
        assertEquals(Collections.singletonList(time), Ui.rows(active, R.id.car_master_mobile));
        // Each call to bookings opens a new statistics screen from the home, so each tab is read
        // from fresh data.
        assertEquals(Collections.emptyList(), Ui.rows(bookings(home, R.id.finished), R.id.car_master_name));

        // the merchant finishes the swap order
        Ui.click(home, R.id.re_order);
        ListView orders = Ui.pullList(Ui.next(MerchantOrderActivity.class), R.id.order_listView);
        // One row means the new merchant's only order, the swap just paid, is shown.
        Ui.await(() -> Ui.rows(orders, R.id.tvOrderStatus).size() == 1);
        Ui.row(orders, 0).findViewById(R.id.operation_order).performClick();
        // The order status column turns to done once the finish reply has arrived.
        Ui.await(() -> "完成".equals(Ui.rows(orders, R.id.tvOrderStatus).get(0)));

        assertEquals(Collections.singletonList(time), Ui.rows(bookings(home, R.id.finished), R.id.car_master_mobile));
        // After finishing, the unfinished tab is empty, so the booking has moved rather than been
        // copied.
        assertEquals(Collections.emptyList(), Ui.rows(bookings(home, R.id.not_finished), R.id.car_master_name));
    }

    @Test
    public void afterAFailedFirstLoadTabsAndAPullStillWork() {
        String phone = Ui.newMerchant();
        MerchantOrderActivityTest.riderBooksASwap(phone);
        StoreHomeActivity home = Ui.signIn(phone, "123456", StoreHomeActivity.class);
        MerchantChangeStatisticsActivity[] stats = new MerchantChangeStatisticsActivity[1];
        // Every booking list request fails inside this block, including the one made when the
        // screen opens and the two made on tab switches.
        Ui.offline("mobileapp.bespeak.get_bespeak_list", () -> {
            Ui.click(home, R.id.change_battery_statistics);
            stats[0] = Ui.next(MerchantChangeStatisticsActivity.class);
            Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            Ui.click(stats[0], R.id.finished);
            Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
            Ui.click(stats[0], R.id.not_finished);
            Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        PullToRefreshListView pull = stats[0].findViewById(R.id.data_listView);
        // A downward drag of 300 starts a pull-down refresh, which runs after the offline block,
        // so it succeeds.
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing());
        // The refresh loads the unfinished tab, the last one selected, where the booking stays.
        assertEquals(Collections.singletonList("李红"), Ui.rows(pull.getRefreshableView(), R.id.car_master_name));
    }
}
