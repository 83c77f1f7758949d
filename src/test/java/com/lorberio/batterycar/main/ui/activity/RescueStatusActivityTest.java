/*
 * A rider sends a rescue from the map, and the store side then moves it to status "4" directly in
 * ShopStore. The rider opens that rescue from the mine tab's rescue list and must see both log
 * entries, newest first.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.fragment.RescueFragmentTest;
import com.lorberio.batterycar.user.ui.activity.MyRescueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.RescueApi;
import stubserver.ShopStore;

@RunWith(RobolectricTestRunner.class)
public class RescueStatusActivityTest {

    @Test
    public void theRescueLogShowsEachStepNewestFirst() {
        IndexActivity home = RescueFragmentTest.requestRescue();
        // ShopStore's tables are changed under its class lock, as elsewhere in these tests.
        synchronized (ShopStore.class) {
            // the store accepts it (the store's side)
            RescueApi.change(RescueFragmentTest.rescues().get(0), "4", ShopStore.find(ShopStore.members, "member_code", "M10002"));
        }
        ListView list = Ui.pullList(Ui.fromMine(home, R.id.my_rescue, MyRescueActivity.class), R.id.repair_listView);
        // The list fills after the pull's reply, so wait for its single row before tapping it.
        Ui.await(() -> Ui.rows(list, R.id.repair_id).size() == 1);
        Ui.clickRow(list, 0);

        RescueStatusActivity status = Ui.next(RescueStatusActivity.class);
        ListView log = status.findViewById(R.id.status_list);
        Ui.await(() -> Ui.rows(log, R.id.content).equals(Arrays.asList("商户已接单，正在赶往您的位置", "救援请求已提交，等待商户接单")));
    }
}
