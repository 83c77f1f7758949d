/*
 * Tests renewing an expired access token. Each test signs a new rider in, which saves the account,
 * then sets the token's expiry to 0 in the stub store. It then changes the gender, an edit that
 * needs the token, and checks the toast and the gender the server keeps. Only a relogin that
 * succeeds lets the edit through. New riders start as female, so "female" afterwards means the
 * edit was never applied.
 */
package com.lorberio.batterycar.main.tools;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.ui.activity.UserDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.ShopServer;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class CheckStatusTest {

    @Test
    public void expiredTokenIsRenewedSilentlyAndTheCallRepeated() {
        // No new password is set, so the saved account can sign in again.
        String phone = signInAndExpire(null);
        String expired = UserInfoConfig.getUSER_TOKEN();
        pickGender("男");
        Ui.awaitToast("修改成功");
        // A different token proves that a silent relogin took place before the edit was repeated.
        assertNotEquals(expired, UserInfoConfig.getUSER_TOKEN());
        assertEquals("male", Ui.member(phone, "gender"));
    }

    @Test
    public void failedReloginAsksToLogInAgain() {
        // The server's password becomes 654321, so the saved 123456 fails the relogin.
        String phone = signInAndExpire("654321");
        pickGender("男");
        Ui.awaitToast("数据异常，请重新登录");
        assertEquals("female", Ui.member(phone, "gender"));
    }

    @Test
    public void reloginRefusedInASuccReplyAsksToLogInAgain() {
        String phone = signInAndExpire(null);
        // The sign-in gets a reply built with action false and a refusal message; this must also
        // count as a failed relogin.
        Ui.answering("b2c.member.signin", ShopServer.action(false, "用户名或密码错误"), () -> {
            pickGender("男");
            Ui.awaitToast("数据异常，请重新登录");
        });
        assertEquals("female", Ui.member(phone, "gender"));
    }

    /** Signs a new rider in (which saves the account), then expires the token; a new password, if given, is set elsewhere. */
    private static String signInAndExpire(String newPassword) {
        String phone = Ui.newRider();
        Ui.signIn(phone, "123456", IndexActivity.class);
        synchronized (ShopStore.class) {
            // The token is looked up by the one the app holds now; expiry 0 makes the stub server
            // treat it as expired.
            ShopStore.tokens.get(UserInfoConfig.getUSER_TOKEN()).expires = 0;
            if (newPassword != null) {
                Map<String, Object> m = ShopStore.find(ShopStore.members, "uname", phone);
                // Stores the hash the way the seed does, from the new password, the phone and the
                // member's createtime.
                m.put("password", APIUtils.extendsPassMd5(newPassword, phone, ShopStore.str(m, "createtime")));
            }
        }
        return phone;
    }

    /** Opens the member's details and picks a sex there (an edit that needs the access token). */
    public static void pickGender(String sex) {
        // Starts the details screen directly, opens the sex chooser and clicks the dialog entry
        // with the given label.
        UserDetailActivity detail = Ui.start(UserDetailActivity.class);
        Ui.click(detail, R.id.sex_main);
        Ui.clickDialog(sex);
    }
}
