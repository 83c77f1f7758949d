// Stand-in servers for the app's shop API and GPS tracker API: starts them in this JVM or on their own.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;

/** Starts the stand-in servers once per JVM; main runs them on their own until stopped. */
public class StubServers {
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            ShopServer.start();
            GpsServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stand-in servers (ports 80 and 3000, run as root)", e);
        }
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }
}
