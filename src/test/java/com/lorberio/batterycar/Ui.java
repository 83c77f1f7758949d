package com.lorberio.batterycar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorberio.batterycar.common.api.APIUtils;
import com.lorberio.batterycar.gps.model.GPSData;
import com.lorberio.batterycar.main.ui.activity.CaptureActivity;
import com.lorberio.batterycar.main.ui.activity.IndexActivity;
import com.lorberio.batterycar.user.ui.activity.UserLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.nereo.imagechoose.MultiImageSelectorActivity;
import stubserver.ShopServer;
import stubserver.ShopStore;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-in servers run once per JVM; replies arrive on the main looper.
 */
public final class Ui {

    static {
        StubServers.start();
    }

    private Ui() {
    }

    /** Idles the main looper until the condition holds (at most 30 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs body while the shop server answers this method with an HTTP error, as a failed network does; then serves it again. */
    public static void offline(String method, Runnable body) {
        serving(method, q -> {
            throw new IllegalStateException("offline");
        }, body);
    }

    /** As offline, and waits until the screen tells of the failure (a new toast). */
    public static void offlineUntilTold(String method, Runnable body) {
        int shown = ShadowToast.shownToastCount();
        offline(method, () -> {
            body.run();
            await(() -> ShadowToast.shownToastCount() > shown);
        });
    }

    /** Runs body while the shop server answers this method with reply; then serves it again. */
    public static void answering(String method, String reply, Runnable body) {
        serving(method, q -> reply, body);
    }

    private static void serving(String method, ShopServer.Method handler, Runnable body) {
        Map<String, ShopServer.Method> methods = ReflectionHelpers.getStaticField(ShopServer.class, "METHODS");
        ShopServer.Method real = methods.get(method);
        ShopServer.register(method, handler);
        try {
            body.run();
        } finally {
            ShopServer.register(method, real);
        }
    }

    /** Starts the activity as the launcher or a caller would, and returns it resumed. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Waits for the next screen the app starts, checks its class and opens it. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return start(cls, next[0]);
    }

    /** Taps an entry of the home screen's mine tab and opens the screen it starts. */
    public static <T extends Activity> T fromMine(IndexActivity home, int entry, Class<T> screen) {
        click(home, R.id.tab_mine);
        click(home, entry);
        return next(screen);
    }

    /** Signs the rider in (password 123456) and opens a screen from the mine tab. */
    public static <T extends Activity> T fromMine(String phone, int entry, Class<T> screen) {
        return fromMine(signIn(phone, "123456", IndexActivity.class), entry, screen);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view of the latest dialog that shows this text (a button, a choice). */
    public static void clickDialog(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message the latest dialog shows ("" while none shows one). */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(me.drakeet.materialdialog.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the result of a screen that has finished back to the screen (or fragment) that started it for result. */
    public static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the scanner's camera a QR code of this text: one preview frame (NV21, luminance first). */
    public static void scan(CaptureActivity capture, String text) {
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr;
        try {
            qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        } catch (WriterException e) {
            throw new AssertionError(e);
        }
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new rider without a car: password 123456, nickname 新骑手, female (else a copy of the seed rider 13800000002); returns its phone. */
    public static String newRider() {
        synchronized (ShopStore.class) {
            Map<String, Object> m = new LinkedHashMap<>(ShopStore.find(ShopStore.members, "uname", "13800000002"));
            String id = ShopStore.nextMemberId();
            String phone = String.format("137%08d", Integer.parseInt(id));
            m.put("member_id", id);
            m.put("uname", phone);
            m.put("password", APIUtils.extendsPassMd5("123456", phone, ShopStore.str(m, "createtime")));
            m.put("nickname", "新骑手");
            m.put("gender", "female");
            ShopStore.members.add(m);
            return phone;
        }
    }

    /** A new rider (as newRider) owning a car of its own without a tracker (its code starts with 16 zeros); returns its phone. */
    public static String newRiderWithCar() {
        String phone = newRider();
        synchronized (ShopStore.class) {
            String carId = ShopStore.nextId(ShopStore.cars, "car_id");
            Map<String, Object> car = new LinkedHashMap<>(ShopStore.find(ShopStore.cars, "car_id", "1"));
            car.put("car_id", carId);
            car.put("vin", String.format("0000000000000000TX%016d", Long.parseLong(carId)));
            car.put("gps", "0000000000000000");
            ShopStore.cars.add(car);
            Map<String, Object> link = new LinkedHashMap<>(ShopStore.find(ShopStore.carUsers, "car_id", "1"));
            link.put("id", ShopStore.nextId(ShopStore.carUsers, "id"));
            link.put("car_id", carId);
            link.put("member_id", member(phone, "member_id"));
            ShopStore.carUsers.add(link);
            return phone;
        }
    }

    /**
     * A new merchant (password 123456) with an open store of its own: a copy of M10001, 200 km north
     * of it (off the riders' nearby lists), offering rescue too, with M10001's slides and stock;
     * returns its phone (the store's code is MerchantDataUtils.MerchantCode once it has logged in).
     */
    public static String newMerchant() {
        synchronized (ShopStore.class) {
            String id = ShopStore.nextMemberId();
            String phone = String.format("139%08d", Long.parseLong(id));
            String code = "M" + (20000 + Long.parseLong(id));
            Map<String, Object> m = new LinkedHashMap<>(ShopStore.find(ShopStore.members, "uname", "13900000001"));
            m.put("member_id", id);
            m.put("uname", phone);
            m.put("password", APIUtils.extendsPassMd5("123456", phone, ShopStore.str(m, "createtime")));
            m.put("member_code", code);
            ShopStore.members.add(m);
            Map<String, Object> s = new LinkedHashMap<>(ShopStore.find(ShopStore.stores, "member_code", "M10001"));
            s.put("member_id", id);
            s.put("member_code", code);
            s.put("mobile", phone);
            s.put("is_rescue", "1");
            // far from the riders' default location, so that it stays off their nearby lists
            s.put("latitude", "41.915000");
            s.put("slider", new ArrayList<>((List<?>) s.get("slider")));
            ShopStore.stores.add(s);
            for (Map<String, Object> row : ShopStore.filter(ShopStore.stock, "member_code", "M10001")) {
                Map<String, Object> copy = new LinkedHashMap<>(row);
                copy.put("count_id", ShopStore.nextId(ShopStore.stock, "count_id"));
                copy.put("member_code", code);
                ShopStore.stock.add(copy);
            }
            return phone;
        }
    }

    /** Taps the map where this point is drawn, as a finger does (down, then up on the map's surface). */
    public static void tapMap(MapView map, LatLng point) {
        Point p = map.getMap().getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A field of the member who logs in with this phone, as the server keeps it. */
    public static String member(String phone, String field) {
        synchronized (ShopStore.class) {
            return ShopStore.str(ShopStore.find(ShopStore.members, "uname", phone), field);
        }
    }

    /** The SMS code the server last sent to this phone for the purpose (signup, lost, add-driver, transfer). */
    public static String smsCode(String purpose, String phone) {
        synchronized (ShopStore.class) {
            return ShopStore.smsCodes.get(purpose + ":" + phone);
        }
    }

    /** Puts a 64×48 picture, me.png, in the gallery, picks it in the picker that button opens and hands it back. */
    public static void pickPicture(Activity caller, int button) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(0x1E, 0x88, 0xE5));
        try (OutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        click(caller, button);
        MultiImageSelectorActivity picker = next(MultiImageSelectorActivity.class);
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("me.png", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        returnResult(caller, picker);
    }

    /** The list view of the pull list in view id. */
    public static ListView pullList(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    /** A drag of dy pixels over the pull list, as a finger makes it (down, move, up). */
    public static void drag(PullToRefreshListView pull, float dy) {
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    /** What each row of the list shows in its view textId (a pull list's header row is left out). */
    public static List<String> rows(ListView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Row i of the list as drawn now (counted from 0 below a pull list's header row), to read or tap its views. */
    public static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Taps row i of the list (counted from 0 below a pull list's header row). */
    public static void clickRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Logs in through the login screen as a user would and opens the home screen that follows
     * (IndexActivity for a rider, StoreHomeActivity for a merchant).
     */
    public static <T extends Activity> T signIn(String phone, String password, Class<T> home) {
        UserLoginActivity login = start(UserLoginActivity.class);
        type(login, R.id.user_name, phone);
        type(login, R.id.user_pwd, password);
        click(login, R.id.login_but);
        return next(home);
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static final String GPS_PASSWORD = GPSData.password;

    /** Forgets the GPS tracker login as a new process (or a logout) does: GPSData is static and outlives a test. */
    public static void resetGps() {
        GPSData.userName = "";
        GPSData.password = GPS_PASSWORD;
        GPSData.DriverId = "";
        GPSData.userToken = "";
        GPSData.isFirst = true;
        GPSData.sDriverData = null;
        GPSData.historicalTrackList = null;
    }
}
