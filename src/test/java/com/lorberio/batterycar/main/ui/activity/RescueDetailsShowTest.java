package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragmentTest;
import com.lorberio.batterycar.user.ui.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RescueDetailsShowTest {

    @Test
    public void rescueMerchantFromTheListShowsItsDetails() {
        IndexActivity home = ForElectricityFragmentTest.openMap();
        Ui.click(home, R.id.map_list_btn);
        SearchActivity search = Ui.next(SearchActivity.class);
        // the first page has arrived (the loading dialog holds the screen until then)
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Ui.click(search, R.id.rescue_rb);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
        Ui.await(() -> Ui.rows(list, R.id.store_name).contains("西城道路救援"));
        Ui.clickRow(list, Ui.rows(list, R.id.store_name).indexOf("西城道路救援"));

        RescueDetailsActivity rescue = Ui.next(RescueDetailsActivity.class);
        Ui.await(() -> "西城道路救援".equals(Ui.text(rescue, R.id.merchant_name)));
        assertEquals("北京市西城区宣武门外大街6号", Ui.text(rescue, R.id.merchant_address));
        assertEquals("00:00~23:59", Ui.text(rescue, R.id.merchant_time));
        Ui.click(rescue, R.id.call);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
    }
}
