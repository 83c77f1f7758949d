/*
 * Robolectric tests of the rider's profile: editing the nickname and gender, and changing the
 * password. Each test takes a rider from Ui.newRider, signs in and starts UserDetailActivity
 * directly. The nickname popup is reached through the activity's static mPopupWindow. Password
 * changes go through UpdatePassWordActivity, and the new password is proved by signing in with it.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.view.View;
import android.widget.EditText;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    @Test
    public void nicknameAndGenderAreEdited() {
        String phone = Ui.newRider();
        UserDetailActivity detail = signedIn(phone);
        Ui.click(detail, R.id.name);
        // The popup content comes from the static field the click sets; an empty nickname is
        // refused before any request, so its toast is read at once.
        View popup = UserDetailActivity.mPopupWindow.getContentView();
        popup.findViewById(R.id.sure_btn).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.nickname_edt)).setText("飞驰");
        popup.findViewById(R.id.sure_btn).performClick();
        Ui.awaitToast("修改成功");
        assertEquals("飞驰", Ui.text(detail, R.id.nicheng));

        Ui.click(detail, R.id.sex_main);
        // The dialog choice 男 must show on screen and be stored on the member as male.
        Ui.clickDialog("男");
        Ui.await(() -> "男".equals(Ui.text(detail, R.id.user_sex)));
        assertEquals("飞驰", Ui.member(phone, "nickname"));
        assertEquals("male", Ui.member(phone, "gender"));
    }

    @Test
    public void passwordIsChangedThenUsedToLogIn() {
        String phone = Ui.newRider();
        UpdatePassWordActivity update = openUpdate(signedIn(phone));
        // Every test here signs in new riders with 123456, so that is the old password.
        fill(update, "123456", "654321", "654321");
        Ui.awaitToast("密码修改成功");
        assertTrue(update.isFinishing());
        Ui.signIn(phone, "654321", IndexActivity.class);
    }

    @Test
    public void passwordChangeRefusals() {
        String phone = Ui.newRider();
        UpdatePassWordActivity update = openUpdate(signedIn(phone));
        // The first two attempts fail on the screen itself and are read without waiting; only the
        // wrong old password reaches the server, so that one is awaited.
        fill(update, "123456", "", "");
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        fill(update, "123456", "654321", "654320");
        assertEquals("请检查新密码和确认密码", ShadowToast.getTextOfLatestToast());
        fill(update, "000000", "654321", "654321");
        Ui.awaitToast("原密码错误");
        assertFalse(update.isFinishing());
    }

    private static UserDetailActivity signedIn(String phone) {
        Ui.signIn(phone, "123456", IndexActivity.class);
        return Ui.start(UserDetailActivity.class);
    }

    private static UpdatePassWordActivity openUpdate(UserDetailActivity detail) {
        Ui.click(detail, R.id.rlUpdatePassword);
        return Ui.next(UpdatePassWordActivity.class);
    }

    /**
     * All three fields are typed before saving, so each call replaces whatever the previous call
     * left in them.
     */
    private static void fill(UpdatePassWordActivity update, String old, String password, String again) {
        Ui.type(update, R.id.edtOldPass, old);
        Ui.type(update, R.id.edtNewPass, password);
        Ui.type(update, R.id.edtRePass, again);
        Ui.click(update, R.id.btnSave);
    }
}
