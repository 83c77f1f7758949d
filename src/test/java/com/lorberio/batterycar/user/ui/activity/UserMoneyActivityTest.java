/*
 * Robolectric tests open the wallet from the mine page and check its balance, its history list,
 * its pulls and its recharge button against the ShopStore stub server. Seeded rider 13600000001
 * has four history entries. A fresh rider from Ui.newRider has none and only gets a balance
 * written straight into ShopStore. A failed history load is simulated by cutting
 * b2c.member.get_balance_list with Ui.offline.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserMoneyActivityTest {

    /** Rider 13600000001: balance 50 after a recharge of 428 and three order payments. */
    @Test
    public void walletShowsTheBalanceAndItsHistoryAndOpensRecharge() {
        UserMoneyActivity wallet = Ui.fromMine("13600000001", R.id.user_monery, UserMoneyActivity.class);
        PullToRefreshListView pull = wallet.findViewById(R.id.xlvMoneyDetailList);
        ListView list = pull.getRefreshableView();
        // More than one row is the test's sign that the history has arrived.
        Ui.await(() -> list.getCount() > 1);
        assertEquals("50.00", Ui.text(wallet, R.id.tvTotalMoney));
        // The entries reconcile with the balance: 428 − 150 − 120 − 108 = 50. They are listed
        // newest first, so the recharge comes last.
        assertEquals(Arrays.asList("-108.00", "-120.00", "-150.00", "+428.00"), Ui.rows(list, R.id.tvCount));
        assertEquals(Arrays.asList("订单支付", "订单支付", "订单支付", "账户充值"), Ui.rows(list, R.id.tvTitle));

        // a pull up at the end of the list asks for page 2, which is empty: the list stays as it is
        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Ui.drag(pull, -200);
        // Checking isRefreshing straight after the drag proves the pull was taken as a page-2
        // request before its empty answer came back.
        assertTrue(pull.isRefreshing());
        Ui.await(() -> !pull.isRefreshing());
        assertEquals(4, Ui.rows(list, R.id.tvCount).size());

        Ui.click(wallet, R.id.recharge_btn);
        Ui.next(RechargeActivity.class);
    }

    @Test
    public void walletWithoutEntriesShowsTheBalance() {
        String phone = Ui.newRider();
        synchronized (ShopStore.class) {
            // The advance is stored with three decimals, "300.000", and must be shown with two,
            // "300.00".
            ShopStore.find(ShopStore.members, "uname", phone).put("advance", "300.000");
        }
        UserMoneyActivity wallet = Ui.fromMine(phone, R.id.user_monery, UserMoneyActivity.class);
        // The balance text starts empty until its request returns, so non-empty means loaded.
        Ui.await(() -> !Ui.text(wallet, R.id.tvTotalMoney).isEmpty());
        assertEquals("300.00", Ui.text(wallet, R.id.tvTotalMoney));
        assertEquals(0, Ui.rows(Ui.pullList(wallet, R.id.xlvMoneyDetailList), R.id.tvCount).size());
    }

    @Test
    public void aFailedPullEndsWithANetworkHint() {
        UserMoneyActivity wallet = Ui.fromMine("13600000001", R.id.user_monery, UserMoneyActivity.class);
        PullToRefreshListView pull = wallet.findViewById(R.id.xlvMoneyDetailList);
        Ui.await(() -> pull.getRefreshableView().getCount() > 1);
        Ui.offline("b2c.member.get_balance_list", () -> {
            Ui.drag(pull, 300);
            Ui.awaitToast("请检查网络连接");
        });
        // After the failed pull the spinner must stop, and a later pull must bring the same 4 rows
        // with none lost or doubled.
        Ui.await(() -> !pull.isRefreshing());
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing());
        assertEquals(4, Ui.rows(pull.getRefreshableView(), R.id.tvCount).size());
    }
}
