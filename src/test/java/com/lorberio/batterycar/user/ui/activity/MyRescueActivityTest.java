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

import java.util.Collections;
import java.util.Map;

import stubserver.RescueApi;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyRescueActivityTest {

    /** Opens my rescues from the personal centre and waits for its rows. */
    private static ListView openMyRescues(IndexActivity home, MyRescueActivity[] screen) {
        Ui.click(home, R.id.tab_mine);
        Ui.click(home, R.id.my_rescue);
        screen[0] = Ui.next(MyRescueActivity.class);
        ListView list = ((PullToRefreshListView) screen[0].findViewById(R.id.repair_listView)).getRefreshableView();
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 1);
        return list;
    }

    @Test
    public void aRescueNotYetAcceptedIsCancelledThenDeleted() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        Map<String, Object> rescue = RescueFragmentTest.rescues().get(0);
        ListView list = openMyRescues(home, new MyRescueActivity[1]);
        assertEquals(Collections.singletonList("正在进行"), Ui.rows(list, R.id.repair_status));
        assertEquals(Collections.singletonList("取消"), Ui.rows(list, R.id.cancel_btn));

        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.await(() -> Ui.rows(list, R.id.cancel_btn).equals(Collections.singletonList("删除")));
        assertEquals("dead", rescue.get("state"));
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.await(() -> Ui.rows(list, R.id.repair_id).isEmpty());
        assertTrue(RescueFragmentTest.rescues().isEmpty());
    }

    @Test
    public void anAcceptedRescueIsConfirmedThenReviewed() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        Map<String, Object> rescue = RescueFragmentTest.rescues().get(0);
        synchronized (ShopStore.class) {
            RescueApi.change(rescue, "4", ShopStore.find(ShopStore.members, "member_code", "M10002"));
        }
        MyRescueActivity[] mine = new MyRescueActivity[1];
        ListView list = openMyRescues(home, mine);
        assertEquals(Collections.singletonList("确认"), Ui.rows(list, R.id.cancel_btn));
        Ui.row(list, 0).findViewById(R.id.cancel_btn).performClick();
        Ui.await(() -> "finish".equals(rescue.get("state")));
        Ui.await(() -> Ui.rows(list, R.id.operation_btn).equals(Collections.singletonList("评论")));

        Ui.row(list, 0).findViewById(R.id.operation_btn).performClick();
        CommentActivity comment = Ui.next(CommentActivity.class);
        assertEquals("救援编号:" + rescue.get("rescue_id"), Ui.text(comment, R.id.code));
        Ui.type(comment, R.id.comment_content, "来得很快，谢谢师傅");
        Ui.click(comment, R.id.submit_btn);
        Ui.awaitToast("评论成功");
        Ui.returnResult(mine[0], comment);
        assertEquals(View.GONE, Ui.row(list, 0).findViewById(R.id.operation_btn).getVisibility());
        assertEquals(true, rescue.get("comment_status"));
        synchronized (ShopStore.class) {
            assertEquals("来得很快，谢谢师傅", ShopStore.find(ShopStore.filter(ShopStore.comments, "object_type", "rescue"), "target_id", (String) rescue.get("rescue_id")).get("comment"));
        }
    }
}
