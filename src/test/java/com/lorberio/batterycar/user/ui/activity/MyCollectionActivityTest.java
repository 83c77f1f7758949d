/*
 * Drives the favourites screen, opened from the mine page, against the stub shop store. One test
 * switches tabs and follows a row to the merchant's repair details, one recovers from a failed
 * first load with a pull, and one seeds eleven favourites to check paging. Each test reads the
 * list through the store-name or merchant-phone text of its rows, and waits for the loading dialog
 * or the pull indicator to settle before comparing rows.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.RepairDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void favouritesByTabOpenTheMerchant() {
        // seed: the rider 13800000002 keeps 东城换电维修站 (swap and repair) and 什刹海电动车维修 (repair)
        MyCollectionActivity favourites = Ui.fromMine("13800000002", R.id.my_collection, MyCollectionActivity.class);
        ListView list = Ui.pullList(favourites, R.id.collect_listView);
        // Both parts must hold together, so rows are compared only once the loading dialog has
        // closed; on the first tab only 东城换电维修站 of the two seeded stores shows.
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing()
                && Ui.rows(list, R.id.store_name).equals(Collections.singletonList("东城换电维修站")));

        // The tvrescue tab reloads the list, and there both seeded stores show, 什刹海电动车维修 first.
        Ui.click(favourites, R.id.tvrescue);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing()
                && Ui.rows(list, R.id.store_name).equals(Arrays.asList("什刹海电动车维修", "东城换电维修站")));
        // Row 0 is 什刹海电动车维修, so the details screen must show that merchant's name.
        Ui.clickRow(list, 0);
        RepairDetailsActivity repair = Ui.next(RepairDetailsActivity.class);
        Ui.await(() -> "什刹海电动车维修".equals(Ui.text(repair, R.id.merchant_name)));
    }

    @Test
    public void aPullShowsTheFavouritesAfterAFailedLoad() {
        // A one-element array lets the lambda below store the activity, since a lambda may only
        // capture effectively final locals.
        MyCollectionActivity[] favourites = new MyCollectionActivity[1];
        // The get_my_fav call is cut off while the screen opens, so its first load fails.
        Ui.offlineUntilTold("mobileapp.fav.get_my_fav", () -> favourites[0] = Ui.fromMine("13800000002", R.id.my_collection, MyCollectionActivity.class));
        PullToRefreshListView pull = favourites[0].findViewById(R.id.collect_listView);
        // A positive drag pulls down from the top of the list and asks for the favourites again.
        Ui.drag(pull, 300);
        Ui.await(() -> !pull.isRefreshing() && Ui.rows(pull.getRefreshableView(), R.id.store_name).equals(Collections.singletonList("东城换电维修站")));
    }

    /** The rider keeps the merchant's store among the favourites; returns the merchant's phone, which the row shows. */
    private static String favourite(String rider, String merchant) {
        // Holds the ShopStore class lock while favs changes, as the other store writes in these
        // tests do.
        synchronized (ShopStore.class) {
            Map<String, Object> f = new LinkedHashMap<>();
            // fav_id comes from nextId over the existing favs.
            f.put("fav_id", ShopStore.nextId(ShopStore.favs, "fav_id"));
            // The rider's member_id goes in member_id; the merchant's member_id and member_code go
            // in business_id and member_code.
            f.put("member_id", Ui.member(rider, "member_id"));
            f.put("business_id", Ui.member(merchant, "member_id"));
            f.put("member_code", Ui.member(merchant, "member_code"));
            ShopStore.favs.add(f);
        }
        return merchant;
    }

    @Test
    public void pagesAddUpAndATabStartsAtItsFirstPage() {
        String rider = Ui.newRider();
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // Inserting at index 0 leaves phones newest first, so with eleven favourites
            // phones.get(0) is the last one added.
            phones.add(0, favourite(rider, Ui.newMerchant()));
        }
        MyCollectionActivity favourites = Ui.fromMine(rider, R.id.my_collection, MyCollectionActivity.class);
        PullToRefreshListView pull = favourites.findViewById(R.id.collect_listView);
        ListView list = pull.getRefreshableView();
        // The first page holds ten rows, so the eleventh favourite is reachable only through the
        // next page.
        Ui.await(() -> Ui.rows(list, R.id.merchant_phone).size() == 10);
        assertEquals(phones.subList(0, 10), Ui.rows(list, R.id.merchant_phone));

        // The drag up below only asks for the next page once the last row is in view.
        list.setSelection(list.getCount() - 1);
        Ui.await(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        Ui.drag(pull, -300);
        Ui.await(() -> !pull.isRefreshing());
        // Page 2 adds the oldest favourite after the ten, so all eleven phones must show in order.
        assertEquals(phones, Ui.rows(list, R.id.merchant_phone));

        // Changing tab starts again from page 1, so the eleven rows shrink back to the newest ten.
        Ui.click(favourites, R.id.tvrescue);
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(phones.subList(0, 10), Ui.rows(list, R.id.merchant_phone));
    }
}
