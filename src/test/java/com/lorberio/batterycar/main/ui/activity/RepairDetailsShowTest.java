package com.lorberio.batterycar.main.ui.activity;

import android.view.View;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RepairDetailsShowTest {

    @Test
    public void repairMerchantFromTheMapShowsItsDetails() {
        IndexActivity home = ForElectricityFragmentTest.openMap();
        Ui.click(home, R.id.select_service_pattern);
        Ui.click(home, R.id.repair);
        ForElectricityFragmentTest.awaitMap();
        View popup = ForElectricityFragmentTest.tapMerchant(ForElectricityFragmentTest.SHICHAHAI, "什刹海电动车维修");
        popup.findViewById(R.id.repair_selected).performClick();
        popup.findViewById(R.id.reservation_service).performClick();

        RepairDetailsActivity repair = Ui.next(RepairDetailsActivity.class);
        Ui.await(() -> "什刹海电动车维修".equals(Ui.text(repair, R.id.merchant_name)));
        assertEquals("北京市西城区地安门外大街5号", Ui.text(repair, R.id.merchant_address));
        assertEquals("13900000004", Ui.text(repair, R.id.merchant_mobile));
        assertEquals("09:00~18:00", Ui.text(repair, R.id.merchant_time));
        assertEquals("4.2分", Ui.text(repair, R.id.text_score));
    }
}
