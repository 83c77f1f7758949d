/*
 * Drives the region picker from the registration form: guide, register, area field, then
 * AddressActivity. It picks province, city and district by name in one list that reloads for each
 * level. A city pick whose regions fail to load shows a network toast and is taken back, so the
 * same city can be picked again and the full path reaches the form.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.entity.internet.AreaData;
import com.lorberio.batterycar.user.ui.activity.UserRegisteredActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    /** Taps the row of the list that shows this name, once the list shows it. */
    private static void pick(ListView list, String name) {
        // Waits for both an adapter and a row with this name, since each level loads from the
        // server; the click then passes a null view and id 0.
        Ui.await(() -> list.getAdapter() != null && position(list, name) >= 0);
        list.performItemClick(null, position(list, name), 0);
    }

    private static int position(ListView list, String name) {
        // Linear scan of the adapter's region entries by local name; returns -1 when the name is
        // absent or the list is empty.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AreaData.DataEntity) list.getAdapter().getItem(i)).getLocal_name())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aPickWhoseRegionsFailToLoadIsTakenBack() {
        Ui.click(Ui.start(GuideActivity.class), R.id.guide_regit);
        UserRegisteredActivity form = Ui.next(UserRegisteredActivity.class);
        Ui.click(form, R.id.area);
        AddressActivity address = Ui.next(AddressActivity.class);
        ListView list = address.findViewById(R.id.show_address);
        pick(list, "北京");
        // The province pick replaces the list with its cities, so the test waits for the city row
        // before going on.
        Ui.await(() -> position(list, "北京市") >= 0);
        Ui.offline("ectools.regions.get_regions", () -> {
            pick(list, "北京市");
            Ui.awaitToast("请检查网络链接");
        });
        // Picking the same city again works only because the failed pick left the city list in
        // place.
        pick(list, "北京市");
        pick(list, "西城区");
        Ui.returnResult(form, address);
        // The form shows the three picked names joined with slashes.
        assertEquals("北京/北京市/西城区", Ui.text(form, R.id.area));
    }
}
