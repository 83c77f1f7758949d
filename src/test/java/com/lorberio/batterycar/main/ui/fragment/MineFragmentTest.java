/*
 * Tests the mine tab. A new rider picks an avatar, which is uploaded and shown. A seed rider logs
 * out back to the guide screen, with the session's user data and car cleared.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void avatarIsPickedUploadedAndShown() {
        String phone = Ui.newRider();
        IndexActivity index = Ui.signIn(phone, "123456", IndexActivity.class);
        Ui.click(index, R.id.tab_mine);
        Ui.pickPicture(index, R.id.user_image);
        // The success toast follows the upload's reply.
        Ui.awaitToast("头像保存成功");

        String pic = Ui.member(phone, "pic");
        assertTrue(pic, pic.startsWith("images/upload/"));
        // The server stores the path without a leading slash; the app's user data holds it with
        // one.
        assertEquals("/" + pic, DataUtils.sUserInfoData.getData().getPic());
        ImageView header = index.findViewById(R.id.user_image);
        // The header then shows the uploaded bitmap, 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void logoutReturnsToTheGuideWithTheSessionCleared() {
        IndexActivity index = Ui.signIn("13800000001", "123456", IndexActivity.class);
        assertEquals("8680001234567890TX117B050001000000", UserInfoConfig.getUSER_CAR());
        // the map's merchants have loaded (the loading dialog holds the screen until then)
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Ui.fromMine(index, R.id.logout_btn, GuideActivity.class);
        // Logout finishes the home screen and clears the user data and stored car.
        assertTrue(index.isFinishing());
        assertNull(DataUtils.sUserInfoData);
        assertEquals("", UserInfoConfig.getUSER_CAR());
    }
}
