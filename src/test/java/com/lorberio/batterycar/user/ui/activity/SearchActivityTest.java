/*
 * Robolectric tests of the merchant search screen; each starts from the map home that
 * ForElectricityFragmentTest.openMap opens and reads rows built from ShopStore's merchants. A
 * search is typed into the home or search box and submitted with the keyboard's search action. The
 * list button opens the screen with no text, and so does an intent whose content is blank. Rows
 * are compared by merchant name once the loading dialog has closed, then a row is tapped to check
 * the detail screen it opens. One test expires the rider's token in ShopStore so that a load
 * fails, then restores it to check that a pull reloads the list.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.battery.ui.ChangeBatteryDetailActivity;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;
import com.lorberio.batterycar.main.ui.activity.RescueDetailsActivity;
import com.lorberio.batterycar.main.ui.fragment.ForElectricityFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * The list is fetched again on every call, so a lambda passed to Ui.await reads the current
     * list rather than one captured earlier.
     */
    private static ListView list(SearchActivity search) {
        return Ui.pullList(search, R.id.listView);
    }

    /** Waits for the list to show these merchants, in this order. */
    private static void awaitRows(SearchActivity search, String... names) {
        // Both conditions are needed: the dialog check keeps an earlier list from matching while a
        // load is still running, and equals pins order and count, so passing no names waits for an
        // empty list.
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing() && Ui.rows(list(search), R.id.store_name).equals(Arrays.asList(names)));
    }

    private static void searchFor(EditText box, String text) {
        // The text is set first because the editor action submits whatever the box holds at that
        // moment.
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFromTheMapOpensTheMerchantFound() {
        IndexActivity home = ForElectricityFragmentTest.openMap();
        searchFor(home.findViewById(R.id.search_edt), "换电站");
        SearchActivity search = Ui.next(SearchActivity.class);
        // open swap merchants named so, nearest first; the resting 天坛换电站 is left out
        awaitRows(search, "朝阳门换电站", "石家庄换电站");
        // Only the first row's distance is pinned, as the full label text the row shows.
        assertEquals("距离：1.88km", Ui.rows(list(search), R.id.merchant_distance).get(0));

        // Row 1 is the second name awaited above, 石家庄换电站, so the detail screen must show that
        // merchant and its battery model.
        Ui.clickRow(list(search), 1);
        ChangeBatteryDetailActivity detail = Ui.next(ChangeBatteryDetailActivity.class);
        Ui.await(() -> "石家庄换电站".equals(Ui.text(detail, R.id.merchant_name)));
        assertEquals("48V20Ah电池", Ui.text(detail, R.id.battery_model));
    }

    @Test
    public void withoutTextTheNearbyMerchantsOfTheKindAreListed() {
        IndexActivity home = ForElectricityFragmentTest.openMap();
        Ui.click(home, R.id.map_list_btn);
        SearchActivity search = Ui.next(SearchActivity.class);
        // 东城换电维修站 appears under the default kind and again after the repair button, so one
        // merchant can be listed under two kinds.
        awaitRows(search, "东城换电维修站", "朝阳门换电站");

        Ui.click(search, R.id.repair_rb);
        awaitRows(search, "东城换电维修站", "什刹海电动车维修");
        Ui.clickRow(list(search), 1);
        RepairDetailsActivity repair = Ui.next(RepairDetailsActivity.class);
        Ui.await(() -> "什刹海电动车维修".equals(Ui.text(repair, R.id.merchant_name)));

        // The search screen still answers clicks after RepairDetailsActivity has opened, and
        // switching the kind reloads its list.
        Ui.click(search, R.id.rescue_rb);
        // Rescue rows are checked only for membership, so the position to tap is looked up by name
        // rather than fixed.
        Ui.await(() -> Ui.rows(list(search), R.id.store_name).contains("西城道路救援"));
        Ui.clickRow(list(search), Ui.rows(list(search), R.id.store_name).indexOf("西城道路救援"));
        RescueDetailsActivity rescue = Ui.next(RescueDetailsActivity.class);
        Ui.await(() -> "西城道路救援".equals(Ui.text(rescue, R.id.merchant_name)));
    }

    @Test
    public void blankAndUnmatchedSearches() {
        IndexActivity home = ForElectricityFragmentTest.openMap();
        // Two spaces count as no text: the home screen shows a toast and opens no search screen,
        // so the SearchActivity taken below comes from the second search.
        searchFor(home.findViewById(R.id.search_edt), "  ");
        Ui.awaitToast("请填写搜索内容");
        searchFor(home.findViewById(R.id.search_edt), "换电站");
        SearchActivity search = Ui.next(SearchActivity.class);
        awaitRows(search, "朝阳门换电站", "石家庄换电站");

        // A search from the search screen itself replaces its rows; a term that no merchant
        // matches leaves the list empty.
        searchFor(search.findViewById(R.id.search_edt), "加油站");
        awaitRows(search);
    }

    @Test
    public void aMerchantListThatFailedIsReloadedByAPull() {
        IndexActivity home = ForElectricityFragmentTest.openMap();
        ShopStore.Token token;
        long expires;
        // ShopStore is changed under the ShopStore.class lock, as the other tests do when they
        // change it, and the old expiry is kept so it can be restored later.
        synchronized (ShopStore.class) {
            token = ShopStore.tokens.get(UserInfoConfig.getUSER_TOKEN());
            expires = token.expires;
            token.expires = 0; // the rider's session runs out
        }
        Ui.click(home, R.id.map_list_btn);
        SearchActivity search = Ui.next(SearchActivity.class);
        // The first load fails, and waiting for its dialog to close keeps the drag from
        // overlapping it.
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshListView pull = search.findViewById(R.id.listView);
        Ui.drag(pull, 200);
        // This is checked right after the drag to prove a refresh started; the wait that follows
        // shows the refresh also stops when the reload fails.
        assertTrue(pull.isRefreshing());
        Ui.await(() -> !pull.isRefreshing());

        synchronized (ShopStore.class) {
            token.expires = expires; // signed in again
        }
        // With the token valid again, the same drag fills the list with the rows the list button
        // shows.
        Ui.drag(pull, 200);
        awaitRows(search, "东城换电维修站", "朝阳门换电站");
    }

    @Test
    public void blankContentListsMerchantsOnPullAndKindChange() {
        ForElectricityFragmentTest.openMap();
        // A content extra of a single space, started directly rather than from the map, must list
        // merchants just as no text does.
        Intent blank = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("content", " ");
        SearchActivity search = Ui.start(SearchActivity.class, blank);
        awaitRows(search, "东城换电维修站", "朝阳门换电站");
        // A pull keeps the same blank query and returns the same two rows.
        Ui.drag(search.findViewById(R.id.listView), 200);
        awaitRows(search, "东城换电维修站", "朝阳门换电站");

        Ui.click(search, R.id.repair_rb);
        awaitRows(search, "东城换电维修站", "什刹海电动车维修");
    }
}
