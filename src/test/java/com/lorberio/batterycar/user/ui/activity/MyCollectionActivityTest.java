package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void favouritesByTabOpenTheMerchant() {
        // seed: the rider 13800000002 keeps 东城换电维修站 (swap and repair) and 什刹海电动车维修 (repair)
        MyCollectionActivity favourites = Ui.fromMine("13800000002", R.id.my_collection, MyCollectionActivity.class);
        ListView list = Ui.pullList(favourites, R.id.collect_listView);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing()
                && Ui.rows(list, R.id.store_name).equals(Collections.singletonList("东城换电维修站")));

        Ui.click(favourites, R.id.tvrescue);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing()
                && Ui.rows(list, R.id.store_name).equals(Arrays.asList("什刹海电动车维修", "东城换电维修站")));
        Ui.clickRow(list, 0);
        RepairDetailsActivity repair = Ui.next(RepairDetailsActivity.class);
        Ui.await(() -> "什刹海电动车维修".equals(Ui.text(repair, R.id.merchant_name)));
    }
}
