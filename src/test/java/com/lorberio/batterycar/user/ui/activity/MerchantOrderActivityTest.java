/*
 * Drives the merchant order screen with swap, rescue and repair tabs, filled first by riders
 * acting through their own screens against a new merchant's store. The helpers create a booking, a
 * rescue or a repair for a fresh rider and return its id, found as that rider's newest record in
 * the stub store. Each test then opens the chosen tab as the merchant, taps row buttons, waits for
 * the list to update and checks the stored status. Statuses verified: a swap order becomes finish
 * and then dead; a refused rescue becomes 3 and then is removed; an accepted rescue becomes 4 and
 * gains a log entry; a refused repair becomes 3; a confirmed repair becomes 1 on completion with a
 * finish time and then is removed. Rows recycled from other states and a failed pull-up are also
 * covered.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailCommitActivityAfterTest;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;
import com.lorberio.batterycar.main.ui.activity.RescueDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.RescueApi;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each test's store is a new merchant's; its riders book, ask and order there through their own screens first. */
@RunWith(RobolectricTestRunner.class)
public class MerchantOrderActivityTest {

    /** The intent that opens the screen on the store of the merchant who logs in with this phone. */
    private static Intent toStore(Class<?> screen, String merchant) {
        // Builds the intent from the store row matching the merchant's member code, carrying its
        // member id, code and coordinates under the extra keys the store screens read.
        String code = Ui.member(merchant, "member_code");
        Map<String, Object> s = ShopStore.find(ShopStore.stores, "member_code", code);
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("merchant_id", ShopStore.str(s, "member_id"))
                .putExtra("merchant_code", code).putExtra("lat", ShopStore.str(s, "latitude")).putExtra("lnt", ShopStore.str(s, "longitude"));
    }

    /** The newest record of table made by the rider of this phone. */
    private static Map<String, Object> newest(List<Map<String, Object>> table, String phone) {
        // Filters the table by the rider's member id under the store lock, and the last match is
        // the newest, since rows are appended. If the rider has no record, get(-1) throws.
        synchronized (ShopStore.class) {
            List<Map<String, Object>> mine = ShopStore.filter(table, "member_id", Ui.member(phone, "member_id"));
            return mine.get(mine.size() - 1);
        }
    }

    /** A new rider with a car and a balance books a battery swap at the merchant's store and pays; returns the order id. */
    public static String riderBooksASwap(String merchant) {
        // Clears earlier toasts so the wait below cannot be met by a toast left from a previous
        // rider.
        ShadowToast.reset();
        String phone = Ui.newRiderWithCar();
        synchronized (ShopStore.class) {
            // Gives the new rider a balance of 500.000 so the swap purchase is paid and succeeds.
            ShopStore.find(ShopStore.members, "uname", phone).put("advance", "500.000");
        }
        Ui.signIn(phone, "123456", IndexActivity.class);
        // The booking screen is the store's detail screen, opened by the commit helper, whose buy
        // button places and pays the order.
        Ui.click(ChangeBatteryDetailCommitActivityAfterTest.order(toStore(ChangeBatteryDetailActivity.class, merchant)), R.id.buy_btn);
        Ui.awaitToast("购买成功！");
        return ShopStore.str(newest(ShopStore.orders, phone), "order_id");
    }

    /** A new rider asks the merchant's store for road rescue from its details screen; returns the rescue id. */
    public static String riderAsksForRescue(String merchant) {
        ShadowToast.reset();
        String phone = Ui.newRiderWithCar();
        Ui.signIn(phone, "123456", IndexActivity.class);
        // The rescue form needs the rider's current address, so it is opened only after the
        // location has been resolved.
        Ui.await(() -> !DataUtils.isEmpty(DataUtils.nowAddress));
        RescueDetailsActivity rescue = Ui.start(RescueDetailsActivity.class, toStore(RescueDetailsActivity.class, merchant));
        // The merchant name appears once the store's data has loaded, and only then is the request
        // sent.
        Ui.await(() -> !Ui.text(rescue, R.id.merchant_name).isEmpty());
        Ui.click(rescue, R.id.change_commit);
        Ui.awaitToast("添加救援成功");
        return ShopStore.str(newest(ShopStore.rescues, phone), "rescue_id");
    }

    /** A new rider with a car books a repair at the merchant's store; returns the repair id. */
    private static String riderBooksARepair(String merchant) {
        ShadowToast.reset();
        String phone = Ui.newRiderWithCar();
        Ui.signIn(phone, "123456", IndexActivity.class);
        RepairDetailsActivity repair = Ui.start(RepairDetailsActivity.class, toStore(RepairDetailsActivity.class, merchant));
        Ui.type(repair, R.id.user_name, "李红");
        Ui.type(repair, R.id.user_mobile, phone);
        Ui.type(repair, R.id.problem_description, "刹车失灵");
        Ui.click(repair, R.id.change_commit);
        Ui.awaitToast("成功添加维修信息");
        return ShopStore.str(newest(ShopStore.repairs, phone), "repair_id");
    }

    /** The merchant logs in and opens the orders from the store home; the swap tab loads first. */
    public static ListView openOrders(String phone, int tab) {
        StoreHomeActivity home = Ui.signIn(phone, "123456", StoreHomeActivity.class);
        Ui.click(home, R.id.re_order);
        MerchantOrderActivity orders = Ui.next(MerchantOrderActivity.class);
        ListView list = Ui.pullList(orders, R.id.order_listView);
        Ui.await(() -> list.getAdapter() != null);
        // The swap tab is the one that loads on opening, so other tabs are clicked and then
        // awaited until the adapter holds more than one entry.
        if (tab != R.id.electricity_rb) {
            Ui.click(orders, tab);
            Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        }
        return list;
    }

    /** Taps the button of row i (counted from 0), as bound by the list. */
    private static void tap(ListView list, int i, int button) {
        View row = Ui.row(list, i);
        // Asserting visibility first makes the test fail if the row hides the button, instead of
        // clicking a button the user cannot see.
        assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        row.findViewById(button).performClick();
    }

    private static String field(List<Map<String, Object>> table, String key, String id, String field) {
        synchronized (ShopStore.class) {
            Map<String, Object> r = ShopStore.find(table, key, id);
            // Returns null when the record no longer exists, which is how a deletion is checked.
            return r == null ? null : ShopStore.str(r, field);
        }
    }

    @Test
    public void aSwapOrderIsFinishedThenDeleted() {
        String phone = Ui.newMerchant();
        String order = riderBooksASwap(phone);
        ListView list = openOrders(phone, R.id.electricity_rb);
        Ui.await(() -> Ui.rows(list, R.id.tvOrderNumber).contains("订单号: " + order));
        assertEquals("未完成", Ui.rows(list, R.id.tvOrderStatus).get(0));

        // The first tap on an unfinished swap finishes it, which also finishes the booking with
        // the same order id.
        tap(list, 0, R.id.operation_order);
        Ui.await(() -> "完成".equals(Ui.rows(list, R.id.tvOrderStatus).get(0)));
        assertEquals("finish", field(ShopStore.orders, "order_id", order, "status"));
        assertEquals("finish", field(ShopStore.bespeaks, "order_id", order, "state"));

        // On a finished order the same button deletes it: the row goes and the stored status
        // becomes dead.
        tap(list, 0, R.id.operation_order);
        Ui.await(() -> Ui.rows(list, R.id.tvOrderNumber).isEmpty());
        assertEquals("dead", field(ShopStore.orders, "order_id", order, "status"));
    }

    @Test
    public void aRescueIsAcceptedAnotherRefusedAndDeleted() {
        String phone = Ui.newMerchant();
        String accepted = riderAsksForRescue(phone);
        String refused = riderAsksForRescue(phone);
        ListView list = openOrders(phone, R.id.rescue_rb);
        // Rescues are listed newest first, so the one asked for second is at row 0.
        assertEquals("救援编号:" + refused, Ui.rows(list, R.id.repair_id).get(0));
        assertEquals("救援编号:" + accepted, Ui.rows(list, R.id.repair_id).get(1));

        // Refusing sets the rescue's status to 3, and the row's button then becomes delete.
        tap(list, 0, R.id.cancel_btn);
        // once the reply has arrived the refused row offers only to delete it
        Ui.await(() -> "删除".equals(Ui.rows(list, R.id.operation_btn).get(0)));
        assertEquals("3", field(ShopStore.rescues, "rescue_id", refused, "status"));
        tap(list, 0, R.id.operation_btn);
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 1);
        // Deleting removes the record, so the status lookup returns null.
        assertNull(field(ShopStore.rescues, "rescue_id", refused, "status"));

        // Accepting sets status 4, and the accepted row then hides its button.
        tap(list, 0, R.id.operation_btn);
        // once the reply has arrived the row has nothing more to do
        Ui.await(() -> Ui.row(list, 0).findViewById(R.id.operation_btn).getVisibility() == View.GONE);
        assertEquals("4", field(ShopStore.rescues, "rescue_id", accepted, "status"));
        // the rider sees the step in the rescue's log
        List<Map<String, Object>> log = ShopStore.filter(ShopStore.rescueLogs, "rel_id", accepted);
        // Accepting also appends a log entry, and the last one is the text the rider sees.
        assertEquals("商户已接单，正在赶往您的位置", ShopStore.str(log.get(log.size() - 1), "log_text"));
    }

    @Test
    public void aRepairIsAcceptedFinishedAndDeletedAnotherRefused() {
        String phone = Ui.newMerchant();
        String repair = riderBooksARepair(phone);
        String refused = riderBooksARepair(phone);
        ListView list = openOrders(phone, R.id.repair_rb);
        assertEquals("未确定", Ui.rows(list, R.id.tvOrderStatus).get(0));

        // Row 0 holds the newer repair, the one to refuse; its status becomes 3 and the row reads
        // refused.
        tap(list, 0, R.id.refuse_order);
        Ui.await(() -> "已拒绝".equals(Ui.rows(list, R.id.tvOrderStatus).get(0)));
        assertEquals("3", field(ShopStore.repairs, "repair_id", refused, "status"));

        // Row 1 is the first repair: one tap confirms it, the next completes it, and a third
        // deletes it.
        tap(list, 1, R.id.operation_order);
        Ui.await(() -> "已确认".equals(Ui.rows(list, R.id.tvOrderStatus).get(1)));
        tap(list, 1, R.id.operation_order);
        Ui.await(() -> "完成".equals(Ui.rows(list, R.id.tvOrderStatus).get(1)));
        assertEquals("1", field(ShopStore.repairs, "repair_id", repair, "status"));
        // Completion stores a finish time in the form year-month-day hour:minute, for example
        // 2000-01-02 03:04.
        assertTrue(field(ShopStore.repairs, "repair_id", repair, "finish_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        tap(list, 1, R.id.operation_order);
        Ui.await(() -> Ui.rows(list, R.id.tvOrderStatus).size() == 1);
        assertNull(field(ShopStore.repairs, "repair_id", repair, "status"));
    }

    @Test
    public void aFinishedOrCancelledRescueInARecycledRowCanOnlyBeDeleted() {
        String phone = Ui.newMerchant();
        // Two rescues are moved in the stub to status 6 and then 5 through RescueApi, acting for
        // their own riders; the third stays as sent and so lands at row 0 as the newest.
        for (String status : new String[]{"6", "5"}) {
            String id = riderAsksForRescue(phone);
            synchronized (ShopStore.class) {
                Map<String, Object> r = ShopStore.find(ShopStore.rescues, "rescue_id", id);
                RescueApi.change(r, status, ShopStore.find(ShopStore.members, "member_id", ShopStore.str(r, "member_id")));
            }
        }
        riderAsksForRescue(phone);
        ListView list = openOrders(phone, R.id.rescue_rb);
        for (int i = 1; i <= 2; i++) {
            // the list binds the row to the view that the sent rescue's row (with its refuse button) left
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, Ui.row(list, 0), list);
            assertEquals("删除", ((TextView) row.findViewById(R.id.operation_btn)).getText().toString());
            // A recycled view must end with its refuse button hidden and its action set to delete.
            assertEquals(View.GONE, row.findViewById(R.id.cancel_btn).getVisibility());
        }
    }

    @Test
    public void aFailedPullUpOnRepairsEndsTheRefresh() {
        String phone = Ui.newMerchant();
        riderBooksARepair(phone);
        ListView list = openOrders(phone, R.id.repair_rb);
        PullToRefreshListView pull = (PullToRefreshListView) list.getParent();
        // The pull-up starts only from the last row, so the list is scrolled there and the wait
        // ensures it is shown.
        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Ui.offline("mobileapp.repair.get_business_repairs", () -> {
            ShadowToast.reset();
            // The pull-up's repair request fails, and the network toast confirms the failure was
            // handled.
            Ui.drag(pull, -300);
            Ui.awaitToast("请检查网络连接");
        });
        // The refresh indicator must be stopped after the failure rather than left spinning.
        assertFalse(pull.isRefreshing());
    }
}
