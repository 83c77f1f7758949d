package com.lorberio.batterycar.battery.ui;

import android.view.View;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.SelectBatteryActivity;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragmentTest;
import com.lorberio.batterycar.user.ui.activity.MerchantCommentListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChangeBatteryDetailActivityTest {

    /** The swap details of 朝阳门换电站, opened from the battery model's button in its map popup. */
    public static ChangeBatteryDetailActivity openFromTheMap(int model) {
        ForElectricityFragmentTest.openMap();
        View popup = ForElectricityFragmentTest.tapMerchant(ForElectricityFragmentTest.CHAOYANGMEN, "朝阳门换电站");
        ForElectricityFragmentTest.battery(popup, model).getChildAt(2).performClick();
        ChangeBatteryDetailActivity detail = Ui.next(ChangeBatteryDetailActivity.class);
        Ui.await(() -> "朝阳门换电站".equals(Ui.text(detail, R.id.merchant_name)));
        return detail;
    }

    @Test
    public void swapDetailsShowTheMerchantTheModelPickedAndLinkTheReviews() {
        ChangeBatteryDetailActivity detail = openFromTheMap(1);
        assertEquals("北京市东城区朝阳门内大街20号", Ui.text(detail, R.id.merchant_address));
        assertEquals("07:00~22:00", Ui.text(detail, R.id.merchant_time));
        assertEquals("4.8分", Ui.text(detail, R.id.text_score));
        assertEquals("60V20Ah电池", Ui.text(detail, R.id.battery_model));
        assertEquals("李红", Ui.text(detail, R.id.user_name));
        assertEquals("13800000002", Ui.text(detail, R.id.user_mobile));

        Ui.click(detail, R.id.select_battery);
        SelectBatteryActivity select = Ui.next(SelectBatteryActivity.class);
        ListView models = select.findViewById(R.id.battery_list);
        assertEquals(Arrays.asList("48V20Ah电池", "60V20Ah电池"), Ui.rows(models, R.id.battery_name));
        Ui.clickRow(models, 0);
        Ui.returnResult(detail, select);
        assertEquals("48V20Ah电池", Ui.text(detail, R.id.battery_model));

        Ui.click(detail, R.id.go_comment);
        assertEquals("M10003", Ui.next(MerchantCommentListActivity.class).getIntent().getStringExtra("merchant_code"));
    }
}
