// Stand-in for the shop API: the HTTP frame on port 80, the method registry and the reply helpers.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Answers every request carrying a query parameter "method" on any path with the handler
 * registered for it; any other GET is served from the stored images. Method groups live in their
 * own files and are listed once in {@link #registerAll()}.
 */
public class ShopServer {
    public static final int PORT = 80;
    /** The date-time text of replies and requests. */
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /** A method handler: reads the request, returns the whole reply text (see succ, fail, action). */
    public interface Method {
        String handle(ShopRequest q);
    }

    /** Thrown anywhere in a handler to answer fail(message). */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    private static final Map<String, Method> METHODS = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public static void register(String method, Method handler) {
        METHODS.put(method, handler);
    }

    /** Every method group, one line each. */
    private static void registerAll() {
        AccountApi.register();
        CatalogApi.register();
        CarApi.register();
        OrderApi.register();
        MerchantApi.register();
        MessageApi.register();
        RescueApi.register();
        BusinessApi.register();
    }

    /** Loads the seed and serves on 127.0.0.1:80. */
    public static void start() throws IOException {
        registerAll();
        ShopStore.load();
        listen(PORT, "shop-server", 4, ShopServer::serve);
        System.out.println("[shop] shop API on http://127.0.0.1:" + PORT + "/index.php/api (seed " + ShopStore.SEED + ")");
    }

    /** Serves every path of 127.0.0.1:port with handler, on daemon threads. */
    static void listen(int port, String name, int threads, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            ShopRequest q = new ShopRequest(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (q.params.containsKey("method")) {
                String reply;
                synchronized (ShopStore.class) {
                    reply = call(q);
                }
                send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            } else {
                // Images: the app puts various host names and sometimes a doubled slash before the
                // path ("//images/..." would parse as a host, so the raw text is taken)
                String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceFirst("^/", "");
                ShopStore.Image image;
                synchronized (ShopStore.class) {
                    image = ShopStore.images.get(path);
                }
                if (image == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, image.type, image.bytes);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String call(ShopRequest q) {
        Method m = METHODS.get(q.param("method"));
        if (m == null) {
            return fail("unknown method");
        }
        try {
            return m.handle(q);
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Compact JSON of maps, lists and values, keys in insertion order. */
    public static String json(Object value) {
        return GSON.toJson(value);
    }

    /** {"rsp":"succ","res":"","data":data} */
    public static String succ(Object data) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rsp", "succ");
        r.put("res", "");
        r.put("data", data);
        return json(r);
    }

    /** {"rsp":"fail","res":message,"data":message}: callers read the text from either. */
    public static String fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("rsp", "fail");
        r.put("res", message);
        r.put("data", message);
        return json(r);
    }

    /** Action data {"status":"true"/"false","message":...}; more keys may be added to it. */
    public static Map<String, Object> status(boolean ok, String message) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("status", ok ? "true" : "false");
        d.put("message", message);
        return d;
    }

    /** A record of key, value pairs, in their order. */
    public static Map<String, Object> rec(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    /** succ(status(ok, message)) */
    public static String action(boolean ok, String message) {
        return succ(status(ok, message));
    }

    /** One page of a list, by page_no and page_size. */
    public static <T> List<T> page(List<T> list, ShopRequest q) {
        int from = Math.min(list.size(), (q.pageNo() - 1) * q.pageSize());
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + q.pageSize())));
    }

    /** Now in epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds as TIME text. */
    static String time(long seconds) {
        return new SimpleDateFormat(TIME).format(new Date(seconds * 1000));
    }
}
