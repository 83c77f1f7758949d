/*
 * Walks a merchant through viewing and editing the store details. The details screen loads the
 * store's name, opening hours and a single image slide. The edit screen refuses an empty name and
 * saves a new name and closing time to the stub store, and the results are passed back through the
 * details screen to the store home. A new details screen then shows the saved values, and its
 * review button opens the review list for this merchant's code.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.view.ViewGroup;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MerchantDetailsActivityTest {

    @Test
    public void theStoreDetailsAreEditedAndShownAgain() {
        StoreHomeActivity home = Ui.signIn(Ui.newMerchant(), "123456", StoreHomeActivity.class);
        Ui.click(home, R.id.re_store);
        MerchantDetailsActivity details = Ui.next(MerchantDetailsActivity.class);
        // The store name is filled in once the details request answers, so it is awaited before
        // the other fields are read.
        Ui.await(() -> "东城换电维修站".equals(Ui.text(details, R.id.merchant_name)));
        // Opening hours are shown as start and end time joined by a tilde.
        assertEquals("08:00~21:00", Ui.text(details, R.id.merchant_time));
        // The image carousel's inner group holds exactly one child for this store.
        assertEquals(1, ((ViewGroup) ((ViewGroup) details.findViewById(R.id.infinite_anim_circle)).getChildAt(0)).getChildCount());

        Ui.click(details, R.id.edt_info);
        MerchantInfoEditActivity edit = Ui.next(MerchantInfoEditActivity.class);
        assertEquals("北京市东城区王府井大街88号", Ui.text(edit, R.id.edit_address));
        // Clearing the name makes the save button refuse with a name prompt and keep the edit
        // screen open.
        Ui.type(edit, R.id.edit_title, "");
        Ui.click(edit, R.id.save_btn);
        assertEquals("请输入商户名称", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        Ui.type(edit, R.id.edit_title, "东城换电二店");
        Ui.type(edit, R.id.edit_end_time, "22:30");
        Ui.click(edit, R.id.save_btn);
        Ui.awaitToast("商户信息已保存");
        // Results go back down the stack, edit to details and then details to home, so the store
        // home reacts as after a real edit.
        Ui.returnResult(details, edit);
        Ui.returnResult(home, details);

        // A new details screen is expected to start after the result reaches the store home, and
        // it must show the saved values.
        MerchantDetailsActivity again = Ui.next(MerchantDetailsActivity.class);
        Ui.await(() -> "东城换电二店".equals(Ui.text(again, R.id.merchant_name)));
        assertEquals("08:00~22:30", Ui.text(again, R.id.merchant_time));
        // The store row is read under the stub store's class lock, as every other access to it in
        // these tests is.
        synchronized (ShopStore.class) {
            Map<String, Object> store = ShopStore.find(ShopStore.stores, "member_code", MerchantDataUtils.MerchantCode);
            assertEquals("东城换电二店", ShopStore.str(store, "title"));
        }
        Ui.click(again, R.id.go_comment);
        // The review list is opened with this merchant's code as its intent extra.
        assertEquals(MerchantDataUtils.MerchantCode, Ui.next(MerchantCommentListActivity.class).getIntent().getStringExtra("merchant_code"));
    }
}
