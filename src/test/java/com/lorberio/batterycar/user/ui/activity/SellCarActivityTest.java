/*
 * Robolectric tests of the store's sold-car list, signed in as merchant 13900000001, that check
 * whether the seeded car CAR is listed. The first load covers the range shown by default, which
 * leaves CAR out, and the all_month button widens the range so that CAR appears. The second test
 * makes the first load fail while offline and checks that a pull, followed by the range change,
 * still lists the car.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.tools.DateTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Store M10001's seeded cars, entered in 2017 and 2018 (read only). */
@RunWith(RobolectricTestRunner.class)
public class SellCarActivityTest {

    /** Car 62, entered 2018-03-02 and bought by 刘洋. */
    private static final String CAR = "0000000000000000TX5183020062000000";

    @Test
    public void carsAreListedByTheMonthsChosen() {
        StoreHomeActivity home = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        Ui.click(home, R.id.sell_car);
        SellCarActivity sell = Ui.next(SellCarActivity.class);
        PullToRefreshListView pull = sell.findViewById(R.id.car_listView);
        ListView list = pull.getRefreshableView();
        // A non-null adapter marks the first load as done, even though the car being checked is
        // absent from it.
        Ui.await(() -> list.getAdapter() != null);
        assertFalse(Ui.rows(list, R.id.car_code).contains(CAR));

        // a pull down reloads the same month
        Ui.drag(pull, 300);
        assertTrue(pull.isRefreshing());
        Ui.await(() -> !pull.isRefreshing());
        assertFalse(Ui.rows(list, R.id.car_code).contains(CAR));

        Ui.click(sell, R.id.all_month);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The row is found by car code because the widened list's order is not pinned, and the
        // name and date columns are then read from that same row.
        int row = Ui.rows(list, R.id.car_code).indexOf(CAR);
        assertTrue(row >= 0);
        assertEquals("刘洋", Ui.rows(list, R.id.car_master_name).get(row));
        assertEquals(DateTool.TimeStampToDate("1519920000"), Ui.rows(list, R.id.car_master_mobile).get(row));
    }

    @Test
    public void aPullAfterAFailedFirstLoadListsTheCars() {
        StoreHomeActivity home = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        // A one-slot array lets the lambda passed to Ui.offline hand out the activity it started,
        // since a local variable assigned inside the lambda could not be read afterwards.
        SellCarActivity[] sell = new SellCarActivity[1];
        // The car-list call is offline only while the lambda runs; the toast awaited inside it is
        // the failed first load, and the drag below runs after the call works again.
        Ui.offline("mobileapp.car.get_car_list", () -> {
            Ui.click(home, R.id.sell_car);
            sell[0] = Ui.next(SellCarActivity.class);
            Ui.awaitToast("请检查网络连接...");
        });
        PullToRefreshListView pull = sell[0].findViewById(R.id.car_listView);
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing());
        Ui.click(sell[0], R.id.all_month);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ui.rows(pull.getRefreshableView(), R.id.car_code).contains(CAR));
    }
}
