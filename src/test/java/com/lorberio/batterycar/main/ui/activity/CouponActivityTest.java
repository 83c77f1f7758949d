package com.lorberio.batterycar.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /** Signs in and taps an entry of the mine page. */
    private static IndexActivity minePage(String phone, int entry) {
        IndexActivity home = Ui.signIn(phone, "123456", IndexActivity.class);
        Ui.click(home, R.id.tab_mine);
        Ui.click(home, entry);
        return home;
    }

    private static ListView list(android.app.Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pullList)).getRefreshableView();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(me.drakeet.materialdialog.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Rider 13600000001 holds two usable coupons, an expired one and a used one. */
    @Test
    public void couponsAndOverdueCoupons() {
        minePage("13600000001", R.id.rlCoupon);
        CouponActivity coupons = Ui.next(CouponActivity.class);
        Ui.await(() -> list(coupons).getCount() > 2);
        assertEquals(Arrays.asList("新车绑定立减10元", "换电九折券"), Ui.rows(list(coupons), R.id.tvName).subList(0, 2));
        assertEquals("换电服务", Ui.rows(list(coupons), R.id.tvFrom).get(0));

        Ui.click(coupons, R.id.tvOverdueCoupon);
        OverdueCouponActivity overdue = Ui.next(OverdueCouponActivity.class);
        Ui.await(() -> list(overdue).getCount() > 1);
        assertEquals(Arrays.asList("好友分享券", "换电九折券"), Ui.rows(list(overdue), R.id.tvName));
    }

    /** Rider 13800000001 invites; rider 13600000001 redeems the code once. */
    @Test
    public void anInviteCodeIsSentAndRedeemedOnce() {
        minePage("13800000001", R.id.rlInvite);
        InviteActivity invite = Ui.next(InviteActivity.class);
        Ui.await(() -> !Ui.text(invite, R.id.tvInviteCode).isEmpty());
        String code = Ui.text(invite, R.id.tvInviteCode);
        Ui.click(invite, R.id.FlShortMsg);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(code));

        minePage("13600000001", R.id.rlExchange);
        ExchangeActivity exchange = Ui.next(ExchangeActivity.class);
        Ui.type(exchange, R.id.edtCode, "WRONG1");
        Ui.click(exchange, R.id.btnCommit);
        Ui.await(() -> "兑换码无效".equals(dialogMessage()));

        Ui.type(exchange, R.id.edtCode, code);
        Ui.click(exchange, R.id.btnCommit);
        Ui.await(() -> "兑换成功，获得好友分享券".equals(dialogMessage()));
        Map<String, Object> gift = ShopStore.find(ShopStore.memberCoupons, "referrer", "1");
        assertEquals("61", gift.get("member_id"));

        Ui.click(exchange, R.id.btnCommit);
        Ui.await(() -> "您已兑换过该邀请码".equals(dialogMessage()));
        assertEquals(1, ShopStore.filter(ShopStore.memberCoupons, "referrer", "1").size());
    }

    @Test
    public void invitingAndRedeemingNeedABoundCar() {
        minePage(Ui.newRider(), R.id.rlInvite);
        InviteActivity invite = Ui.next(InviteActivity.class);
        assertEquals("您还没有绑定电动车,不能使用优惠券兑换功能", dialogMessage());
        Ui.click(invite, R.id.tvShare);
        assertEquals("分享失败,请稍后再试", dialogMessage());

        ExchangeActivity exchange = Ui.start(ExchangeActivity.class);
        Ui.type(exchange, R.id.edtCode, "ABCD1234");
        Ui.click(exchange, R.id.btnCommit);
        assertEquals("您还没有绑定电动车,不能使用优惠券兑换功能", dialogMessage());
    }
}
