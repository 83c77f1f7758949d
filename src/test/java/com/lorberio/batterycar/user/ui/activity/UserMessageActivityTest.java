/*
 * Robolectric tests drive the member message list against the ShopStore stub server, opening it
 * from either the rider's mine page or the merchant's store home. Each test first waits with
 * Ui.await for the rows to load, because loading is asynchronous. It then clicks rows, drags the
 * pull view up to load more or down to reload, or cuts one server method with Ui.offline. Finally
 * it checks row titles, the text colour of read rows, toasts and the ShopStore messages table.
 * ShopStore is static state shared with the server thread, so every change to it is made under its
 * class lock and restored afterwards.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {

    /** The member's message list, opened from the rider's mine page. */
    private static PullToRefreshListView openFromMinePage(String phone) {
        // Returns the pull view itself rather than its inner list, so the paging tests can drag it
        // and ask isRefreshing.
        return Ui.fromMine(phone, R.id.message_btn, UserMessageActivity.class).findViewById(R.id.message_list_view);
    }

    /** The member's message list, opened from the merchant's store home. */
    private static ListView openFromStoreHome(String phone) {
        Ui.click(Ui.signIn(phone, "123456", StoreHomeActivity.class), R.id.message_btn);
        // Returns only the plain ListView, so the merchant tests read and click rows but never
        // drag.
        return Ui.pullList(Ui.next(UserMessageActivity.class), R.id.message_list_view);
    }

    @Test
    public void riderOpensAMessageAndItShowsRead() {
        ListView list = openFromMinePage("13800000001").getRefreshableView();
        // Asserting before the load lands would see an empty list, so the test waits for exactly
        // the two seeded messages.
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 2);
        assertEquals(Arrays.asList("标题:优惠券到账", "标题:欢迎使用"), Ui.rows(list, R.id.title));

        // Row 0 is the newest message, "优惠券到账", which is comment_id 2 in the store.
        Ui.clickRow(list, 0);
        int gray = list.getResources().getColor(R.color.gray_text);
        // A read message is shown by its comment text turning gray_text. The colour only changes
        // after the server answers, hence the wait.
        Ui.await(() -> ((TextView) Ui.row(list, 0).findViewById(R.id.comment)).getCurrentTextColor() == gray);
        // Only the clicked message flips to read on the server: comment 2 becomes "true" and
        // comment 1 stays "false".
        assertEquals("true", ShopStore.str(ShopStore.find(ShopStore.messages, "comment_id", "2"), "mem_read_status"));
        assertEquals("false", ShopStore.str(ShopStore.find(ShopStore.messages, "comment_id", "1"), "mem_read_status"));
    }

    @Test
    public void merchantsMessageTheServerNoLongerHasIsNotShownRead() {
        ListView list = openFromStoreHome("13900000001");
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 1);
        assertEquals("标题:商户审核通过", Ui.rows(list, R.id.title).get(0));
        Map<String, Object> message = ShopStore.find(ShopStore.messages, "comment_id", "3");
        // The lock keeps the stub server thread from reading the list while it is being changed.
        synchronized (ShopStore.class) {
            ShopStore.messages.remove(message);// withdrawn on the server meanwhile
        }
        // The finally block puts comment 3 back so later tests that share the seed still find it.
        try {
            Ui.clickRow(list, 0);
            // The server no longer knows comment 3, so the read is refused with 修改失败 and the row
            // must keep its unread colour.
            Ui.awaitToast("修改失败");
            int gray = list.getResources().getColor(R.color.gray_text);
            assertNotEquals(gray, ((TextView) Ui.row(list, 0).findViewById(R.id.comment)).getCurrentTextColor());
        } finally {
            synchronized (ShopStore.class) {
                ShopStore.messages.add(message);
            }
        }
    }

    @Test
    public void aReadThatFailsIsTold() {
        ListView list = openFromStoreHome("13900000001");
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 1);
        // Only b2c.member.view_msg is cut, so the already-loaded list stays while the click fails
        // with a network toast.
        Ui.offline("b2c.member.view_msg", () -> {
            Ui.clickRow(list, 0);
            Ui.awaitToast("请检查网络链接");
        });
    }

    @Test
    public void aMemberWithoutMessagesSeesAnEmptyList() {
        ListView list = openFromStoreHome("13900000002");
        // An adapter means the load has finished, so zero rows then means an empty answer rather
        // than one still pending.
        Ui.await(() -> list.getAdapter() != null);
        assertEquals(0, Ui.rows(list, R.id.title).size());
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownReloadsTheFirst() {
        PullToRefreshListView pull = openFromMinePage("13800000002");
        ListView list = pull.getRefreshableView();
        // The first page holds 10 rows. Rider 13800000002 has 11 messages, numbered 活动通知11
        // (newest) down to 活动通知1.
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 10);

        // A pull up only starts a load at the last row, so the test scrolls there and waits until
        // that row is actually visible.
        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // A negative drag pulls up and appends the next page, which here is one row, bringing the
        // count to 11 with 活动通知1 at index 10.
        Ui.drag(pull, -300);
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.title).size() == 11);
        assertEquals("标题:活动通知1", Ui.rows(list, R.id.title).get(10));

        list.setSelection(0);
        Ui.await(() -> list.getFirstVisiblePosition() <= 1);
        Ui.drag(pull, 300);
        // A pull down reloads page 1 in place of the list, so the count drops back from 11 to 10,
        // with 活动通知11 first.
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.title).size() == 10);
        assertEquals("标题:活动通知11", Ui.rows(list, R.id.title).get(0));
    }

    @Test
    public void failedLoadsLeaveTheListWorkingAndSkipNoPage() {
        // A one-element array lets the lambda hand the opened view out.
        PullToRefreshListView[] pull = new PullToRefreshListView[1];
        Ui.offline("b2c.member.get_member_msg", () -> {
            pull[0] = openFromMinePage("13800000002");
            Ui.awaitToast("请检查网络链接");
        });
        ListView list = pull[0].getRefreshableView();
        // After the first load failed offline, a pull down must still work and bring the 10
        // first-page rows.
        Ui.drag(pull[0], 300);
        Ui.await(() -> !pull[0].isRefreshing() && Ui.rows(list, R.id.title).size() == 10);

        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // This page-2 load fails. The next successful pull up must still bring page 2, so the 11th
        // row is 活动通知1, showing no page was skipped.
        Ui.offline("b2c.member.get_member_msg", () -> {
            Ui.drag(pull[0], -300);
            Ui.await(() -> !pull[0].isRefreshing());
        });
        Ui.drag(pull[0], -300);
        Ui.await(() -> !pull[0].isRefreshing() && Ui.rows(list, R.id.title).size() == 11);
        assertEquals("标题:活动通知1", Ui.rows(list, R.id.title).get(10));

        list.setSelection(0);
        Ui.await(() -> list.getFirstVisiblePosition() <= 1);
        Ui.offline("b2c.member.get_member_msg", () -> {
            Ui.drag(pull[0], 300);
            // Dragging up while the failing reload runs must neither append rows nor leave the
            // view stuck refreshing.
            Ui.drag(pull[0], -250);// the rider scrolls while it reloads
            Ui.await(() -> !pull[0].isRefreshing());
        });
        Ui.drag(pull[0], 300);
        // Back online, the reload yields exactly the 10 first-page rows, with nothing left over
        // from the pulls made while offline.
        Ui.await(() -> !pull[0].isRefreshing() && Ui.rows(list, R.id.title).size() == 10);
    }
}
