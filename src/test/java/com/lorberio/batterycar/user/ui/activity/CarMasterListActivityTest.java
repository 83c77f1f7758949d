/*
 * Signs in as the driver of seed car 91, opens the car's rider list from the mine page, and checks
 * that the owner is listed first and the signed-in driver second. Rows after those two are
 * tolerated because another test may add drivers to the same car.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CarMasterListActivityTest {

    @Test
    public void riderSeesEveryoneWhoRidesTheCar() {
        // the driver of the seed car 91 opens the list: its owner comes first
        CarMasterListActivity list = Ui.fromMine("13700000092", R.id.car_master_list, CarMasterListActivity.class);
        // The view id of the list matches the id of the mine page row that opened it.
        ListView rows = list.findViewById(R.id.car_master_list);
        Ui.await(() -> rows.getAdapter() != null);
        List<String> names = Ui.rows(rows, R.id.car_master_name);
        // UserAddCarActivityTest may have added drivers after these two
        assertTrue(names.toString(), names.size() >= 2);
        // Order matters here: the owner is row 0, and every added driver follows.
        assertEquals("陈刚", names.get(0));
        assertEquals("刘洋", names.get(1));
        // The second row's mobile is the phone that signed in, which ties the second name to the
        // current account.
        assertEquals("13700000092", Ui.rows(rows, R.id.car_master_mobile).get(1));
    }
}
