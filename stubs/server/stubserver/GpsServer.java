// Stand-in for the GPS tracker API (http://<any host>:3000/app/...): it commands no real device; it keeps each
// seeded device's position, track, alarms, fence, lock state and speed limit (ShopStore.gpsDevices) and answers
// from them.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.time;
import static stubserver.ShopStore.find;
import static stubserver.ShopStore.str;

/**
 * POST /app/users/login (username, password) gives a token: a device's own account (user name = device id)
 * sees that device, an account of gps_accounts sees every device. /app/devices/* take the token in the
 * header "token" and the device id in "did". Replies: {"state":"1",...} or {"state":"0","errorInfo":...}.
 */
public class GpsServer {
    public static final int PORT = 3000;

    /** The moment the seed's "ago" times (seconds) count back from. */
    private static long started;
    /** token -> user name */
    private static final Map<String, String> TOKENS = new HashMap<>();

    /** Serves on 127.0.0.1:3000; the store is ShopServer's. */
    public static void start() throws IOException {
        started = ShopServer.now();
        ShopServer.listen(PORT, "gps-server", 2, GpsServer::serve);
        System.out.println("[gps] GPS tracker API on http://127.0.0.1:" + PORT + "/app");
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            // Query and form fields alike; Volley ends a form body with '&', and empty pairs are skipped
            String query = ex.getRequestURI().getRawQuery();
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            ShopRequest q = new ShopRequest((query == null ? "" : query) + "&" + form, null, new byte[0]);
            String reply;
            synchronized (ShopStore.class) {
                reply = ShopServer.json(call(ex.getRequestURI().getPath(), q, ex.getRequestHeaders().getFirst("token")));
            }
            ShopServer.send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> call(String path, ShopRequest q, String token) {
        if ("/app/users/login".equals(path)) {
            return login(q);
        }
        if (!path.startsWith("/app/devices/")) {
            return error("接口不存在");
        }
        String user = token == null ? null : TOKENS.get(token);
        if (user == null) {
            return error("登录已失效，请重新登录");
        }
        Map<String, Object> d = find(ShopStore.gpsDevices, "did", q.param("did"));
        if (d == null || !user.equals(str(d, "did")) && find(ShopStore.gpsAccounts, "username", user) == null) {
            return error("设备不存在");
        }
        switch (path.substring("/app/devices/".length())) {
            case "getDeviceData":
                return ok("data", Collections.singletonList(position(d)));
            case "getDeviceHistory":
                return history(d, q);
            case "getDeviceAlarm":
                return alarms(d, q);
            case "getSingledeviceGeofence":
                return ok("data", d.get("fence") == null ? new ArrayList<>() : Collections.singletonList(d.get("fence")));
            case "saveAndUpdatedeviceGeofence":
                return saveFence(d, q);
            case "removeDeviceGeofence":
                if (d.get("fence") == null) {
                    return error("暂无电子围栏");
                }
                d.put("fence", null);
                return ok(null, null);
            case "getAccStatus":
                return ok("data", Collections.singletonList(Collections.singletonMap("accStatus",
                        "1".equals(str(d, "acc")) ? "电门锁打开" : "电门锁未打开")));
            case "getDeviceStatus":
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("sequenceNum", 1);
                s.put("createDate", time(ShopServer.now()));
                s.put("status", status(d));
                return ok("deviceStatus", Collections.singletonList(s));
            case "lockDevices":
                d.put("locked", "1");
                return ok(null, null);
            case "deviceSpeedLimit":
                if (!q.param("speed").matches("\\d{1,3}")) {
                    return error("限速值有误");
                }
                d.put("speed_limit", q.param("speed"));
                return ok(null, null);
            default:
                return error("接口不存在");
        }
    }

    static Map<String, Object> login(ShopRequest q) {
        String name = q.param("username");
        Map<String, Object> account = find(ShopStore.gpsDevices, "did", name);
        if (account == null) {
            account = find(ShopStore.gpsAccounts, "username", name);
        }
        if (name.isEmpty() || account == null || !str(account, "password").equals(q.param("password"))) {
            return error("用户名或密码错误");
        }
        String token = ShopStore.randomHex(16);
        TOKENS.put(token, name);
        return ok("token", token);
    }

    /** The device's last report. */
    private static Map<String, Object> position(Map<String, Object> d) {
        String now = time(ShopServer.now());
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("sequenceNum", 1);
        p.put("battery", str(d, "battery"));
        p.put("mileage", str(d, "mileage"));
        p.put("speed", str(d, "speed"));
        p.put("createDate", now);
        p.put("locationStatus", 1);
        p.put("latitude", d.get("latitude"));
        p.put("longitude", d.get("longitude"));
        p.put("locationDate", now);
        return p;
    }

    /** Track points [latitude, longitude, seconds ago] reported between datefrom and dateto. */
    private static Map<String, Object> history(Map<String, Object> d, ShopRequest q) {
        long[] range = range(q);
        if (range == null) {
            return error("时间格式错误");
        }
        List<Object> points = new ArrayList<>();
        for (Object o : (List<?>) d.get("track")) {
            List<?> t = (List<?>) o;
            long at = started - Long.parseLong(t.get(2).toString());
            if (at >= range[0] && at <= range[1]) {
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("latitude", t.get(0));
                p.put("longitude", t.get(1));
                p.put("createDate", time(at));
                points.add(p);
            }
        }
        return ok("data", points);
    }

    private static Map<String, Object> alarms(Map<String, Object> d, ShopRequest q) {
        long[] range = range(q);
        if (range == null) {
            return error("时间格式错误");
        }
        List<Object> found = new ArrayList<>();
        for (Object o : (List<?>) d.get("alarms")) {
            @SuppressWarnings("unchecked")
            Map<String, Object> a = (Map<String, Object>) o;
            long at = started - Long.parseLong(str(a, "ago"));
            if (at >= range[0] && at <= range[1]) {
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("createDate", time(at));
                r.put("latitude", str(a, "latitude"));
                r.put("longitude", str(a, "longitude"));
                r.put("alarmType", str(a, "alarmType"));
                found.add(r);
            }
        }
        return ok("data", found);
    }

    /** One fence per device: a new one replaces the old. */
    private static Map<String, Object> saveFence(Map<String, Object> d, ShopRequest q) {
        Map<String, Object> fence = new LinkedHashMap<>();
        try {
            fence.put("fence_lat", Double.parseDouble(q.param("latitude")));
            fence.put("fence_lng", Double.parseDouble(q.param("longitude")));
        } catch (NumberFormatException e) {
            return error("设备位置有误");
        }
        if (!q.param("radius").matches("0*[1-9]\\d{0,5}")) {
            return error("请输入正确的围栏半径");
        }
        fence.put("fence_rad", Integer.parseInt(q.param("radius")));
        fence.put("create_time", time(ShopServer.now()));
        d.put("fence", fence);
        return ok(null, null);
    }

    private static Map<String, Object> status(Map<String, Object> d) {
        Map<String, Object> s = new LinkedHashMap<>();
        String[] fixed = {"power", "关闭", "cruise", "关闭", "stateOfVehicleRepair", "正常", "vehicleState", "正常",
                "overVoltageCondition", "正常", "undervoltageState", "正常", "motorFaultHall", "正常", "brake", "正常",
                "turnFault", "正常", "controllerFault", "正常", "fourGearStatus", "否", "threeGearStatus", "否",
                "twoGearStatus", "否", "oneGearStatus", "1档", "chargingStatus", "未充电"};
        for (int i = 0; i < fixed.length; i += 2) {
            s.put(fixed[i], fixed[i + 1]);
        }
        s.put("realTimeStatus", "0".equals(str(d, "speed")) ? "静止" : "行驶");
        s.put("speedLimitMode", "0".equals(str(d, "speed_limit")) ? "不限速" : "限速" + str(d, "speed_limit") + "km/h");
        s.put("powerRemoteAntiTheft", "1".equals(str(d, "locked")) ? "防盗状态" : "非防盗状态");
        return s;
    }

    /** datefrom and dateto in epoch seconds, or null when either is not "yyyy-MM-dd HH:mm:ss". */
    private static long[] range(ShopRequest q) {
        SimpleDateFormat f = new SimpleDateFormat(ShopServer.TIME);
        f.setLenient(false);
        try {
            return new long[]{f.parse(q.param("datefrom")).getTime() / 1000, f.parse(q.param("dateto")).getTime() / 1000};
        } catch (ParseException e) {
            return null;
        }
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("state", "1");
        if (key != null) {
            r.put(key, value);
        }
        return r;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("state", "0");
        r.put("errorInfo", message);
        return r;
    }
}
