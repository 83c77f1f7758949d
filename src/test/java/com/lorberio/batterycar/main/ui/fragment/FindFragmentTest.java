/*
 * Tests the tracking tab: the live position of the seed car's tracker, the history route query,
 * fence creation and removal, and the prompts for riders without a car or tracker. findTab waits
 * for the tracker token before opening the tab. overlays reads the map's overlay list by
 * reflection so tests can count markers, polylines and circles. Tests that move the tracker or
 * swap the Volley queue put the shared ShopStore row or RequestManager's static queue back in
 * finally blocks. Time is advanced with the main looper's idleFor to end the 15 s poll countdown.
 */
package com.lorberio.batterycar.main.ui.fragment;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.lorberio.batterycar.R;
import com.lorberio.batterycar.Ui;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.network.volley.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.GpsServer;
import stubserver.ShopStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    /** The owner of the seed car 91, whose tracker 8680009100000091 stands at 39.9087, 116.3975. */
    private static final String OWNER = "13700000091";

    @Before
    public void setUp() {
        Ui.resetGps();
    }

    @Test
    public void liveTrackingShowsTheCarWhereItsTrackerIsAndFollowsIt() {
        findTab(OWNER);
        Ui.await(() -> !overlays(Marker.class).isEmpty());
        LatLng car = overlays(Marker.class).get(0).getPosition();
        assertEquals(new LatLng(39.9087, 116.3975), car);
        // The first marker is the car, and the map is centred on it.
        assertEquals(car, FindFragment.mMapView.getMap().getMapStatus().target);

        // the car moves; once the 15 s countdown ends its new position is drawn
        try {
            synchronized (ShopStore.class) {
                // Moving the stored tracker row makes the next poll report a new position.
                device().put("latitude", 39.9123);
            }
            // idleFor runs the main looper 16 s ahead, past the 15 s countdown, so the next poll
            // fires. Its marker is added beside the old one, hence index 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            Ui.await(() -> overlays(Marker.class).size() > 1);
            assertEquals(new LatLng(39.9123, 116.3975), overlays(Marker.class).get(1).getPosition());
        } finally {
            synchronized (ShopStore.class) {
                // Restores the seed latitude even when an assertion fails, since the row is shared
                // with later tests.
                device().put("latitude", 39.9087);
            }
        }
    }

    @Test
    public void historyQueryDrawsTheRouteOfThatTime() {
        IndexActivity index = findTab(OWNER);
        Ui.click(index, R.id.select_service_pattern);
        Ui.click(index, R.id.historical_track);
        // The window runs from two hours ago to a minute ahead, so it covers the last hour's
        // points but not older ones.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, -2);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.MINUTE, 1);
        pickTime(index, R.id.start_time, from);
        pickTime(index, R.id.end_time, to);
        // The field shows the picked start time to the minute.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(from.getTime()), Ui.text(index, R.id.start_time));
        Ui.click(index, R.id.operation_btn);
        Ui.await(() -> !overlays(Polyline.class).isEmpty());
        // the five points of the last hour, not the one of three days ago
        List<LatLng> route = overlays(Polyline.class).get(0).getPoints();
        assertEquals(5, route.size());
        assertEquals(new LatLng(39.904, 116.39), route.get(0));
        assertEquals(new LatLng(39.9087, 116.3975), route.get(4));

        // a second query, of the two points 40 and 30 minutes old: no stop of the first route is left in it
        long started = ReflectionHelpers.<Long>getStaticField(GpsServer.class, "started") * 1000;
        from.setTimeInMillis(started - 45 * 60000);
        to.setTimeInMillis(started - 25 * 60000);
        pickTime(index, R.id.start_time, from);
        pickTime(index, R.id.end_time, to);
        Ui.click(index, R.id.operation_btn);
        LatLng start = new LatLng(39.9068, 116.395);
        // The first route's polyline is still drawn, so the await also checks the first point to
        // know the second reply has replaced it.
        Ui.await(() -> !overlays(Polyline.class).isEmpty() && start.equals(overlays(Polyline.class).get(0).getPoints().get(0)));
        assertEquals(Arrays.asList(start, new LatLng(39.9079, 116.3962)), overlays(Polyline.class).get(0).getPoints());
    }

    @Test
    public void aMapTapWhileTrackingLeavesOnePollEvery15s() {
        findTab(OWNER);
        Ui.await(() -> !overlays(Marker.class).isEmpty());
        // Tapping the car opens its window, whose location_tv the await looks for.
        Ui.tapMap(FindFragment.mMapView, overlays(Marker.class).get(0).getPosition());
        Ui.await(() -> FindFragment.mMapView.findViewById(R.id.location_tv) != null);
        // a tap beside the car closes its window and redraws the car while the countdown runs
        Ui.tapMap(FindFragment.mMapView, FindFragment.mMapView.getMap().getProjection().fromScreenLocation(new Point(5, 5)));
        Ui.await(() -> overlays(Marker.class).size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Ui.await(() -> overlays(Marker.class).size() > 1);
        // After the countdown exactly one new marker must appear. Waiting a second lets the reply
        // of any extra poll arrive, which would show as a third marker.
        waitForReplies();
        assertEquals(2, overlays(Marker.class).size());
    }

    @Test
    public void aTrackerWithoutARecordKeepsTheScreenUp() {
        IndexActivity index = findTab(OWNER);
        Ui.await(() -> !overlays(Marker.class).isEmpty());
        noRecord(() -> {
            // With the tracker answering state 1 and no data, the poll after the countdown shows
            // the no-data toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            Ui.awaitToast("暂无实时数据");
        });
        // Clears that toast so the next awaitToast needs a new one.
        ShadowToast.reset();
        // The track button and a tap on the car both answer with the toast, and no car window
        // opens.
        Ui.click(index, R.id.operation_btn);
        Ui.tapMap(FindFragment.mMapView, overlays(Marker.class).get(0).getPosition());
        Ui.awaitToast("暂无实时数据");
        assertNull(FindFragment.mMapView.findViewById(R.id.location_tv));
    }

    @Test
    public void aTrackerRefusingTheFirstFetchKeepsTheTrackButtonUp() {
        IndexActivity index = Ui.signIn(OWNER, "123456", IndexActivity.class);
        Ui.await(() -> !GPSData.userToken.isEmpty());
        // With the token set to "0", the tab's first device fetch is refused, and the track button
        // then draws no marker.
        GPSData.userToken = "0"; // the tracker's session has ended
        Ui.click(index, R.id.tab_find);
        // A non-null sDriverData means the tab's fetch has replied.
        Ui.await(() -> GPSData.sDriverData != null);
        Ui.click(index, R.id.operation_btn);
        assertTrue(overlays(Marker.class).isEmpty());
    }

    /** Runs body while the tracker answers that it holds no record of the car (state 1, no data). */
    private static void noRecord(Runnable body) {
        Network real = new BasicNetwork(new HurlStack());
        // Answers any getDeviceData request with the no-record body and passes every other request
        // to an HTTP network. NoCache keeps replies from being reused across requests.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> request.getUrl().contains("/getDeviceData")
                ? new NetworkResponse("{\"state\":\"1\",\"data\":[]}".getBytes()) : real.performRequest(request));
        // The current queue is kept and put back in finally so later tests use it. The new queue
        // is started before it is installed so requests it takes get processed.
        RequestQueue kept = ReflectionHelpers.getStaticField(RequestManager.class, "sQueue");
        queue.start();
        ReflectionHelpers.setStaticField(RequestManager.class, "sQueue", queue);
        try {
            body.run();
        } finally {
            ReflectionHelpers.setStaticField(RequestManager.class, "sQueue", kept);
            queue.stop();
        }
    }

    /** Gives replies to requests already sent a second to arrive. */
    private static void waitForReplies() {
        long end = System.currentTimeMillis() + 1000;
        // Passes only once wall time is past the end one second ahead.
        Ui.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void fenceIsCreatedAroundTheCarShownAndRemoved() {
        IndexActivity index = findTab(OWNER);
        Ui.await(() -> !overlays(Marker.class).isEmpty());
        Ui.click(index, R.id.select_service_pattern);
        Ui.click(index, R.id.electronic_fence);
        Ui.type(index, R.id.rad_edt, "500");
        Ui.click(index, R.id.operation_btn);
        Ui.awaitToast("创建成功");
        Ui.await(() -> !overlays(Circle.class).isEmpty());
        // The drawn circle's radius and the stored fence both use the 500 typed, and the fence
        // centre is the car's latitude 39.9087.
        assertEquals(500, (int) ReflectionHelpers.getField(overlays(Circle.class).get(0), "radius"));
        synchronized (ShopStore.class) {
            Map<?, ?> fence = (Map<?, ?>) device().get("fence");
            assertEquals(500, fence.get("fence_rad"));
            assertEquals(39.9087, (double) fence.get("fence_lat"), 1e-9);
        }

        // Removing the fence clears the circle and the stored fence, leaving only the car's
        // marker.
        Ui.click(index, R.id.remove_enclosure);
        Ui.await(() -> overlays(Circle.class).isEmpty());
        assertEquals(1, overlays(Marker.class).size());
        synchronized (ShopStore.class) {
            assertNull(device().get("fence"));
        }
    }

    @Test
    public void noCarAndNoTrackerShowTheirPrompts() {
        IndexActivity index = Ui.signIn(Ui.newRider(), "123456", IndexActivity.class);
        Ui.click(index, R.id.tab_find);
        // A rider with no car sees the no-tracker image with an enabled add button that opens the
        // scanner.
        assertEquals(View.VISIBLE, index.findViewById(R.id.no_gps_image).getVisibility());
        assertTrue(index.findViewById(R.id.add_gps).isEnabled());
        Ui.click(index, R.id.add_gps);
        Ui.next(CaptureActivity.class);

        // the seed car 94 of 13700000098 has no tracker (its code starts with 16 zeros)
        Ui.resetGps();
        index = Ui.signIn("13700000098", "123456", IndexActivity.class);
        Ui.click(index, R.id.tab_find);
        assertEquals(View.VISIBLE, index.findViewById(R.id.no_gps_image).getVisibility());
        // With a car but no tracker, the add button is disabled and no tracker login happens.
        assertFalse(index.findViewById(R.id.add_gps).isEnabled());
        assertEquals("", GPSData.userToken);
    }

    /** Signs in, waits for the tracker login the home tab starts and opens the tracking tab. */
    public static IndexActivity findTab(String phone) {
        IndexActivity index = Ui.signIn(phone, "123456", IndexActivity.class);
        Ui.await(() -> !GPSData.userToken.isEmpty());
        Ui.click(index, R.id.tab_find);
        return index;
    }

    /** Picks a day and a time in the popup the time field opens. */
    private static void pickTime(IndexActivity index, int field, Calendar at) {
        // time_confirm is tapped once after the date is set and once after the time is set.
        Ui.click(index, field);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) popup.findViewById(R.id.date_picker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        popup.findViewById(R.id.time_confirm).performClick();
        TimePicker time = popup.findViewById(R.id.time_picker);
        time.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
        time.setCurrentMinute(at.get(Calendar.MINUTE));
        popup.findViewById(R.id.time_confirm).performClick();
    }

    /** What the tracking map draws, of one kind. */
    private static <T extends Overlay> List<T> overlays(Class<T> kind) {
        List<T> found = new ArrayList<>();
        // Reads the map's field named overlays and keeps only instances of the given kind.
        for (Object o : ReflectionHelpers.<List<?>>getField(FindFragment.mMapView.getMap(), "overlays")) {
            if (kind.isInstance(o)) {
                found.add(kind.cast(o));
            }
        }
        return found;
    }

    private static Map<String, Object> device() {
        // The tracker row of the seed car, found by its device id; callers hold the ShopStore
        // lock.
        return ShopStore.find(ShopStore.gpsDevices, "did", "8680009100000091");
    }
}
