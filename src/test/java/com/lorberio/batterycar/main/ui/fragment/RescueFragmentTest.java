package com.lorberio.batterycar.main.ui.fragment;

import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RescueFragmentTest {
    /** The seed rescue store M10002 西城道路救援, near the rider (39.915, 116.404). */
    public static final LatLng XICHENG = new LatLng(39.905, 116.390);

    /** Signs in as the rider, opens the rescue tab and waits until the map shows its markers. */
    public static IndexActivity openRescueTab(String phone) {
        IndexActivity home = Ui.signIn(phone, "123456", IndexActivity.class);
        Ui.click(home, R.id.tab_rescue);
        Ui.await(() -> !ReflectionHelpers.<List<?>>getField(RescueFragment.mMapView.getMap(), "overlays").isEmpty());
        return home;
    }

    /** The text the map's info window shows in view id ("" while none shows). */
    public static String window(int id) {
        TextView view = RescueFragment.mMapView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Taps the rescue store on the map and waits for its window. */
    public static void tapStore() {
        Ui.tapMap(RescueFragment.mMapView, XICHENG);
        Ui.await(() -> "西城道路救援".equals(window(R.id.merchant_name)));
    }

    /** A new rider with a car asks the rescue store for help from the rescue tab; returns the home screen. */
    public static IndexActivity requestRescue() {
        IndexActivity home = openRescueTab(Ui.newRiderWithCar());
        tapStore();
        RescueFragment.mMapView.findViewById(R.id.send_rescue).performClick();
        Ui.awaitToast("添加救援成功");
        return home;
    }

    /** The rescues the server holds for the rider signed in. */
    public static List<Map<String, Object>> rescues() {
        synchronized (ShopStore.class) {
            return ShopStore.filter(ShopStore.rescues, "member_id", UserInfoConfig.getUSER_ID());
        }
    }

    @Test
    public void rescueNowSendsARequestThatTheMapThenFollows() {
        requestRescue();
        List<Map<String, Object>> sent = rescues();
        assertEquals(1, sent.size());
        assertEquals("M10002", sent.get(0).get("member_code"));
        assertEquals("39.915,116.404", sent.get(0).get("address"));
        assertEquals("0", sent.get(0).get("status"));
        // the map now shows the active rescue's store and its state
        Ui.await(() -> "创建\n成功".equals(window(R.id.send_rescue)));
        assertEquals("北京市西城区宣武门外大街6号", window(R.id.merchant_address));
    }

    @Test
    public void aMapTapBeforeTheReturningTabReloadsKeepsTheScreenUp() {
        IndexActivity home = openRescueTab(Ui.newRiderWithCar());
        tapStore();
        Ui.offline("mobileapp.rescue.get_my_rescue", () -> {
            Ui.click(home, R.id.tab_electricity);
            Ui.click(home, R.id.tab_rescue);
            Ui.tapMap(RescueFragment.mMapView, XICHENG);
        });
        assertEquals("", window(R.id.merchant_name));
    }

    @Test
    public void aRiderWithoutACarIsToldToBindOne() {
        openRescueTab(Ui.newRider());
        Ui.tapMap(RescueFragment.mMapView, XICHENG);
        Ui.awaitToast("您还未绑定车辆,请先绑定车辆");
        assertNull(RescueFragment.mMapView.findViewById(R.id.send_rescue));
    }
}
