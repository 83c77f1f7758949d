/*
 * Exercises the orders screen of rider 13600000001, opened from the mine page, against the seeded
 * orders in ShopStore. Tests open the text2, text3 and text4 tabs, page, open details, delete and
 * review, and check how failed calls to b2c.order.detail, b2c.member.get_order_list and
 * b2c.order.status_update and a run-out session are handled. The helpers run in order:
 * openFromMinePage waits out the first load, tab clicks a tab and waits again, and row finds an
 * order's view by its number text. Results are checked on screen and in the store's status and
 * comment_status fields.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rider 13600000001's seeded orders at store M10005: 100001 and 100002 finished, 100003 active. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    private static OrderActivity openFromMinePage() {
        OrderActivity orders = Ui.fromMine("13600000001", R.id.user_order, OrderActivity.class);
        // the first page must have arrived before a tab is chosen, or its rows join the tab's
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return orders;
    }

    /** Opens a status tab and waits until its first page has arrived (the loading dialog closes). */
    private static ListView tab(OrderActivity orders, int tab) {
        // The list is taken before the tab click, so the same ListView is read after the tab's
        // reload.
        ListView list = Ui.pullList(orders, R.id.order_listView);
        Ui.click(orders, tab);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return list;
    }

    /** The row view of an order, as the list builds it. */
    private static View row(ListView list, String orderId) {
        // Row texts are 订单号: and a space before the id; indexOf gives -1 when the order is not
        // shown, and the assert then fails with the order id as its message.
        int i = Ui.rows(list, R.id.tvOrderNumber).indexOf("订单号: " + orderId);
        assertTrue(orderId, i >= 0);
        return Ui.row(list, i);
    }

    private static String status(String orderId) {
        // Reads the order's status from the store, to check what a delete wrote.
        return ShopStore.str(ShopStore.find(ShopStore.orders, "order_id", orderId), "status");
    }

    @Test
    public void listsOrdersByStatusPagesAndOpensDetails() {
        OrderActivity orders = openFromMinePage();
        PullToRefreshListView pull = orders.findViewById(R.id.order_listView);
        ListView list = pull.getRefreshableView();
        // Before any tab is chosen the list holds the rider's orders, among them the active
        // 100003.
        Ui.await(() -> Ui.rows(list, R.id.tvOrderNumber).contains("订单号: 100003"));

        // The text3 tab lists only the active order 100003, marked 未完成 at ￥108.00.
        tab(orders, R.id.text3);
        assertEquals(Collections.singletonList("订单号: 100003"), Ui.rows(list, R.id.tvOrderNumber));
        assertEquals(Arrays.asList("未完成"), Ui.rows(list, R.id.tvOrderStatus));
        assertEquals("￥108.00", Ui.rows(list, R.id.tvPrice).get(0));

        // a pull up asks for page 2, which is empty: the list stays as it is
        Ui.drag(pull, -200);
        // Checked straight after the drag, so the drag must have started a load.
        assertTrue(pull.isRefreshing());
        Ui.await(() -> !pull.isRefreshing());
        // The empty page 2 leaves the single row in place.
        assertEquals(1, Ui.rows(list, R.id.tvOrderNumber).size());

        // Opening 100003 shows its store, id, price without the ￥ sign, appointment time and
        // battery model.
        Ui.clickRow(list, 0);
        OrderDetailsActivity details = Ui.next(OrderDetailsActivity.class);
        Ui.await(() -> "天坛换电站".equals(Ui.text(details, R.id.merchant_name)));
        assertEquals("100003", Ui.text(details, R.id.order_form_id));
        assertEquals("108.00", Ui.text(details, R.id.order_price));
        assertEquals("2018-03-20 18:00", Ui.text(details, R.id.appointment_time));
        assertEquals("48V20Ah电池", Ui.text(details, R.id.battery_model));
    }

    @Test
    public void aFinishedOrderIsDeleted() {
        OrderActivity orders = openFromMinePage();
        // The text2 tab lists the finished orders 100001 and 100002, and a finished order shows
        // the delete button.
        ListView list = tab(orders, R.id.text2);
        View row = row(list, "100001");
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnDeleteOrder).getVisibility());

        row.findViewById(R.id.btnDeleteOrder).performClick();
        Ui.await(() -> !Ui.rows(list, R.id.tvOrderNumber).contains("订单号: 100001"));
        // Deleting 100001 sets its status to dead and leaves 100002 at finish.
        assertEquals("dead", status("100001"));
        assertEquals("finish", status("100002"));
    }

    @Test
    public void aReviewedOrderLeavesTheToReviewTabAndShowsInTheMerchantsReviews() {
        OrderActivity orders = openFromMinePage();
        // The text4 tab lists 100002, which has not been reviewed yet.
        ListView list = tab(orders, R.id.text4);
        row(list, "100002").findViewById(R.id.btnComment).performClick();
        CommentActivity comment = Ui.next(CommentActivity.class);
        assertEquals("订单号:100002", Ui.text(comment, R.id.order_id));

        // Submitting with no rating or text is refused with the 请填写评论列表 toast; the rating of 4 and
        // the text come after.
        Ui.click(comment, R.id.submit_btn);
        Ui.awaitToast("请填写评论列表");
        ((RatingBar) comment.findViewById(R.id.rating_score)).setRating(4);
        Ui.type(comment, R.id.comment_content, "换电准时，电池很足。");
        Ui.click(comment, R.id.submit_btn);
        Ui.awaitToast("评论成功");
        // Handing the comment screen's result back removes 100002 from the tab and marks it
        // commented in the store.
        Ui.returnResult(orders, comment);
        assertFalse(Ui.rows(list, R.id.tvOrderNumber).contains("订单号: 100002"));
        assertEquals(true, ShopStore.find(ShopStore.orders, "order_id", "100002").get("comment_status"));

        // The reviews of merchant M10005 open straight from an intent carrying merchant_code; the
        // new text must be among them, with 晨晨 as the first row's user name.
        Intent reviews = new Intent(RuntimeEnvironment.getApplication(), MerchantCommentListActivity.class).putExtra("merchant_code", "M10005");
        ListView reviewList = Ui.pullList(Ui.start(MerchantCommentListActivity.class, reviews), R.id.comment_list_view);
        Ui.await(() -> Ui.rows(reviewList, R.id.comment_content).contains("换电准时，电池很足。"));
        assertEquals("晨晨", Ui.rows(reviewList, R.id.user_name).get(0));
    }

    @Test
    public void detailsThatFailedToLoadOfferNoCallOrRoute() {
        OrderActivity orders = openFromMinePage();
        ListView list = Ui.pullList(orders, R.id.order_listView);
        OrderDetailsActivity[] details = new OrderDetailsActivity[1];
        // While b2c.order.detail is cut off, opening the first order's details shows the network
        // toast instead of the order.
        Ui.offline("b2c.order.detail", () -> {
            Ui.clickRow(list, 0);
            details[0] = Ui.next(OrderDetailsActivity.class);
            Ui.awaitToast("请检查网络链接");
        });
        // With no details loaded, neither call nor navigation may start an activity.
        Ui.click(details[0], R.id.call);
        Ui.click(details[0], R.id.navigation);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void detailsAfterTheSessionRanOutShowOnceSignedInAgain() {
        ListView list = Ui.pullList(openFromMinePage(), R.id.order_listView);
        synchronized (ShopStore.class) {
            // Setting expires to 0 runs out the rider's current session in the store; the details
            // must still load afterwards.
            ShopStore.tokens.get(UserInfoConfig.getUSER_TOKEN()).expires = 0;
        }
        Ui.clickRow(list, 0);
        OrderDetailsActivity details = Ui.next(OrderDetailsActivity.class);
        Ui.await(() -> "天坛换电站".equals(Ui.text(details, R.id.merchant_name)));
    }

    @Test
    public void aFailedLoadIsReportedAndAPullLoadsTheOrders() {
        OrderActivity[] orders = new OrderActivity[1];
        // With the order list call cut off, opening the screen shows the network toast, and no
        // loading dialog may stay open.
        Ui.offline("b2c.member.get_order_list", () -> {
            orders[0] = Ui.fromMine("13600000001", R.id.user_order, OrderActivity.class);
            Ui.awaitToast("请检查网络连接");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshListView pull = orders[0].findViewById(R.id.order_listView);
        // A pull down loads the list again, now with the call back, and the active 100003 must
        // show.
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing());
        assertTrue(Ui.rows(pull.getRefreshableView(), R.id.tvOrderNumber).contains("订单号: 100003"));
    }

    @Test
    public void aFailedDeleteIsReportedAndKeepsTheOrder() {
        ListView list = tab(openFromMinePage(), R.id.text2);
        // With the status update cut off, the delete of 100002 is reported by toast.
        Ui.offline("b2c.order.status_update", () -> {
            row(list, "100002").findViewById(R.id.btnDeleteOrder).performClick();
            Ui.awaitToast("请检查网络连接");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // row asserts that 100002 is still shown, and its status stays finish in the store.
        row(list, "100002");
        assertEquals("finish", status("100002"));
    }

    @Test
    public void anOrderWithoutItemsOpensItsDetailsAndReview() {
        String phone = Ui.newRider();
        synchronized (ShopStore.class) {
            // A copy of 100002 for a fresh rider, with a new order_id, not yet commented and with
            // no item key.
            Map<String, Object> order = new LinkedHashMap<>(ShopStore.find(ShopStore.orders, "order_id", "100002"));
            order.put("order_id", ShopStore.nextId(ShopStore.orders, "order_id"));
            order.put("member_id", Ui.member(phone, "member_id"));
            order.put("comment_status", false);
            order.remove("item");
            ShopStore.orders.add(order);
        }
        ListView list = Ui.pullList(Ui.fromMine(phone, R.id.user_order, OrderActivity.class), R.id.order_listView);
        // The fresh rider owns only this order, so one row means it has loaded.
        Ui.await(() -> Ui.rows(list, R.id.tvOrderNumber).size() == 1);
        Ui.clickRow(list, 0);
        OrderDetailsActivity details = Ui.next(OrderDetailsActivity.class);
        Ui.await(() -> "天坛换电站".equals(Ui.text(details, R.id.merchant_name)));
        // Without item the battery model shows empty, and the comment screen shows the 电池型号: label
        // with nothing after it.
        assertEquals("", Ui.text(details, R.id.battery_model));
        Ui.row(list, 0).findViewById(R.id.btnComment).performClick();
        assertEquals("电池型号:", Ui.text(Ui.next(CommentActivity.class), R.id.tvBatteryNum));
    }
}
