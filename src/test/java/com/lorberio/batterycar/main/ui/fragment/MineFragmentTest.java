package com.lorberio.batterycar.main.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.nereo.imagechoose.MultiImageSelectorActivity;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void avatarIsPickedUploadedAndShown() throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x1E, 0x88, 0xE5));
        try (OutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String phone = Ui.newRider();
        IndexActivity index = Ui.signIn(phone, "123456", IndexActivity.class);
        Ui.click(index, R.id.tab_mine);
        Ui.click(index, R.id.user_image);
        MultiImageSelectorActivity picker = Ui.next(MultiImageSelectorActivity.class);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("me.png", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Ui.returnResult(index, picker);
        Ui.awaitToast("头像保存成功");

        synchronized (ShopStore.class) {
            String pic = ShopStore.str(ShopStore.find(ShopStore.members, "uname", phone), "pic");
            assertTrue(pic, pic.startsWith("images/upload/"));
            assertEquals("/" + pic, DataUtils.sUserInfoData.getData().getPic());
        }
        ImageView header = (ImageView) index.findViewById(R.id.user_image);
        assertEquals(64, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void logoutReturnsToTheGuideWithTheSessionCleared() {
        IndexActivity index = Ui.signIn("13800000001", "123456", IndexActivity.class);
        assertEquals("8680001234567890TX117B050001000000", UserInfoConfig.getUSER_CAR());
        // the map's merchants have loaded (the loading dialog holds the screen until then)
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Ui.click(index, R.id.tab_mine);
        Ui.click(index, R.id.logout_btn);
        Ui.next(GuideActivity.class);
        assertTrue(index.isFinishing());
        assertNull(DataUtils.sUserInfoData);
        assertEquals("", UserInfoConfig.getUSER_CAR());
    }
}
