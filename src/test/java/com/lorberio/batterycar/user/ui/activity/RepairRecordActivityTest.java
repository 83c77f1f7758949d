/*
 * Covers the repair-record list, opened from the mine page after
 * RepairDetailsActivityTest.bookRepair has booked one repair with a given problem text. Tests
 * cancel then delete a waiting booking, load after the session ran out, finish and review an
 * accepted repair, delete a refused booking through a recycled row, and page through eleven
 * bookings while the list call fails and comes back. repairList waits for the single booking to
 * show; another copies a booking in the store under a new repair_id and status.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepairRecordActivityTest {

    /** The list of my repairs, once it shows the rider's one repair. */
    private static ListView repairList(RepairRecordActivity mine) {
        ListView list = Ui.pullList(mine, R.id.repair_listView);
        // Callers rely on the rider having only the booking bookRepair made, so exactly one
        // repair_id row means the list has loaded.
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 1);
        return list;
    }

    /** Adds a booking of the rider like the repair, in this status. */
    private static void another(Map<String, Object> repair, String status) {
        synchronized (ShopStore.class) {
            // The copy keeps every other field of the booking, so it belongs to the same rider;
            // only repair_id and status differ.
            Map<String, Object> copy = new LinkedHashMap<>(repair);
            copy.put("repair_id", ShopStore.nextId(ShopStore.repairs, "repair_id"));
            copy.put("status", status);
            ShopStore.repairs.add(copy);
        }
    }

    @Test
    public void aRepairNotYetAcceptedIsCancelledThenDeleted() {
        IndexActivity home = RepairDetailsActivityTest.bookRepair("后轮漏气");
        ListView list = repairList(Ui.fromMine(home, R.id.repair_record, RepairRecordActivity.class));
        // The problem text shows after 问题描述:, and a new booking is 商户未确认.
        assertEquals(Collections.singletonList("问题描述:后轮漏气"), Ui.rows(list, R.id.repair_content));
        assertEquals(Collections.singletonList("商户未确认"), Ui.rows(list, R.id.repair_status));

        // The first click on cancel_btn cancels the booking and changes its status text to 用户取消维修.
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.awaitToast("已取消维修");
        assertEquals(Collections.singletonList("用户取消维修"), Ui.rows(list, R.id.repair_status));
        // A second click on the same button deletes it from the list and from the store.
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.awaitToast("删除成功");
        assertTrue(Ui.rows(list, R.id.repair_id).isEmpty());
        assertTrue(RepairDetailsActivityTest.repairs().isEmpty());
    }

    @Test
    public void repairsAfterTheSessionRanOutShowOnceSignedInAgain() {
        IndexActivity home = RepairDetailsActivityTest.bookRepair("刹车失灵");
        synchronized (ShopStore.class) {
            // Setting expires to 0 runs out the rider's current session; the list must still show
            // the booking.
            ShopStore.tokens.get(UserInfoConfig.getUSER_TOKEN()).expires = 0;
        }
        repairList(Ui.fromMine(home, R.id.repair_record, RepairRecordActivity.class));
    }

    @Test
    public void anAcceptedRepairIsFinishedThenReviewed() {
        IndexActivity home = RepairDetailsActivityTest.bookRepair("电机不转");
        Map<String, Object> repair = RepairDetailsActivityTest.repairs().get(0);
        synchronized (ShopStore.class) {
            repair.put("status", "4"); // the store accepts it (the store's side)
        }
        RepairRecordActivity mine = Ui.fromMine(home, R.id.repair_record, RepairRecordActivity.class);
        ListView list = repairList(mine);
        // Status 4 puts 完成 on cancel_btn; clicking it sets the status to 1 and brings 评论 onto
        // operation_btn.
        assertEquals(Collections.singletonList("完成"), Ui.rows(list, R.id.cancel_btn));
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.awaitToast("维修已完成");
        assertEquals("1", repair.get("status"));
        assertEquals(Collections.singletonList("评论"), Ui.rows(list, R.id.operation_btn));

        Ui.row(list, 0).findViewById(R.id.operation_btn).performClick();
        CommentActivity comment = Ui.next(CommentActivity.class);
        // The comment screen names the repair by its repair_id after 维修编号:.
        assertEquals("维修编号:" + repair.get("repair_id"), Ui.text(comment, R.id.code));
        Ui.type(comment, R.id.comment_content, "修得又快又好");
        Ui.click(comment, R.id.submit_btn);
        Ui.awaitToast("评论成功");
        // Handing the comment screen's result back must hide the review button and mark the repair
        // commented.
        Ui.returnResult(mine, comment);
        assertEquals(View.GONE, Ui.row(list, 0).findViewById(R.id.operation_btn).getVisibility());
        assertEquals(true, repair.get("comment_status"));
    }

    @Test
    public void aRefusedRepairIsDeletedAndItsReusedRowOffersNoReview() {
        IndexActivity home = RepairDetailsActivityTest.bookRepair("车灯不亮");
        Map<String, Object> done = RepairDetailsActivityTest.repairs().get(0);
        synchronized (ShopStore.class) {
            done.put("status", "1"); // repaired, not yet reviewed
        }
        // Status 3 is a booking the store refused.
        another(done, "3"); // a second booking, which the store refuses
        ListView list = Ui.pullList(Ui.fromMine(home, R.id.repair_record, RepairRecordActivity.class), R.id.repair_listView);
        // The refused copy lists first as 商户拒绝, the finished repair second as 已完成.
        Ui.await(() -> Ui.rows(list, R.id.repair_status).equals(Arrays.asList("商户拒绝", "已完成")));

        // the list reuses the row of the finished repair for the refused one
        View reused = list.getAdapter().getView(list.getHeaderViewsCount(), Ui.row(list, 1), list);
        assertEquals(View.GONE, reused.findViewById(R.id.operation_btn).getVisibility());
        // cancel_btn on the refused booking deletes it, leaving only the finished repair on screen
        // and in the store.
        reused.findViewById(R.id.cancel_btn).performClick();
        Ui.awaitToast("删除成功");
        assertEquals(Collections.singletonList("已完成"), Ui.rows(list, R.id.repair_status));
        assertEquals(Collections.singletonList(done), RepairDetailsActivityTest.repairs());
    }

    @Test
    public void aFailedLoadIsRetriedByPullingAndAFailedNextPageIsAskedAgain() {
        IndexActivity home = RepairDetailsActivityTest.bookRepair("链条掉了");
        for (int i = 0; i < 10; i++) {
            another(RepairDetailsActivityTest.repairs().get(0), "0"); // eleven bookings: two pages
        }
        RepairRecordActivity[] mine = new RepairRecordActivity[1];
        // With the list call cut off, the first load fails and shows the network toast.
        Ui.offline("mobileapp.repair.get_my_repair", () -> {
            mine[0] = Ui.fromMine(home, R.id.repair_record, RepairRecordActivity.class);
            Ui.awaitToast("请检查网络连接");
        });
        PullToRefreshListView pull = mine[0].findViewById(R.id.repair_listView);
        ListView list = pull.getRefreshableView();
        // A pull down loads page 1, which holds ten of the eleven bookings.
        Ui.drag(pull, 200);
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 10);

        // The next page is only asked for once the last row is in view.
        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1); // scrolled to the end
        // With the call cut off again, a pull up starts a load that ends with no new rows.
        Ui.offline("mobileapp.repair.get_my_repair", () -> {
            Ui.drag(pull, -200);
            assertTrue(pull.isRefreshing());
            Ui.await(() -> !pull.isRefreshing());
        });
        // The same pull up must ask for page 2 again, so the failed page was not counted as loaded
        // and the eleventh booking arrives.
        Ui.drag(pull, -200);
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 11);
    }
}
