/*
 * Robolectric tests open the car transfer from the mine page as a seeded owner and send a code to
 * a fresh buyer from Ui.newRider. They then submit the buyer's ID card and SMS code. A good
 * submission moves the owner's car_users link in ShopStore to the buyer as owner and finishes the
 * screen. A changed phone or a foreign ID card is refused and every link stays as it was.
 */
package com.lorberio.batterycar.user.ui.activity;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.common.api.UserInfoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserTransferCarActivityTest {

    @Test
    public void ownerTransfersTheCarToAnotherMember() {
        String buyer = Ui.newRider();
        // the seed car 93 of 13700000096, which only this test transfers
        UserTransferCarActivity transfer = open("13700000096", buyer);
        // The buyer's own identity card is read from ShopStore, so the server's match check
        // passes.
        Ui.type(transfer, R.id.id_code, Ui.member(buyer, "identity_card"));
        Ui.type(transfer, R.id.ver_code, Ui.smsCode("transfer", buyer));
        Ui.click(transfer, R.id.confirmation);
        Ui.awaitToast("转让成功");
        // Success closes the screen and clears the owner's local USER_CAR.
        assertTrue(transfer.isFinishing());
        assertEquals("", UserInfoConfig.getUSER_CAR());
        synchronized (ShopStore.class) {
            Map<String, Object> link = ShopStore.find(ShopStore.carUsers, "car_id", "93");
            assertEquals(Ui.member(buyer, "member_id"), ShopStore.str(link, "member_id"));
            assertEquals("1", ShopStore.str(link, "is_owner"));
            // The former owner, member 96, is left with no car link at all.
            assertNull(ShopStore.find(ShopStore.carUsers, "member_id", "96"));
        }
    }

    @Test
    public void mismatchedPhoneAndIdCardAreRefused() {
        String buyer = Ui.newRider();
        UserTransferCarActivity transfer = open("13700000091", buyer);
        Ui.type(transfer, R.id.id_code, "110101199909099999");
        Ui.type(transfer, R.id.ver_code, Ui.smsCode("transfer", buyer));
        // A phone different from the one the code went to is refused locally, before any request.
        Ui.type(transfer, R.id.user_phone, "13700000092");
        Ui.click(transfer, R.id.confirmation);
        assertEquals("获取验证码的手机号和提交的手机号不符", ShadowToast.getTextOfLatestToast());

        Ui.type(transfer, R.id.user_phone, buyer);
        Ui.click(transfer, R.id.confirmation);
        // The ID card belongs to nobody with this phone, so the server refuses and the screen
        // stays open.
        Ui.awaitToast("身份证号与手机号不符");
        assertFalse(transfer.isFinishing());
        synchronized (ShopStore.class) {
            // Owner 91 keeps car 91 and the buyer gains no link.
            assertEquals("91", ShopStore.str(ShopStore.find(ShopStore.carUsers, "member_id", "91"), "car_id"));
            assertNull(ShopStore.find(ShopStore.carUsers, "member_id", Ui.member(buyer, "member_id")));
        }
    }

    /** The owner opens the transfer from the personal centre and has a code sent to the buyer. */
    private static UserTransferCarActivity open(String owner, String buyer) {
        UserTransferCarActivity transfer = Ui.fromMine(owner, R.id.user_trans_car, UserTransferCarActivity.class);
        Ui.type(transfer, R.id.user_phone, buyer);
        Ui.click(transfer, R.id.ver_btn);
        // Waiting for this toast makes sure the code exists before Ui.smsCode reads it.
        Ui.awaitToast("验证码已发送");
        return transfer;
    }
}
