/*
 * Robolectric tests run rider and merchant sign-up end to end against the ShopStore stub server. A
 * rider goes through the guide, the form, the capture screen (scan or skip), the registered-info
 * screen and home. The tests check UserInfoConfig, GPSData and the ShopStore members, car_users
 * and stores tables. The helpers chain in order: fill completes the form and requests a real SMS
 * code, scan or skipScan then passes the capture screen, and pickArea drives the three-level
 * region picker. freePhone derives a phone from ShopStore's next member id, so each registration
 * uses a number no member has yet.
 */
package com.lorberio.batterycar.user.ui.activity;

import android.app.Activity;
import android.widget.ListView;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;
import com.lorberio.batterycar.entity.internet.AreaData;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.tools.CheckStatusTest;
import com.lorberio.batterycar.main.tools.MerchantDataUtils;
import com.lorberio.batterycar.main.ui.activity.AddressActivity;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;
import com.lorberio.batterycar.main.ui.activity.GuideActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.main.ui.activity.RegisteredInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopServer;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UserRegisteredActivityTest {

    /** The seed's unbound car without a tracker that only this test scans (18 characters). */
    private static final String QR = "TX4187100030000000";

    @Test
    public void memberRegistersWithScannedCar() {
        GuideActivity guide = Ui.start(GuideActivity.class);
        Ui.click(guide, R.id.guide_regit);
        // The form is reached from the guide's register button.
        UserRegisteredActivity form = Ui.next(UserRegisteredActivity.class);
        String phone = fill(form);
        Ui.click(form, R.id.red_next);
        CaptureActivity capture = Ui.next(CaptureActivity.class);
        Ui.scan(capture, QR);
        // Handing the capture result back makes the form ask with a dialog, which 确定 confirms.
        Ui.returnResult(form, capture);
        Ui.clickDialog("确定");

        RegisteredInfoActivity info = Ui.next(RegisteredInfoActivity.class);
        // The frame code is sixteen zeros followed by the 18-character scan, 34 characters in all,
        // and the app stores that same value as USER_CAR.
        assertEquals("0000000000000000" + QR, Ui.text(info, R.id.frame_code));
        Ui.click(info, R.id.determine);
        Ui.next(IndexActivity.class);
        assertEquals("0000000000000000" + QR, UserInfoConfig.getUSER_CAR());
        assertEquals("1", UserInfoConfig.getIS_OWNER());
        synchronized (ShopStore.class) {
            // The new member is linked in car_users to car 30, the seed's car for this QR.
            assertEquals("30", ShopStore.str(ShopStore.find(ShopStore.carUsers, "member_id", Ui.member(phone, "member_id")), "car_id"));
        }
    }

    /** The phone was last used by the owner of car 1 and its tracker; the app starts anew on the guide. */
    @Test
    public void memberSkipsTheScanAndRegistersWithoutCar() {
        // Signing in as the owner of car 1 first leaves car and tracker state behind. The
        // registration without a car must reset USER_CAR, IS_OWNER and GPSData.DriverId to empty
        // strings.
        Ui.signIn("13800000001", "123456", IndexActivity.class);
        Ui.resetGps();
        String phone = registerWithoutCar();
        assertEquals("", UserInfoConfig.getUSER_CAR());
        assertEquals("", UserInfoConfig.getIS_OWNER());
        assertEquals("", GPSData.DriverId);
        assertEquals(phone, UserInfoConfig.getUSER_NAME());
        // fill clicks R.id.women, so the stored gender is "female".
        assertEquals("female", Ui.member(phone, "gender"));
    }

    @Test
    public void aRegisteredMembersExpiredTokenIsRenewedSilently() {
        String phone = registerWithoutCar();
        synchronized (ShopStore.class) {
            // An expires of 0 makes the session token already expired on the server, yet the
            // gender change must still succeed, 男 becoming "male".
            ShopStore.tokens.get(UserInfoConfig.getUSER_TOKEN()).expires = 0;
        }
        CheckStatusTest.pickGender("男");
        Ui.awaitToast("修改成功");
        assertEquals("male", Ui.member(phone, "gender"));
    }

    @Test
    public void formChecksAndWrongCodeAreRefused() {
        UserRegisteredActivity form = Ui.start(UserRegisteredActivity.class);
        String phone = fill(form);
        Ui.type(form, R.id.phone, "13600000000");
        Ui.click(form, R.id.red_next);
        // The phone differs from the one the code was sent to, so submit is refused at once
        // without a request, and the toast can be read without waiting.
        assertEquals("输入的手机号于获取验证码的手机号不同", ShadowToast.getTextOfLatestToast());
        Ui.type(form, R.id.phone, phone);
        Ui.type(form, R.id.pass_q, "654321");
        Ui.click(form, R.id.red_next);
        assertEquals("密码于确认密码不同", ShadowToast.getTextOfLatestToast());

        Ui.type(form, R.id.pass_q, "123456");
        String code = Ui.text(form, R.id.ver_code);
        // Chooses a code sure to be wrong: 222222 if the form holds 111111, otherwise 111111.
        Ui.type(form, R.id.ver_code, "111111".equals(code) ? "222222" : "111111");
        RegisteredInfoActivity info = skipScan(form);
        Ui.click(info, R.id.determine);
        // The wrong code is only rejected when the info screen submits, and no member row may be
        // created.
        Ui.awaitToast("验证码错误");
        synchronized (ShopStore.class) {
            assertNull(ShopStore.find(ShopStore.members, "uname", phone));
        }
    }

    @Test
    public void unreadableCodeAndLoginRepliesEndTheWait() {
        UserRegisteredActivity form = Ui.start(UserRegisteredActivity.class);
        Ui.type(form, R.id.phone, freePhone());
        // Ui.answering swaps the SMS reply for a failure, which the form must report as 请求失败.
        Ui.answering("b2c.member.send_signup_sms", ShopServer.fail("短信发送失败"), () -> {
            Ui.click(form, R.id.get_ver_code);
            Ui.awaitToast("请求失败");
        });
        // fill requests a code again, since the failed request gave none.
        fill(form);
        RegisteredInfoActivity info = skipScan(form);
        // The sign-in reply is swapped for ShopServer.action(true, ...). The app must still report
        // 登陆失败 and, as checked next, close its waiting dialog.
        Ui.answering("b2c.member.signin", ShopServer.action(true, "登录成功"), () -> {
            Ui.click(info, R.id.determine);
            Ui.awaitToast("登陆失败");
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void merchantRegistersThenLogsIn() {
        UserRegisteredActivity form = Ui.start(UserRegisteredActivity.class);
        Ui.click(form, R.id.merchant_register);
        MerchantRegisterActivity register = Ui.next(MerchantRegisterActivity.class);
        String phone = freePhone();
        Ui.type(register, R.id.name, "钱进");
        pickArea(register);
        Ui.type(register, R.id.address, "新街口北大街9号");
        Ui.type(register, R.id.mobile, phone);
        Ui.click(register, R.id.ver_code_btn);
        Ui.awaitToast("发送成功");
        Ui.type(register, R.id.ver_code, Ui.smsCode("signup", phone));
        Ui.type(register, R.id.password, "123456");
        Ui.type(register, R.id.confirm_password, "123456");
        Ui.type(register, R.id.title_name, "新街口换电站");
        Ui.type(register, R.id.id_code, "110101198808085678");
        Ui.click(register, R.id.submit);
        // Submitting with no service item ticked is refused locally, before any request.
        assertEquals("请选择商户服务项目", ShadowToast.getTextOfLatestToast());
        Ui.click(register, R.id.electricity_cb);
        Ui.click(register, R.id.submit);
        Ui.awaitToast("注册成功，请登录");

        UserLoginActivity login = Ui.next(UserLoginActivity.class);
        Ui.type(login, R.id.user_name, phone);
        Ui.type(login, R.id.user_pwd, "123456");
        Ui.click(login, R.id.login_but);
        Ui.next(StoreHomeActivity.class);
        synchronized (ShopStore.class) {
            Map<String, Object> store = ShopStore.find(ShopStore.stores, "title", "新街口换电站");
            // The new store carries the member code the app kept in MerchantDataUtils, and
            // is_electricity "1" from the ticked box.
            assertEquals(MerchantDataUtils.MerchantCode, ShopStore.str(store, "member_code"));
            assertEquals("1", ShopStore.str(store, "is_electricity"));
        }
    }

    @Test
    public void aWrongScanIsRefusedAndEachScanSendsTheModelShownChecked() {
        UserRegisteredActivity form = Ui.start(UserRegisteredActivity.class);
        fill(form);
        scan(form, "8680001234567891");
        // A 16-digit tracker-style code is refused as 非法信息.
        assertEquals("非法信息", ShadowToast.getTextOfLatestToast());

        scan(form, QR);
        // Picking 60V20Ah in the model dialog before confirming sends that model to the info
        // screen.
        Ui.clickDialog("60V20Ah电池");
        Ui.clickDialog("确定");
        assertEquals("60V20Ah电池", Ui.text(Ui.next(RegisteredInfoActivity.class), R.id.batteryModel));
        // back on the form, the rider scans again and keeps the model the dialog shows checked
        scan(form, QR);
        // On the second scan the dialog shows 48V20Ah checked again, and confirming must send that
        // model rather than the earlier pick.
        Ui.clickDialog("确定");
        assertEquals("48V20Ah电池", Ui.text(Ui.next(RegisteredInfoActivity.class), R.id.batteryModel));
    }

    /** Fills the rider form as a user would, the SMS code included; returns the new phone. */
    private static String fill(UserRegisteredActivity form) {
        String phone = freePhone();
        Ui.type(form, R.id.nickname, "新骑手");
        Ui.type(form, R.id.name, "陈晨");
        Ui.click(form, R.id.women);
        pickArea(form);
        Ui.type(form, R.id.address, "东直门内大街1号");
        Ui.type(form, R.id.phone, phone);
        Ui.type(form, R.id.code_id, "110101199505055678");
        Ui.click(form, R.id.get_ver_code);
        Ui.awaitToast("发送成功");
        // The code is read from the stub server's record of the signup SMS sent to this phone.
        Ui.type(form, R.id.ver_code, Ui.smsCode("signup", phone));
        Ui.type(form, R.id.pass_y, "123456");
        Ui.type(form, R.id.pass_q, "123456");
        return phone;
    }

    /** Picks 北京/北京市/东城区 in the region screen and hands it back. */
    private static void pickArea(Activity caller) {
        Ui.click(caller, R.id.area);
        AddressActivity address = Ui.next(AddressActivity.class);
        ListView list = address.findViewById(R.id.show_address);
        for (String name : new String[]{"北京", "北京市", "东城区"}) {
            // Each click refills the list asynchronously, so the test waits until item 0 is the
            // expected name before clicking it.
            Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && name.equals(((AreaData.DataEntity) list.getAdapter().getItem(0)).getLocal_name()));
            list.performItemClick(null, 0, 0);
        }
        Ui.returnResult(caller, address);
        // The chosen levels are shown joined with slashes.
        assertEquals("北京/北京市/东城区", Ui.text(caller, R.id.area));
    }

    /** Registers from the guide without a car and opens the home screen; returns the phone. */
    private static String registerWithoutCar() {
        Ui.click(Ui.start(GuideActivity.class), R.id.guide_regit);
        UserRegisteredActivity form = Ui.next(UserRegisteredActivity.class);
        String phone = fill(form);
        // determine on the info screen registers the member and signs them in, landing on
        // IndexActivity.
        Ui.click(skipScan(form), R.id.determine);
        Ui.next(IndexActivity.class);
        return phone;
    }

    private static void scan(UserRegisteredActivity form, String code) {
        Ui.click(form, R.id.red_next);
        CaptureActivity capture = Ui.next(CaptureActivity.class);
        Ui.scan(capture, code);
        Ui.returnResult(form, capture);
    }

    private static RegisteredInfoActivity skipScan(UserRegisteredActivity form) {
        Ui.click(form, R.id.red_next);
        CaptureActivity capture = Ui.next(CaptureActivity.class);
        Ui.click(capture, R.id.capture_skip);
        Ui.returnResult(form, capture);
        return Ui.next(RegisteredInfoActivity.class);
    }

    private static String freePhone() {
        synchronized (ShopStore.class) {
            // The next member id, zero-padded to eight digits, follows 136; for example an id of
            // "57" gives "13600000057".
            return String.format("136%08d", Integer.parseInt(ShopStore.nextId(ShopStore.members, "member_id")));
        }
    }
}
