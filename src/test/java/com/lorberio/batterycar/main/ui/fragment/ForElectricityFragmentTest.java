/*
 * Tests the battery-swap map tab. It checks which seed merchants appear for each service pattern,
 * the merchant popup's stock, favourite, share and navigation buttons, and the stock reload after
 * the swap details screen. The public coordinates, openMap, awaitMap, tapMerchant and battery let
 * other tests reach a merchant popup. openMap signs in and waits for the loading dialog to close;
 * tapMerchant taps a marker and waits until the popup names the merchant. Tests that change
 * ShopStore or system properties put them back in finally blocks.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForElectricityFragmentTest {
    /** Seed merchants near the rider (39.915, 116.404). */
    public static final LatLng DONGCHENG = new LatLng(39.923, 116.412);   // M10001 swap and repair
    public static final LatLng CHAOYANGMEN = new LatLng(39.910, 116.425); // M10003 swap
    public static final LatLng SHICHAHAI = new LatLng(39.925, 116.385);   // M10004 repair
    public static final LatLng TIANTAN = new LatLng(39.900, 116.400);     // M10005 swap and repair, resting

    /** Signs in as the seed rider without a car and waits for the map's merchants. */
    public static IndexActivity openMap() {
        IndexActivity home = Ui.signIn("13800000002", "123456", IndexActivity.class);
        awaitMap();
        return home;
    }

    /** Waits until the map's merchants have loaded: its loading dialog has come and gone. */
    public static void awaitMap() {
        Ui.await(() -> {
            // Scans every dialog shown so far, and the last loading dialog found decides. So after
            // a pattern change the wait holds until the newest load has also closed.
            boolean seen = false;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView text = d.findViewById(R.id.loading_text);
                if (text != null && "正在努力加载数据...".equals(text.getText().toString())) {
                    seen = !d.isShowing();
                }
            }
            return seen;
        });
    }

    /** Taps the merchant's marker and returns the popup once it shows the merchant. */
    public static View tapMerchant(LatLng point, String name) {
        Ui.tapMap(ForElectricityFragment.mMapView, point);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // The popup shows before the merchant's reply fills it, so the test waits for the name.
        Ui.await(() -> name.equals(((TextView) popup.getContentView().findViewById(R.id.merchant_name)).getText().toString()));
        return popup.getContentView();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Battery model i's item on the popup's battery page: name, stock and the button that books it. */
    public static ViewGroup battery(View popup, int i) {
        // The battery page is the first child of menu_content, and each of its children is one
        // model's item.
        LinearLayout batteries = (LinearLayout) ((FrameLayout) popup.findViewById(R.id.menu_content)).getChildAt(0);
        return (ViewGroup) batteries.getChildAt(i);
    }

    private static String stock(View popup, int i) {
        return ((TextView) battery(popup, i).findViewById(R.id.battery_num)).getText().toString();
    }

    @Test
    public void mapShowsNearbyMerchantsOfThePatternWithTheirStock() {
        IndexActivity home = openMap();
        // centred on the rider's position (the location stand-in's default), battery models loaded
        LatLng centre = ForElectricityFragment.mMapView.getMap().getMapStatus().target;
        assertEquals(39.915, centre.latitude, 1e-6);
        assertEquals(116.404, centre.longitude, 1e-6);
        assertEquals(2, DataUtils.sBatteryModelData.getData().size());
        // swap pattern: 东城 and 朝阳门; the resting 天坛 and the far 石家庄 are not on the map
        assertEquals(2, DataUtils.sLatLngListIndex.size());
        // TIANTAN is resting, so tapping its place must not show a popup.
        Ui.tapMap(ForElectricityFragment.mMapView, TIANTAN);
        PopupWindow none = popup();
        assertTrue(none == null || !none.isShowing());
        View popup = tapMerchant(CHAOYANGMEN, "朝阳门换电站");
        // Stock follows model order: 8 of the first model and 3 of the second at this merchant.
        assertEquals("剩余:8个", stock(popup, 0));
        assertEquals("剩余:3个", stock(popup, 1));
        popup.findViewById(R.id.experience_selected).performClick();
        Ui.awaitToast("暂不支持体验店");
        popup.findViewById(R.id.stop_popup).performClick();
        assertFalse(popup().isShowing());

        // Switching to the repair pattern reloads the merchants, so awaitMap waits for the new
        // loading dialog.
        Ui.click(home, R.id.select_service_pattern);
        Ui.click(home, R.id.repair);
        awaitMap();
        // The pattern button's second child shows the chosen pattern.
        assertEquals("维修", ((TextView) ((ViewGroup) home.findViewById(R.id.select_service_pattern)).getChildAt(1)).getText().toString());
        popup = tapMerchant(SHICHAHAI, "什刹海电动车维修");
        popup.findViewById(R.id.repair_selected).performClick();
        assertEquals("营业时间：09:00 - 18:00", ((TextView) popup.findViewById(R.id.repair_time)).getText().toString());
    }

    @Test
    public void noMerchantsNearbyLeavesTheMapEmpty() {
        // A position far from every seed merchant. The properties are cleared afterwards so later
        // tests get the default position again.
        System.setProperty("location.lat", "31.230");
        System.setProperty("location.lng", "121.470");
        try {
            openMap();
            assertTrue(DataUtils.sLatLngListIndex.isEmpty());
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    @Test
    public void merchantsLostToTheNetworkEndTheWait() {
        // With get_nearby failing, openMap must still return, which needs the loading dialog to
        // close on the failure.
        Ui.offline("mobileapp.business.get_nearby", () -> openMap());
    }

    @Test
    public void popupFavouritesSharesAndNavigates() {
        openMap();
        View popup = tapMerchant(CHAOYANGMEN, "朝阳门换电站");
        popup.findViewById(R.id.collection).performClick();
        Ui.awaitToast("收藏成功");
        // The favourite row for member "2" and M10003 appears on the first tap and is gone after
        // the second.
        assertNotNull(ShopStore.find(ShopStore.favs, "member_id", "2", "member_code", "M10003"));
        popup.findViewById(R.id.collection).performClick();
        Ui.awaitToast("已取消收藏");
        assertNull(ShopStore.find(ShopStore.favs, "member_id", "2", "member_code", "M10003"));

        popup.findViewById(R.id.share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing starts a chooser that wraps a send intent with the app's text.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("换电宝APP"));

        popup.findViewById(R.id.navigation).performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route runs from the rider's position to the merchant's. The latitude 39.910 is
        // printed as 39.91 because it is formatted as a double.
        assertTrue(route.getDataString(), route.getDataString().contains("origin=latlng:39.915,116.404|name:我家&destination=39.91,116.425&mode=driving"));
    }

    @Test
    public void stockIsReloadedOnReturnFromTheSwapDetailsWithOneModel() {
        Map<String, Object> model, count;
        synchronized (ShopStore.class) {
            // Removing the second goods entry leaves one battery model. The removed map and
            // M10003's stock row for goods 1 are kept to restore in finally.
            model = ShopStore.goods.remove(1);// the server lists one battery model
            count = ShopStore.find(ShopStore.stock, "member_code", "M10003", "goods_id", "1");
        }
        try {
            IndexActivity home = openMap();
            View popup = tapMerchant(CHAOYANGMEN, "朝阳门换电站");
            assertEquals("剩余:8个", stock(popup, 0));
            // Child 2 of the item is the button that books the model, opening the swap details.
            battery(popup, 0).getChildAt(2).performClick();
            ChangeBatteryDetailActivity detail = Ui.next(ChangeBatteryDetailActivity.class);
            synchronized (ShopStore.class) {
                count.put("count", "7");// another rider has swapped there meanwhile
            }
            Ui.click(detail, R.id.button_back);
            // Returning from the details makes the tab reload the stock, which now reads 7.
            Ui.returnResult(home, detail);
            Ui.await(() -> "剩余:7个".equals(stock(popup, 0)));
        } finally {
            synchronized (ShopStore.class) {
                // Puts the model back at index 1 and the count back to 8 for later tests.
                ShopStore.goods.add(1, model);
                count.put("count", "8");
            }
        }
    }
}
