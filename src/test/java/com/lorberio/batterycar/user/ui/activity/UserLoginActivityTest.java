/*
 * Robolectric tests of the login screen. A rider's login reaches IndexActivity, and with remember
 * password ticked it fills in a later login screen. A merchant's login reaches StoreHomeActivity
 * and sets the static merchant code. Empty fields are refused on the screen, while a wrong
 * password or an unknown user is refused by the server. Other tests take single server calls
 * offline or replace their reply, to check that every failed login closes its dialog and opens
 * nothing, and that a refused login leaves the saved account able to renew an expired token.
 */
package com.lorberio.batterycar.user.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.common.tools.DataUtils;
import com.lorberio.batterycar.main.tools.CheckStatusTest;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Test
    public void memberLogsInToTheHomeAndIsRemembered() {
        String phone = Ui.newRider();
        GuideActivity guide = Ui.start(GuideActivity.class);
        Ui.click(guide, R.id.guide_login);
        UserLoginActivity login = Ui.next(UserLoginActivity.class);
        Ui.type(login, R.id.user_name, phone);
        Ui.type(login, R.id.user_pwd, "123456");
        // Ticking remember password is what makes the second login screen below start with this
        // phone and password.
        Ui.click(login, R.id.remember_password);
        Ui.click(login, R.id.login_but);
        Ui.next(IndexActivity.class);
        // The nickname is read from the member info cached after sign-in.
        assertEquals("新骑手", DataUtils.sUserInfoData.getData().getNickname());

        UserLoginActivity again = Ui.start(UserLoginActivity.class);
        assertEquals(phone, Ui.text(again, R.id.user_name));
        assertEquals("123456", Ui.text(again, R.id.user_pwd));
    }

    @Test
    public void merchantLogsInToTheStoreHome() {
        Ui.signIn("13900000002", "123456", StoreHomeActivity.class);
        assertEquals("M10002", MerchantDataUtils.MerchantCode);
    }

    @Test
    public void emptyFieldsAreRefusedAndServerRefusalsShown() {
        UserLoginActivity login = Ui.start(UserLoginActivity.class);
        Ui.type(login, R.id.user_name, "13800000002");
        Ui.type(login, R.id.user_pwd, "");
        Ui.click(login, R.id.login_but);
        // With the name filled and the password empty, the password toast shows; the reverse case
        // shows the name toast. Both appear at once.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        Ui.type(login, R.id.user_name, "");
        Ui.type(login, R.id.user_pwd, "123456");
        Ui.click(login, R.id.login_but);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        Ui.type(login, R.id.user_name, "13800000002");
        Ui.type(login, R.id.user_pwd, "654321");
        Ui.click(login, R.id.login_but);
        // These two refusals come from the server, so they are awaited; 13799999999 keeps the
        // wrong password 654321 but gets the unknown-user message.
        Ui.awaitToast("用户名或密码错误");
        Ui.type(login, R.id.user_name, "13799999999");
        Ui.click(login, R.id.login_but);
        Ui.awaitToast("该用户不存在");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLoginLostToTheNetworkOrUnreadableEndsTheWait() {
        UserLoginActivity login = Ui.start(UserLoginActivity.class);
        Ui.type(login, R.id.user_name, "13800000002");
        Ui.type(login, R.id.user_pwd, "123456");
        // Login makes the signin call and then get_member_info, and losing either one must end
        // with the network toast and the dialog closed.
        Ui.offline("b2c.member.signin", () -> {
            Ui.click(login, R.id.login_but);
            Ui.awaitToast("请检查网络链接");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The first toast is cleared so the second wait needs a new toast with the same text.
        ShadowToast.reset();
        Ui.offline("b2c.member.get_member_info", () -> {
            Ui.click(login, R.id.login_but);
            Ui.awaitToast("请检查网络链接");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A success reply built by ShopServer.action for signin still ends in the 登陆失败 toast
        // rather than a login.
        Ui.answering("b2c.member.signin", ShopServer.action(true, "登录成功"), () -> {
            Ui.click(login, R.id.login_but);
            Ui.awaitToast("登陆失败");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // None of the three failures started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A mistyped password after a login keeps the saved account, with which an expired token is renewed. */
    @Test
    public void aRefusedLoginKeepsTheSavedAccount() {
        String phone = Ui.newRider();
        Ui.signIn(phone, "123456", IndexActivity.class);
        UserLoginActivity login = Ui.start(UserLoginActivity.class);
        Ui.type(login, R.id.user_name, phone);
        Ui.type(login, R.id.user_pwd, "654321");
        Ui.click(login, R.id.login_but);
        Ui.awaitToast("用户名或密码错误");
        synchronized (ShopStore.class) {
            // An expiry of 0 puts out of date the token that the next request sends.
            ShopStore.tokens.get(UserInfoConfig.getUSER_TOKEN()).expires = 0;
        }
        // pickGender sends a profile change under the expired token, and its success toast shows
        // the renewal worked even after the mistyped 654321.
        CheckStatusTest.pickGender("男");
        Ui.awaitToast("修改成功");
    }
}
