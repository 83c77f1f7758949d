/*
 * Drives the rescue store's details screen under Robolectric. Each test reaches the store's map
 * window through RescueFragmentTest's helpers, opens the details, then taps call or commit. It
 * checks the started intent, the toast, whether the screen finishes and the rescues ShopStore
 * holds for the rider. Inside each Ui.offline block one named server call fails, as the failure
 * toasts awaited there show. After the block the same taps are retried against the working server.
 */
package com.lorberio.batterycar.main.ui.activity;

import android.content.Intent;

import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.main.ui.fragment.RescueFragment;
import com.lorberio.batterycar.main.ui.fragment.RescueFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RescueDetailsActivityTest {

    /** Taps the map's window of the rescue store and waits for its details. */
    private static RescueDetailsActivity openDetails() {
        // Needs the store's info window already open (tapStore), because info_content is looked up
        // inside the map view. Awaiting the merchant name holds until the details reply has filled
        // the screen, so callers can read the other fields at once.
        RescueFragment.mMapView.findViewById(R.id.info_content).performClick();
        RescueDetailsActivity details = Ui.next(RescueDetailsActivity.class);
        Ui.await(() -> "西城道路救援".equals(Ui.text(details, R.id.merchant_name)));
        return details;
    }

    @Test
    public void theStoreDetailsShowTheStoreAndSendARescueRequest() {
        RescueFragmentTest.openRescueTab(Ui.newRiderWithCar());
        RescueFragmentTest.tapStore();
        RescueDetailsActivity details = openDetails();
        assertEquals("北京市西城区宣武门外大街6号", Ui.text(details, R.id.merchant_address));
        assertEquals("00:00~23:59", Ui.text(details, R.id.merchant_time));
        Ui.click(details, R.id.call);
        // The intent the call button started must be a dial intent carrying the store's phone
        // number from the details reply.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());

        Ui.click(details, R.id.change_commit);
        Ui.awaitToast("添加救援成功");
        // A successful request finishes the screen. The server then holds exactly one rescue for
        // this rider, in status "0".
        assertTrue(details.isFinishing());
        assertEquals(1, RescueFragmentTest.rescues().size());
        assertEquals("0", RescueFragmentTest.rescues().get(0).get("status"));
    }

    @Test
    public void anotherRescueIsRefusedWhileOneIsActive() {
        RescueFragmentTest.requestRescue();
        // requestRescue has already sent one rescue from the map window. This await confirms the
        // window switched to the active rescue's state before the details screen tries a second
        // request.
        Ui.await(() -> "创建\n成功".equals(RescueFragmentTest.window(R.id.send_rescue)));
        RescueDetailsActivity details = openDetails();
        Ui.click(details, R.id.change_commit);
        Ui.awaitToast("还有正在进行中的救援,请先完成");
        // The refused request keeps the screen open and leaves the server's count at one.
        assertFalse(details.isFinishing());
        assertEquals(1, RescueFragmentTest.rescues().size());
    }

    @Test
    public void aRescueRequestLostToTheNetworkIsShown() {
        RescueFragmentTest.openRescueTab(Ui.newRiderWithCar());
        RescueFragmentTest.tapStore();
        RescueDetailsActivity details = openDetails();
        // Only add_rescue fails here, so the details have loaded; the failure toast shows and the
        // screen stays open.
        Ui.offline("mobileapp.rescue.add_rescue", () -> {
            Ui.click(details, R.id.change_commit);
            Ui.awaitToast("添加救援失败");
        });
        assertFalse(details.isFinishing());
    }

    @Test
    public void aStoreWhoseDetailsFailToLoadStillTakesTheRescueRequest() {
        RescueFragmentTest.openRescueTab(Ui.newRiderWithCar());
        RescueFragmentTest.tapStore();
        // A one-element array lets the lambda hand the activity out, since a lambda may only
        // capture effectively final locals.
        RescueDetailsActivity[] details = new RescueDetailsActivity[1];
        // With get_info failing the merchant name never arrives, so openDetails' await would never
        // end. The click and Ui.next are repeated here instead.
        Ui.offline("mobileapp.business.get_info", () -> {
            RescueFragment.mMapView.findViewById(R.id.info_content).performClick();
            details[0] = Ui.next(RescueDetailsActivity.class);
            Ui.awaitToast("请检查网络链接");
        });
        // no number to dial
        Ui.click(details[0], R.id.call);
        // Without loaded details there is no phone number, so the call tap must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Clears the network toast already shown so the next awaitToast can only match a new one.
        ShadowToast.reset();
        // Commit calls get_my_rescue before sending; when that call fails, the network toast shows
        // again.
        Ui.offline("mobileapp.rescue.get_my_rescue", () -> {
            Ui.click(details[0], R.id.change_commit);
            Ui.awaitToast("请检查网络链接");
        });

        // With all calls answering, commit succeeds, and the rescue still carries the store code
        // M10002 although the details reply never arrived.
        Ui.click(details[0], R.id.change_commit);
        Ui.awaitToast("添加救援成功");
        assertEquals("M10002", RescueFragmentTest.rescues().get(0).get("member_code"));
    }
}
