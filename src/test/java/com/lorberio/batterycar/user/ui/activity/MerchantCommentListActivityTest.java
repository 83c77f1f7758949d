/*
 * Checks the store review list opened from the first store on the map. It loads ten reviews a
 * page, newest first. Pulling up at the bottom loads the older reviews until all of the store's
 * reviews are shown, and pulling down at the top reloads the first page only. Failed loads are
 * tested at the first load, at a pull-up and during a reload with scrolling, and each leaves the
 * list usable without skipping a page.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MerchantCommentListActivityTest {

    @Test
    public void reviewsShowNewestFirstAPageAtATime() {
        ChangeBatteryDetailActivity detail = ChangeBatteryDetailActivityTest.openFromTheMap(0);
        Ui.click(detail, R.id.go_comment);
        MerchantCommentListActivity reviews = Ui.next(MerchantCommentListActivity.class);
        PullToRefreshListView pull = reviews.findViewById(R.id.comment_list_view);
        ListView list = pull.getRefreshableView();
        // The stub keeps a store's reviews in the order they were added, so the last entry is the
        // newest and the first is the oldest.
        List<Map<String, Object>> all = ShopStore.filter(ShopStore.comments, "member_code", "M10003");
        String newest = ShopStore.str(all.get(all.size() - 1), "comment");
        // A first page holds ten rows, so this wait also shows the first page has finished
        // loading.
        Ui.await(() -> Ui.rows(list, R.id.comment_content).size() == 10);
        assertEquals(newest, Ui.rows(list, R.id.comment_content).get(0));
        assertEquals("小明", Ui.rows(list, R.id.user_name).get(0));

        // The pull-up only starts once the last row is visible, hence the scroll and the wait
        // before dragging.
        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // A negative drag pulls up, which asks for the next page.
        Ui.drag(pull, -300);
        Ui.await(() -> !pull.isRefreshing());
        List<String> rows = Ui.rows(list, R.id.comment_content);
        // Every review of the store is now listed, with the oldest one last.
        assertEquals(all.size(), rows.size());
        assertEquals(ShopStore.str(all.get(0), "comment"), rows.get(rows.size() - 1));

        Ui.await(() -> {
            // Scrolls up half a screen per check until the first row is fully in view, since the
            // pull-down only starts at the very top.
            list.scrollListBy(-list.getHeight() / 2);
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0;
        });
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing());
        // A pull-down reloads from the first page and replaces the list, leaving ten rows and not
        // the full set.
        assertEquals(10, Ui.rows(list, R.id.comment_content).size());
    }

    @Test
    public void failedLoadsLeaveTheReviewsWorkingAndSkipNoPage() {
        Ui.click(ChangeBatteryDetailActivityTest.openFromTheMap(0), R.id.go_comment);
        MerchantCommentListActivity[] reviews = new MerchantCommentListActivity[1];
        // The first load fails until the block ends, so the screen opens with an empty list.
        Ui.offlineUntilTold("mobileapp.comment.get_cat_comments", () -> reviews[0] = Ui.next(MerchantCommentListActivity.class));
        PullToRefreshListView pull = reviews[0].findViewById(R.id.comment_list_view);
        ListView list = pull.getRefreshableView();
        int all = ShopStore.filter(ShopStore.comments, "member_code", "M10003").size();
        Ui.drag(pull, 300);
        // The pull-down after the failure loads the first page normally.
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.comment_content).size() == 10);

        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // This pull-up fails, and the page it asked for must not count as loaded.
        Ui.offlineUntilTold("mobileapp.comment.get_cat_comments", () -> Ui.drag(pull, -300));
        Ui.drag(pull, -300);
        // A full count after the retry shows the failed page was asked for again rather than
        // skipped.
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.comment_content).size() == all);

        list.setSelection(0);
        Ui.await(() -> list.getFirstVisiblePosition() <= 1);
        // A reload fails while the user also drags upward, and the pull-down after it must still
        // yield exactly the first page.
        Ui.offlineUntilTold("mobileapp.comment.get_cat_comments", () -> {
            Ui.drag(pull, 300);
            Ui.drag(pull, -250);// the user scrolls while it reloads
        });
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(list, R.id.comment_content).size() == 10);
    }
}
