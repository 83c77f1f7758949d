/*
 * Tests the coupon, overdue coupon, exchange and invite screens against riders seeded in the stub
 * store. The refreshOffline helper pulls a loaded list while the server cannot answer one method,
 * expects a network toast, then pulls again and expects the same names as before. The invite test
 * reads member 1's invite code and checks the SMS intent. It then has member 61 redeem a wrong
 * code, the right code, and the right code again. A new rider without a bound car is refused on
 * the invite, share and exchange paths.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /** Rider 13600000001 holds two usable coupons, an expired one and a used one. */
    @Test
    public void couponsAndOverdueCoupons() {
        CouponActivity coupons = Ui.fromMine("13600000001", R.id.rlCoupon, CouponActivity.class);
        ListView list = Ui.pullList(coupons, R.id.pullList);
        // Waits for more than two rows so that the first two names can be compared as a pair.
        Ui.await(() -> list.getCount() > 2);
        assertEquals(Arrays.asList("新车绑定立减10元", "换电九折券"), Ui.rows(list, R.id.tvName).subList(0, 2));
        assertEquals("换电服务", Ui.rows(list, R.id.tvFrom).get(0));

        Ui.click(coupons, R.id.tvOverdueCoupon);
        ListView overdue = Ui.pullList(Ui.next(OverdueCouponActivity.class), R.id.pullList);
        // The overdue list holds the expired and the used coupon, two rows in all.
        Ui.await(() -> overdue.getCount() > 1);
        assertEquals(Arrays.asList("好友分享券", "换电九折券"), Ui.rows(overdue, R.id.tvName));
    }

    /** Requests that fail are told of; the next pull shows the coupons again. */
    @Test
    public void failedRefreshesAndRedeemsAreToldOf() {
        CouponActivity coupons = Ui.fromMine("13600000001", R.id.rlCoupon, CouponActivity.class);
        refreshOffline(coupons, "b2c.member.get_coupon_list");
        Ui.click(coupons, R.id.tvOverdueCoupon);
        OverdueCouponActivity overdue = Ui.next(OverdueCouponActivity.class);
        refreshOffline(overdue, "b2c.member.get_history_coupon_list");

        Ui.click(overdue, R.id.tvExchange);
        ExchangeActivity exchange = Ui.next(ExchangeActivity.class);
        Ui.type(exchange, R.id.edtCode, "ABCD1234");
        // Clears toasts left by the earlier refreshes so that they cannot satisfy the exchange's
        // wait.
        ShadowToast.reset();
        Ui.offline("b2c.member.exchange_share_coupon", () -> {
            Ui.click(exchange, R.id.btnCommit);
            Ui.awaitToast("请检查网络链接");
        });
    }

    /** Pulls the loaded list down while the server can't answer the method, then again once it can. */
    private static void refreshOffline(Activity screen, String method) {
        PullToRefreshListView pull = screen.findViewById(R.id.pullList);
        ListView list = pull.getRefreshableView();
        Ui.await(() -> !Ui.rows(list, R.id.tvName).isEmpty());
        // Remembers the names shown before the failed pull, to compare them with the list after a
        // later pull that succeeds.
        List<String> shown = Ui.rows(list, R.id.tvName);
        Ui.offline(method, () -> {
            // Reset inside the offline block, just before the pull, so that only this refresh's
            // toast counts.
            ShadowToast.reset();
            // Drags the list down by 300 to start a refresh.
            Ui.drag(pull, 300);
            Ui.awaitToast("请检查网络链接");
        });
        Ui.drag(pull, 300);
        // After the server answers again, a second pull has to show exactly the names shown
        // before.
        Ui.await(() -> Ui.rows(list, R.id.tvName).equals(shown));
    }

    /** Rider 13800000001 invites; rider 13600000001 redeems the code once. */
    @Test
    public void anInviteCodeIsSentAndRedeemedOnce() {
        InviteActivity invite = Ui.fromMine("13800000001", R.id.rlInvite, InviteActivity.class);
        Ui.await(() -> !Ui.text(invite, R.id.tvInviteCode).isEmpty());
        String code = Ui.text(invite, R.id.tvInviteCode);
        Ui.click(invite, R.id.FlShortMsg);
        // The SMS button starts an activity, and its intent is taken from the application's list
        // of started activities.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The message body has to carry the code read from the screen.
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        ExchangeActivity exchange = Ui.fromMine("13600000001", R.id.rlExchange, ExchangeActivity.class);
        Ui.type(exchange, R.id.edtCode, "WRONG1");
        Ui.click(exchange, R.id.btnCommit);
        // A wrong code gets a refusal dialog and no coupon.
        Ui.await(() -> "兑换码无效".equals(Ui.dialogMessage()));

        Ui.type(exchange, R.id.edtCode, code);
        Ui.click(exchange, R.id.btnCommit);
        Ui.await(() -> "兑换成功，获得好友分享券".equals(Ui.dialogMessage()));
        // The gift coupon is found by referrer 1, the inviting member, and is given to member 61,
        // who redeemed the code.
        Map<String, Object> gift = ShopStore.find(ShopStore.memberCoupons, "referrer", "1");
        assertEquals("61", gift.get("member_id"));

        // The code is still in the field, so this repeats the redemption; the count of 1 below
        // shows that it gives nothing.
        Ui.click(exchange, R.id.btnCommit);
        Ui.await(() -> "您已兑换过该邀请码".equals(Ui.dialogMessage()));
        assertEquals(1, ShopStore.filter(ShopStore.memberCoupons, "referrer", "1").size());
    }

    @Test
    public void invitingAndRedeemingNeedABoundCar() {
        InviteActivity invite = Ui.fromMine(Ui.newRider(), R.id.rlInvite, InviteActivity.class);
        // For a rider without a car, the dialog shows as soon as the invite screen opens.
        assertEquals("您还没有绑定电动车,不能使用优惠券兑换功能", Ui.dialogMessage());
        Ui.click(invite, R.id.tvShare);
        assertEquals("分享失败,请稍后再试", Ui.dialogMessage());

        // The exchange screen is started directly and refuses at commit with the same message.
        ExchangeActivity exchange = Ui.start(ExchangeActivity.class);
        Ui.type(exchange, R.id.edtCode, "ABCD1234");
        Ui.click(exchange, R.id.btnCommit);
        assertEquals("您还没有绑定电动车,不能使用优惠券兑换功能", Ui.dialogMessage());
    }
}
