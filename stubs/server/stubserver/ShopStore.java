// Stand-in for the shop API (part of it): the in-memory store, filled from stubs/server/seed.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Everything the shop server holds. Records are LinkedHashMaps written straight out as JSON, so
 * their key order is the order of the seed file. All access runs under the server's lock.
 */
public class ShopStore {
    /** The seed file; -Dstub.seed=... gives another one. */
    public static final String SEED = System.getProperty("stub.seed", "stubs/server/seed.json");
    /** Access tokens live this long (seconds). */
    public static final long TOKEN_LIFE = 2 * 3600;

    public static List<Map<String, Object>> members, stores, goods, stock, regions, articles, coupons,
            memberCoupons, cars, carUsers, balanceLogs, messages, comments, favs;
    /** Orders, swap bookings, carts and payments (OrderApi). */
    public static List<Map<String, Object>> orders, bespeaks, carts, payments;
    /** Rescue requests with their log, and repair bookings (RescueApi); reviews mark them commented. */
    public static List<Map<String, Object>> rescues, rescueLogs, repairs;

    /** The GPS tracker stand-in's devices and its accounts besides the devices' own (GpsServer). */
    public static List<Map<String, Object>> gpsDevices, gpsAccounts;

    /** accesstoken -> its holder and expiry. */
    public static final Map<String, Token> tokens = new HashMap<>();
    /** SMS codes sent, by purpose and mobile: "signup:138...", "lost:138...", "add-driver:138...", "transfer:138...". */
    public static final Map<String, String> smsCodes = new HashMap<>();
    /** lost_token -> member_id, issued when a lost-password code is verified. */
    public static final Map<String, String> lostTokens = new HashMap<>();
    /** Served images by relative path ("images/upload/..."). */
    public static final Map<String, Image> images = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    public static class Token {
        public String memberId;
        public long expires;
    }

    public static class Image {
        public String id, type, memberId;
        public byte[] bytes;
    }

    /** (Re)fills every table from the seed file and forgets all runtime state. */
    @SuppressWarnings("unchecked")
    public static synchronized void load() {
        Map<String, Object> seed;
        try (Reader in = Files.newBufferedReader(Paths.get(SEED), StandardCharsets.UTF_8)) {
            seed = (Map<String, Object>) toJava(new JsonParser().parse(in));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + SEED, e);
        }
        members = table(seed, "members");
        stores = table(seed, "stores");
        goods = table(seed, "goods");
        stock = table(seed, "stock");
        regions = table(seed, "regions");
        articles = table(seed, "articles");
        coupons = table(seed, "coupons");
        memberCoupons = table(seed, "member_coupons");
        cars = table(seed, "cars");
        carUsers = table(seed, "car_users");
        balanceLogs = table(seed, "balance_logs");
        messages = table(seed, "messages");
        comments = table(seed, "comments");
        orders = table(seed, "orders");
        bespeaks = table(seed, "bespeaks");
        carts = table(seed, "carts");
        payments = table(seed, "payments");
        rescues = table(seed, "rescues");
        rescueLogs = table(seed, "rescue_logs");
        repairs = table(seed, "repairs");
        gpsDevices = table(seed, "gps_devices");
        gpsAccounts = table(seed, "gps_accounts");
        favs = table(seed, "favs");
        tokens.clear();
        smsCodes.clear();
        lostTokens.clear();
        images.clear();
        for (Map<String, Object> art : table(seed, "images")) {
            Image image = new Image();
            image.id = str(art, "path");
            image.type = "image/png";
            image.bytes = solidPng(Integer.parseInt(str(art, "color").substring(1), 16));
            images.put(str(art, "path"), image);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> table(Map<String, Object> seed, String name) {
        Object list = seed.get(name);
        return list == null ? new ArrayList<>() : (List<Map<String, Object>>) list;
    }

    /** Gson's tree to plain maps and lists; numbers stay as written (1 stays 1, not 1.0). */
    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            e.getAsJsonObject().entrySet().forEach(en -> map.put(en.getKey(), toJava(en.getValue())));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> list.add(toJava(x)));
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return new BigDecimal(e.getAsString());
        }
        return e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsString();
    }

    /** A record's field as text ("" when absent). */
    public static String str(Map<String, Object> record, String key) {
        Object v = record.get(key);
        return v == null ? "" : v.toString();
    }

    /** The first record whose fields equal the values (key, value, key, value...), or null. */
    public static Map<String, Object> find(List<Map<String, Object>> table, String... keyValues) {
        for (Map<String, Object> r : table) {
            if (matches(r, keyValues)) {
                return r;
            }
        }
        return null;
    }

    /** All records whose fields equal the values (key, value, key, value...). */
    public static List<Map<String, Object>> filter(List<Map<String, Object>> table, String... keyValues) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> r : table) {
            if (matches(r, keyValues)) {
                found.add(r);
            }
        }
        return found;
    }

    private static boolean matches(Map<String, Object> r, String[] keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            if (!str(r, keyValues[i]).equals(keyValues[i + 1])) {
                return false;
            }
        }
        return true;
    }

    /** The next numeric id of a table: one more than the largest so far. */
    public static String nextId(List<Map<String, Object>> table, String key) {
        long max = 0;
        for (Map<String, Object> r : table) {
            max = Math.max(max, Long.parseLong(str(r, key)));
        }
        return String.valueOf(max + 1);
    }

    /** A new member id, above every member's and every store's (seeded stores have no member record). */
    public static String nextMemberId() {
        return String.valueOf(Math.max(Long.parseLong(nextId(members, "member_id")), Long.parseLong(nextId(stores, "member_id"))));
    }

    /** Random lower-case hex, for tokens and ids. */
    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** Issues an access token for the member, valid for TOKEN_LIFE. */
    public static String issueToken(String memberId) {
        Token t = new Token();
        t.memberId = memberId;
        t.expires = ShopServer.now() + TOKEN_LIFE;
        String token = randomHex(16);
        tokens.put(token, t);
        return token;
    }

    /** "Sends" a random 6-digit code: the SMS gateway is not rebuilt, so it goes to the log and is kept. */
    public static String sendCode(String purpose, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(purpose + ":" + mobile, code);
        System.out.println("[shop] SMS " + purpose + " to " + mobile + ": code " + code);
        return code;
    }

    /** True when the code is the one last sent for this purpose and mobile; it is then used up. */
    public static boolean takeCode(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    /** A small PNG of one solid colour (rgb as 0xRRGGBB), the placeholder for seeded pictures. */
    static byte[] solidPng(int rgb) {
        int w = 160, h = 120;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
