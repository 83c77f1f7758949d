package com.lorberio.batterycar.user.ui.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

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
        IndexActivity home = Ui.signIn(phone, "123456", IndexActivity.class);
        Ui.click(home, R.id.tab_mine);
        Ui.click(home, R.id.message_btn);
        return pullList(Ui.next(UserMessageActivity.class));
    }

    private static PullToRefreshListView pullList(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.message_list_view);
    }

    /** A drag of dy pixels over the list, as a finger makes it. */
    private static void drag(PullToRefreshListView view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    @Test
    public void riderOpensAMessageAndItShowsRead() {
        ListView list = openFromMinePage("13800000001").getRefreshableView();
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 2);
        assertEquals(Arrays.asList("标题:优惠券到账", "标题:欢迎使用"), Ui.rows(list, R.id.title));

        Ui.clickRow(list, 0);
        int gray = list.getResources().getColor(R.color.gray_text);
        Ui.await(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.comment)).getCurrentTextColor() == gray);
        assertEquals("true", ShopStore.str(ShopStore.find(ShopStore.messages, "comment_id", "2"), "mem_read_status"));
        assertEquals("false", ShopStore.str(ShopStore.find(ShopStore.messages, "comment_id", "1"), "mem_read_status"));
    }

    @Test
    public void merchantOpensMessagesFromTheStoreHome() {
        StoreHomeActivity store = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        Ui.click(store, R.id.message_btn);
        ListView list = pullList(Ui.next(UserMessageActivity.class)).getRefreshableView();
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 1);
        assertEquals("标题:商户审核通过", Ui.rows(list, R.id.title).get(0));
    }

    @Test
    public void aMessageTheServerNoLongerHasIsNotShownRead() {
        StoreHomeActivity store = Ui.signIn("13900000001", "123456", StoreHomeActivity.class);
        Ui.click(store, R.id.message_btn);
        ListView list = pullList(Ui.next(UserMessageActivity.class)).getRefreshableView();
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 1);
        Map<String, Object> message = ShopStore.find(ShopStore.messages, "comment_id", "3");
        synchronized (ShopStore.class) {
            ShopStore.messages.remove(message);// withdrawn on the server meanwhile
        }
        try {
            Ui.clickRow(list, 0);
            Ui.awaitToast("修改失败");
            int gray = list.getResources().getColor(R.color.gray_text);
            assertNotEquals(gray, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.comment)).getCurrentTextColor());
        } finally {
            synchronized (ShopStore.class) {
                ShopStore.messages.add(message);
            }
        }
    }

    @Test
    public void aMemberWithoutMessagesSeesAnEmptyList() {
        StoreHomeActivity store = Ui.signIn("13900000002", "123456", StoreHomeActivity.class);
        Ui.click(store, R.id.message_btn);
        ListView list = pullList(Ui.next(UserMessageActivity.class)).getRefreshableView();
        Ui.await(() -> list.getAdapter() != null);
        assertEquals(0, Ui.rows(list, R.id.title).size());
    }

    @Test
    public void pullingUpAddsTheNextPageAndPullingDownReloadsTheFirst() {
        PullToRefreshListView pull = openFromMinePage("13800000002");
        ListView list = pull.getRefreshableView();
        Ui.await(() -> Ui.rows(list, R.id.title).size() == 10);

        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        drag(pull, -300);
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.title).size() == 11);
        assertEquals("标题:活动通知1", Ui.rows(list, R.id.title).get(10));

        list.setSelection(0);
        Ui.await(() -> list.getFirstVisiblePosition() <= 1);
        drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.title).size() == 10);
        assertEquals("标题:活动通知11", Ui.rows(list, R.id.title).get(0));
    }
}
