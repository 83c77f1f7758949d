/*
 * Covers password recovery by SMS. A new rider asks for a reset, and the next screen sends a code
 * by itself. The code, read from the stub server, and a new password that matches its confirmation
 * reset the password, and the login screen still on the stack then signs in with it. Both kinds of
 * bad input, an empty phone or a mismatched confirmation and a wrong code, leave the old password
 * working.
 */
package com.lorberio.batterycar.user.ui.activity;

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
public class ForgotPasswordActivityTest {

    @Test
    public void passwordIsResetBySmsThenUsedToLogIn() {
        // A fresh rider per test keeps one test's reset from changing the other test's password.
        String phone = Ui.newRider();
        UserLoginActivity login = Ui.start(UserLoginActivity.class);
        Ui.click(login, R.id.forgot_password);
        ForgotPasswordActivity forgot = Ui.next(ForgotPasswordActivity.class);
        DetermineRegisteredActivity determine = open(forgot, phone);
        // The code is fetched from the stub under the lost-password purpose, which must match what
        // the screen requested.
        Ui.type(determine, R.id.ver_edt, Ui.smsCode("lost", phone));
        Ui.type(determine, R.id.new_password, "654321");
        Ui.type(determine, R.id.determine_password, "654321");
        Ui.click(determine, R.id.submit_btn);
        Ui.awaitToast("密码重置成功");
        // Passing the reset screen's result back makes the forgot-password screen finish, leaving
        // the original login screen on top.
        Ui.returnResult(forgot, determine);
        assertTrue(forgot.isFinishing());

        // The login screen opened at the start is reused, so the new password is checked through
        // the real login form.
        Ui.type(login, R.id.user_name, phone);
        Ui.type(login, R.id.user_pwd, "654321");
        Ui.click(login, R.id.login_but);
        Ui.next(IndexActivity.class);
    }

    @Test
    public void emptyPhoneMismatchAndWrongCodeAreRefused() {
        String phone = Ui.newRider();
        ForgotPasswordActivity forgot = Ui.start(ForgotPasswordActivity.class);
        Ui.click(forgot, R.id.update_pwd);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        DetermineRegisteredActivity determine = open(forgot, phone);
        // Chooses a code that surely differs from the one sent: if the real code is 111111, then
        // 222222 is typed, and otherwise 111111.
        String wrong = "111111".equals(Ui.smsCode("lost", phone)) ? "222222" : "111111";
        Ui.type(determine, R.id.ver_edt, wrong);
        Ui.type(determine, R.id.new_password, "654321");
        // The confirmation differs by one digit, and that is caught locally before the code is
        // checked, so the toast appears without waiting.
        Ui.type(determine, R.id.determine_password, "654320");
        Ui.click(determine, R.id.submit_btn);
        assertEquals("确认密码与新密码不一致", ShadowToast.getTextOfLatestToast());
        Ui.type(determine, R.id.determine_password, "654321");
        Ui.click(determine, R.id.submit_btn);
        // With the passwords now equal, the wrong code reaches the server and is refused there.
        Ui.awaitToast("验证码错误");
        assertFalse(determine.isFinishing());
        // Since no reset happened, the rider's starting password 123456 still signs in.
        Ui.signIn(phone, "123456", IndexActivity.class);
    }

    /** Asks for a reset of this phone; the next screen sends the code by itself. */
    private static DetermineRegisteredActivity open(ForgotPasswordActivity forgot, String phone) {
        Ui.type(forgot, R.id.user_name, phone);
        Ui.click(forgot, R.id.update_pwd);
        DetermineRegisteredActivity determine = Ui.next(DetermineRegisteredActivity.class);
        Ui.awaitToast("验证码已发送");
        return determine;
    }
}
