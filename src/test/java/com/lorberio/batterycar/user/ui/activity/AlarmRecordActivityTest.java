/*
 * Checks that the alarm record screen, opened from the car status button of the find tab for the
 * seed account, lists only the tracker's two recent alarms in the asserted order and shows the
 * first alarm's position as a pair of coordinates.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.fragment.FindFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AlarmRecordActivityTest {

    @Test
    public void alarmsOfTheLastTwoDaysAreListed() {
        Ui.resetGps();
        Ui.click(FindFragmentTest.findTab("13700000091"), R.id.car_status_btn);
        AlarmRecordActivity alarms = Ui.next(AlarmRecordActivity.class);
        ListView list = alarms.findViewById(R.id.list_view);
        // The rows exist only once the alarm request has answered and set the adapter, so nothing
        // is read before this wait ends.
        Ui.await(() -> list.getAdapter() != null);
        // the seed tracker's alarm of three days ago is left out
        assertEquals(Arrays.asList("警报类型:    断电报警", "警报类型:    震动报警"), Ui.rows(list, R.id.type_alarm));
        // The position is shown as latitude then longitude, separated by a spaced comma, with four
        // decimals kept.
        assertEquals("报警位置:    39.9079 , 116.3962", Ui.rows(list, R.id.address_alarm).get(0));
    }
}
