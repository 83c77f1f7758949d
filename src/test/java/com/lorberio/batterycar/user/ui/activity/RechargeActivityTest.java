/*
 * Checks the recharge screen of rider 13600000001 with each pay app, Alipay, UnionPay and WeChat,
 * and that the wallet reloads after a credited recharge. Each pay test types an amount, picks an
 * app and presses next, then checks the newest payment the stub store holds for member 61: the
 * app, the amount to three decimals and the ready status. assertNothingCredited then compares the
 * balance and the balance log count with their seeded values.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.wxapi.WXPayEntryActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pay apps' stand-ins never pay: a recharge opens a payment that stays unpaid, and the balance
 * of rider 13600000001 (50) and its history stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /** Enters the amount, picks the pay app and goes on. */
    private static void pay(RechargeActivity recharge, String amount, int payApp) {
        Ui.type(recharge, R.id.money, amount);
        Ui.click(recharge, payApp);
        Ui.click(recharge, R.id.next_btn);
    }

    /** The member's newest payment. */
    private static Map<String, Object> lastPayment() {
        // Payments are filtered to member 61, the member whose seeded balance the asserts below
        // read.
        List<Map<String, Object>> payments = ShopStore.filter(ShopStore.payments, "member_id", "61");
        // The newest payment is the last in list order; null when the member has none.
        return payments.isEmpty() ? null : payments.get(payments.size() - 1);
    }

    private static void assertNothingCredited() {
        // The seeded advance of 50.000 and four balance log entries must be unchanged after any of
        // these recharges.
        assertEquals("50.000", ShopStore.str(ShopStore.find(ShopStore.members, "member_id", "61"), "advance"));
        assertEquals(4, ShopStore.filter(ShopStore.balanceLogs, "member_id", "61").size());
    }

    @Test
    public void anUnpaidAlipayRechargeShowsFailureAndCreditsNothing() {
        RechargeActivity recharge = Ui.fromMine("13600000001", R.id.money_add, RechargeActivity.class);
        pay(recharge, "100", R.id.llAlipay);
        Ui.awaitToast("支付失败");
        assertEquals("malipay", lastPayment().get("pay_app_id"));
        // An amount typed as 100 is stored as 100.000.
        assertEquals("100.000", lastPayment().get("money"));
        assertEquals("ready", lastPayment().get("status"));
        assertNothingCredited();
    }

    @Test
    public void aCancelledUnionPayRechargeIsReportedAndCreditsNothing() {
        RechargeActivity recharge = Ui.fromMine("13600000001", R.id.money_add, RechargeActivity.class);
        pay(recharge, "20.5", R.id.llYinLianpay);
        PayActivity plugin = Ui.next(PayActivity.class);
        // The UnionPay plugin is opened with tn set to the new payment's payment_id.
        assertEquals(lastPayment().get("payment_id"), plugin.getIntent().getStringExtra("tn"));
        // Returning the plugin without a payment brings up a dialog saying 用户取消了支付.
        Ui.returnResult(recharge, plugin);
        assertEquals("用户取消了支付", Ui.dialogMessage());
        // 20.5 is stored as 20.500.
        assertEquals("20.500", lastPayment().get("money"));
        assertEquals("ready", lastPayment().get("status"));
        assertNothingCredited();
    }

    @Test
    public void aZeroAmountIsRefusedAndACancelledWeChatRechargeIsReported() {
        RechargeActivity recharge = Ui.fromMine("13600000001", R.id.money_add, RechargeActivity.class);
        Map<String, Object> before = lastPayment();
        pay(recharge, "0", R.id.llWechatpay);
        // A zero amount is refused with a toast, and no payment is added, so the newest payment
        // equals the one from before, null included.
        assertEquals("充值金额不能为0...", ShadowToast.getTextOfLatestToast());
        assertEquals(before, lastPayment());

        pay(recharge, "30", R.id.llWechatpay);
        // The WeChat answer screen reports the cancel with a toast and finishes itself.
        WXPayEntryActivity answer = Ui.next(WXPayEntryActivity.class);
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        assertEquals("wxpay", lastPayment().get("pay_app_id"));
        assertEquals("ready", lastPayment().get("status"));
        assertNothingCredited();
    }

    @Test
    public void theWalletReloadsOnceWhenARechargeIsDone() {
        UserMoneyActivity wallet = Ui.fromMine("13600000001", R.id.user_monery, UserMoneyActivity.class);
        ListView list = Ui.pullList(wallet, R.id.xlvMoneyDetailList);
        // The wallet's first load must be in before the recharge screen is opened.
        Ui.await(() -> list.getCount() > 1);
        Ui.click(wallet, R.id.recharge_btn);
        RechargeActivity recharge = Ui.next(RechargeActivity.class);
        // what the recharge screen does once a payment is credited
        recharge.setResult(2);
        // Finishing with result code 2 and handing that result to the wallet triggers its reload.
        recharge.finish();
        Ui.returnResult(wallet, recharge);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Still four rows afterwards, so the reload replaced the entries instead of adding them a
        // second time.
        assertEquals(4, Ui.rows(list, R.id.tvCount).size());
    }
}
