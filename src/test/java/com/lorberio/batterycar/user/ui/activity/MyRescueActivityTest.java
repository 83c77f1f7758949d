/*
 * Covers the my-rescues list, opened from the mine page after RescueFragmentTest.requestRescue has
 * created one rescue for the rider. Tests walk that rescue through cancel and delete, and through
 * acceptance, confirmation and a review; they also check that a recycled row hides the review
 * button when its new rescue is not done, and recover a failed first load by pulling. Steps change
 * rescue maps held in ShopStore under its class lock, and assert both the row texts and the
 * store's state, comment_status and comments.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.main.ui.fragment.RescueFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.RescueApi;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyRescueActivityTest {

    /** The list of my rescues, once it shows the rider's one rescue. */
    private static ListView rescueList(MyRescueActivity mine) {
        ListView list = Ui.pullList(mine, R.id.repair_listView);
        // Callers rely on the rider having only the one rescue requestRescue created, so exactly
        // one repair_id row means the list has loaded.
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 1);
        return list;
    }

    @Test
    public void aRescueNotYetAcceptedIsCancelledThenDeleted() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        // Kept to read the state and comment fields the screen's actions change.
        Map<String, Object> rescue = RescueFragmentTest.rescues().get(0);
        ListView list = rescueList(Ui.fromMine(home, R.id.my_rescue, MyRescueActivity.class));
        assertEquals(Collections.singletonList("正在进行"), Ui.rows(list, R.id.repair_status));
        assertEquals(Collections.singletonList("取消"), Ui.rows(list, R.id.cancel_btn));

        // The first click on cancel_btn cancels: its label turns from 取消 to 删除 and the rescue's
        // state becomes dead.
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.await(() -> Ui.rows(list, R.id.cancel_btn).equals(Collections.singletonList("删除")));
        assertEquals("dead", rescue.get("state"));
        // A second click on the same button deletes: the row goes and the rider's rescues in the
        // store are empty.
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.await(() -> Ui.rows(list, R.id.repair_id).isEmpty());
        assertTrue(RescueFragmentTest.rescues().isEmpty());
    }

    @Test
    public void anAcceptedRescueIsConfirmedThenReviewed() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        Map<String, Object> rescue = RescueFragmentTest.rescues().get(0);
        synchronized (ShopStore.class) {
            // Moves the rescue to status 4 with member M10002 passed along, before the list opens,
            // so it loads already accepted.
            RescueApi.change(rescue, "4", ShopStore.find(ShopStore.members, "member_code", "M10002"));
        }
        MyRescueActivity mine = Ui.fromMine(home, R.id.my_rescue, MyRescueActivity.class);
        ListView list = rescueList(mine);
        // An accepted rescue shows 确认 on cancel_btn; clicking it must set state finish and then
        // bring 评论 onto operation_btn.
        assertEquals(Collections.singletonList("确认"), Ui.rows(list, R.id.cancel_btn));
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.await(() -> "finish".equals(rescue.get("state")));
        // Waited on apart from the state, since the row text can change after the store does.
        Ui.await(() -> Ui.rows(list, R.id.operation_btn).equals(Collections.singletonList("评论")));

        Ui.row(list, 0).findViewById(R.id.operation_btn).performClick();
        CommentActivity comment = Ui.next(CommentActivity.class);
        // The comment screen names the rescue by its rescue_id after 救援编号:.
        assertEquals("救援编号:" + rescue.get("rescue_id"), Ui.text(comment, R.id.code));
        Ui.type(comment, R.id.comment_content, "来得很快，谢谢师傅");
        Ui.click(comment, R.id.submit_btn);
        Ui.awaitToast("评论成功");
        // Handing the comment screen's result back to the list must hide the row's review button
        // and mark the rescue commented.
        Ui.returnResult(mine, comment);
        assertEquals(View.GONE, Ui.row(list, 0).findViewById(R.id.operation_btn).getVisibility());
        assertEquals(true, rescue.get("comment_status"));
        synchronized (ShopStore.class) {
            // The review is stored with object_type rescue and target_id set to the rescue id.
            assertEquals("来得很快，谢谢师傅", ShopStore.find(ShopStore.comments, "object_type", "rescue", "target_id", (String) rescue.get("rescue_id")).get("comment"));
        }
    }

    @Test
    public void aReusedRowShowsOnlyTheButtonsOfItsOwnRescue() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        synchronized (ShopStore.class) {
            // A copy of the requested rescue under a fresh rescue_id, so the rider holds one done
            // and one waiting rescue.
            Map<String, Object> done = new LinkedHashMap<>(RescueFragmentTest.rescues().get(0));
            done.put("rescue_id", ShopStore.nextId(ShopStore.rescues, "rescue_id"));
            done.put("status", "5"); // a rescue done before, not yet reviewed
            done.put("state", "finish");
            ShopStore.rescues.add(done);
        }
        ListView list = Ui.pullList(Ui.fromMine(home, R.id.my_rescue, MyRescueActivity.class), R.id.repair_listView);
        // The done rescue lists first as 已完成, the waiting one second as 正在进行.
        Ui.await(() -> Ui.rows(list, R.id.repair_status).equals(Arrays.asList("已完成", "正在进行")));

        // the list reuses the row of the rescue done for the one still waiting
        View reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, Ui.row(list, 0), list);
        assertEquals(View.GONE, reused.findViewById(R.id.operation_btn).getVisibility());
    }

    @Test
    public void aPullShowsMyRescueAfterAFailedLoad() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        MyRescueActivity[] mine = new MyRescueActivity[1];
        // get_my_rescue is cut off while the screen opens, so the first load fails.
        Ui.offlineUntilTold("mobileapp.rescue.get_my_rescue", () -> mine[0] = Ui.fromMine(home, R.id.my_rescue, MyRescueActivity.class));
        PullToRefreshListView pull = mine[0].findViewById(R.id.repair_listView);
        // A pull down asks again; rescueList then needs the one rescue to show and the indicator
        // to stop.
        Ui.drag(pull, 300);
        rescueList(mine[0]);
        Ui.await(() -> !pull.isRefreshing());
    }
}
