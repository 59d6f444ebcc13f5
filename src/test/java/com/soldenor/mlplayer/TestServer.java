package com.soldenor.mlplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldenor.mlplayer.business.CMSettings;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import mlserver.Server;

/** The server replacement, started in-process on a free port, and the app's settings pointing at it. */
public final class TestServer {
    private static Server server;

    public static synchronized Server get() throws Exception {
        if (server == null) {
            server = Server.start(Paths.get("stubs/server/data"), 0);
        }
        return server;
    }

    /** Points the server URL setting at the replacement, as res/raw/mlplayer does on a device. */
    public static Server configure() throws Exception {
        Server s = get();
        CMSettings.GetInstance().Upgrade("serverurl=" + s.url());
        return s;
    }

    /** Runs the main looper (where the business classes' callbacks arrive) until done, 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (!done.getAsBoolean()) throw new AssertionError("no answer within 10 s");
    }
}
