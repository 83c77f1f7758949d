/*
 * Robolectric tests of the swap-order screen against the stub shop server and its store. Each test
 * reaches the screen through the static order helper, which waits for the battery models, opens
 * the swap details, presses commit and waits for the coupon line. The tests then press buy and
 * check the store's orders, bookings, coupons and member balances. The helpers read or seed
 * ShopStore directly, and the seeded members 1, 61 and 62 start with balances the assertions
 * depend on.
 */
package com.lorberio.batterycar.battery.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.ui.activity.CouponActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.ui.activity.OrderActivity;
import com.lorberio.batterycar.user.ui.activity.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ShopServer;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangeBatteryDetailCommitActivityAfterTest {

    /**
     * Home screen of the rider signed in by order(String); later steps of a test use it to reach
     * the mine tab and its order list, and it stays null when a test does not call that helper.
     */
    private IndexActivity home;

    /**
     * Opens the swap details of the store's first battery model as the map popup does (once the battery
     * models have loaded) and goes on to the order screen; waits for its coupon line.
     */
    public static ChangeBatteryDetailCommitActivityAfter order(Intent details) {
        Ui.await(() -> DataUtils.sBatteryModelData != null);
        ChangeBatteryDetailActivity detail = Ui.start(ChangeBatteryDetailActivity.class, details);
        // A non-empty store name marks the details as loaded, so the commit click acts on a filled
        // screen.
        Ui.await(() -> !Ui.text(detail, R.id.merchant_name).isEmpty());
        Ui.click(detail, R.id.change_commit);
        ChangeBatteryDetailCommitActivityAfter commit = Ui.next(ChangeBatteryDetailCommitActivityAfter.class);
        // The coupon line is filled once the coupon list has answered; callers read tvCoupon and
        // tvTotal right after this returns, so they rely on this wait.
        Ui.await(() -> !Ui.text(commit, R.id.tvCoupon).isEmpty());
        return commit;
    }

    /** Signs in and orders at store M10003 (朝阳门换电站). */
    private ChangeBatteryDetailCommitActivityAfter order(String phone) {
        home = Ui.signIn(phone, "123456", IndexActivity.class);
        // Same extras as the map popup passes: merchant id 101, store code M10003 and num 0.
        return order(new Intent(RuntimeEnvironment.getApplication(), ChangeBatteryDetailActivity.class)
                .putExtra("merchant_id", "101").putExtra("merchant_code", "M10003").putExtra("num", 0));
    }

    private static String advance(String memberId) {
        // The balance is kept as a string with three decimals, e.g. "390.000" after paying 110
        // from 500.
        return ShopStore.str(ShopStore.find(ShopStore.members, "member_id", memberId), "advance");
    }

    /** The member's newest order. */
    private static Map<String, Object> lastOrder(String memberId) {
        // Takes the last entry of the filtered list, so it relies on new orders being appended;
        // with no orders, get(-1) throws IndexOutOfBoundsException.
        List<Map<String, Object>> orders = ShopStore.filter(ShopStore.orders, "member_id", memberId);
        return orders.get(orders.size() - 1);
    }

    /** A new rider with a car, a balance of 500 and a coupon of 10 off; returns its phone. */
    private static String riderWithCoupon() {
        String phone = Ui.newRiderWithCar();
        // Edits happen under the ShopStore class lock, the same lock the other helpers take around
        // store reads and changes.
        synchronized (ShopStore.class) {
            Map<String, Object> m = ShopStore.find(ShopStore.members, "uname", phone);
            m.put("advance", "500.000");
            // The seeded coupon row is copied so that the seed stays as it is; the copy gets a
            // code unique to the member (member 63 gets N63), the new owner and used "0".
            Map<String, Object> c = new LinkedHashMap<>(ShopStore.find(ShopStore.memberCoupons, "memc_code", "A1B2C3D4E5"));
            c.put("memc_code", "N" + m.get("member_id"));
            c.put("member_id", m.get("member_id"));
            c.put("used", "0");
            ShopStore.memberCoupons.add(c);
        }
        return phone;
    }

    /** A finger's tap on the view (down, then up). */
    private static void tap(View view) {
        // Down and up share the down time t, with the up 50 ms later at point (1,1). Sending real
        // touch events makes each tap go through the button's own touch handling, which lets two
        // taps reach it back to back.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the main looper so that the click work the tap posts has run before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedStepBuysNothingAndADoubleTapAfterBuysOneBattery() {
        // This rider has 500 in balance and a 10-off coupon, so the one order expected at the end
        // costs 120 − 10 = 110 and leaves 500 − 110 = 390.
        String phone = riderWithCoupon();
        String id = Ui.member(phone, "member_id");
        ChangeBatteryDetailCommitActivityAfter commit = order(phone);
        // the coupon can't be applied: no order at the full price
        Ui.offline("b2c.member.add_coupon", () -> {
            Ui.click(commit, R.id.buy_btn);
            Ui.awaitToast("订单创建失败");
        });
        // The failed coupon step must leave this member with no order at all.
        assertTrue(ShopStore.filter(ShopStore.orders, "member_id", id).isEmpty());
        // the order is refused: the wait ends with a message
        ShadowToast.reset();
        Ui.answering("b2c.order.create", ShopServer.fail("库存不足"), () -> {
            Ui.click(commit, R.id.buy_btn);
            Ui.awaitToast("订单创建失败");
        });
        // The latest dialog is the waiting dialog of the buy, and it must be closed again after
        // the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Two taps in a row; the count of 1 below proves the second tap buys nothing more.
        tap(commit.findViewById(R.id.buy_btn));
        tap(commit.findViewById(R.id.buy_btn));
        Ui.awaitToast("购买成功！");
        Ui.await(commit::isFinishing);
        assertEquals(1, ShopStore.filter(ShopStore.orders, "member_id", id).size());
        assertEquals("110.000", lastOrder(id).get("amount"));
        assertEquals("390.000", advance(id));
    }

    @Test
    public void aCouponListThatFailsToLoadIsToldOf() {
        // Signs in without the order helper because the coupon list has to fail during the move to
        // the order screen.
        home = Ui.signIn("13600000002", "123456", IndexActivity.class);
        Ui.await(() -> DataUtils.sBatteryModelData != null);
        ChangeBatteryDetailActivity detail = Ui.start(ChangeBatteryDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChangeBatteryDetailActivity.class).putExtra("merchant_id", "101").putExtra("merchant_code", "M10003"));
        Ui.await(() -> !Ui.text(detail, R.id.merchant_name).isEmpty());
        Ui.offline("b2c.member.get_coupon_list", () -> {
            Ui.click(detail, R.id.change_commit);
            Ui.next(ChangeBatteryDetailCommitActivityAfter.class);
            Ui.awaitToast("请检查网络链接");
        });
    }

    @Test
    public void bookAndPayWithTheFirstCouponFromTheBalance() {
        ChangeBatteryDetailCommitActivityAfter commit = order("13800000001");
        // Member 1's seeded coupon is chosen first, taking 10 off the 120 swap price.
        assertEquals("A1B2C3D4E5", Ui.text(commit, R.id.tvCoupon));
        assertEquals("实付款：￥110.0 璞物币", Ui.text(commit, R.id.tvTotal));

        Ui.click(commit, R.id.buy_btn);
        Ui.awaitToast("购买成功！");
        Map<String, Object> order = lastOrder("1");
        assertEquals("110.000", order.get("amount"));
        assertEquals("1", order.get("pay_status"));
        // The booking is found through the new order's id; it keeps the store code and the time
        // the order screen showed.
        Map<String, Object> booking = ShopStore.find(ShopStore.bespeaks, "order_id", (String) order.get("order_id"));
        assertEquals("M10003", booking.get("member_code"));
        assertEquals(Ui.text(commit, R.id.tvTime), booking.get("create_time"));
        assertEquals("1", ShopStore.find(ShopStore.memberCoupons, "memc_code", "A1B2C3D4E5").get("used"));
        assertEquals("390.000", advance("1"));

        // the order is listed first in my orders
        ListView list = Ui.pullList(Ui.fromMine(home, R.id.user_order, OrderActivity.class), R.id.order_listView);
        // Waits for more than one row before reading the first, which has to be the new order.
        Ui.await(() -> list.getCount() > 1);
        assertEquals("订单号: " + order.get("order_id"), Ui.rows(list, R.id.tvOrderNumber).get(0));
        // The order list shows the amount with two decimals, unlike the three the store keeps.
        assertEquals("￥110.00", Ui.rows(list, R.id.tvPrice).get(0));
    }

    @Test
    public void withoutACouponTheFullPriceIsPaid() {
        ChangeBatteryDetailCommitActivityAfter commit = order("13600000002");
        assertEquals("没有优惠券", Ui.text(commit, R.id.tvCoupon));
        // With no coupon the full 120 is charged; member 62 starts at 300, so 300 − 120 = 180 is
        // left.
        assertEquals("实付款：￥120.00 璞物币", Ui.text(commit, R.id.tvTotal));

        Ui.click(commit, R.id.buy_btn);
        Ui.awaitToast("购买成功！");
        assertEquals("120.000", lastOrder("62").get("amount"));
        // An order without a coupon stores an empty coupon field.
        assertEquals("", lastOrder("62").get("coupon"));
        assertEquals("180.000", advance("62"));
        // the mine tab shows the balance left
        Ui.await(commit::isFinishing);
        Ui.click(home, R.id.tab_mine);
        assertEquals("星贝币:180.00", Ui.text(home, R.id.money));
    }

    @Test
    public void aPickedCouponRepricesAndTooLittleBalanceOpensRecharge() {
        ChangeBatteryDetailCommitActivityAfter commit = order("13600000001");
        // Member 61's first coupon is selected when the screen opens.
        assertEquals("C61A000001", Ui.text(commit, R.id.tvCoupon));

        Ui.click(commit, R.id.rlCoupon);
        CouponActivity coupons = Ui.next(CouponActivity.class);
        ListView list = Ui.pullList(coupons, R.id.pullList);
        // Waits for more than two rows so that row 1 exists before it is read and clicked.
        Ui.await(() -> list.getCount() > 2);
        assertEquals("换电九折券", Ui.rows(list, R.id.tvName).get(1));
        Ui.clickRow(list, 1);
        Ui.returnResult(commit, coupons);
        assertEquals("C61B000002", Ui.text(commit, R.id.tvCoupon));
        // The second coupon gives 90 percent of 120, i.e. 108.0, which is more than member 61's
        // balance of 50.
        assertEquals("实付款：￥108.0 璞物币", Ui.text(commit, R.id.tvTotal));

        // The order count is taken before buy to prove that the refused purchase adds no order.
        int orders = ShopStore.orders.size();
        Ui.click(commit, R.id.buy_btn);
        Ui.awaitToast("您当前余额不足,请充值");
        Ui.next(RechargeActivity.class);
        assertEquals(orders, ShopStore.orders.size());
        assertEquals("50.000", advance("61"));
        // A purchase refused for lack of balance leaves no cart entry for the member.
        assertNull(ShopStore.find(ShopStore.carts, "member_id", "61"));
    }
}
