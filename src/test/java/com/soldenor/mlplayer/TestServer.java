package com.soldenor.mlplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.wdxuexi.R;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mlserver.Server;

/** The server replacement, started in-process on a free port, and the app's settings pointing at it. */
public final class TestServer {
    /**
     * One server per test run, shared by every test.
     */
    private static Server server;

    public static synchronized Server get() throws Exception {
        if (server == null) {
            // Port 0 picks a free port. The data path is relative to the working directory.
            server = Server.start(Paths.get("stubs/server/data"), 0);
        }
        return server;
    }

    /**
     * Applies the app's settings file res/raw/mlplayer with its server URL pointing at the replacement,
     * and marks it applied, as CMLoginUI.checkCfg does once per version.
     */
    public static Server configure() throws Exception {
        Server s = get();
        Context app = RuntimeEnvironment.getApplication();
        String cfg = new String(app.getResources().openRawResource(R.raw.mlplayer).readAllBytes(), StandardCharsets.UTF_8);
        // ".*" stops at the line end, so only the value of each serverurl line is replaced.
        CMSettings.GetInstance().Upgrade(cfg.replaceAll("serverurl=.*", "serverurl=" + s.url()));
        // commit writes synchronously, so the value is stored before the login screen reads it.
        app.getSharedPreferences("cat_info", Context.MODE_PRIVATE).edit().putString("LastVersion", "5.8.1").commit();
        return s;
    }

    /** Logs a seeded user of enterprise demo in through CMLogin, as CMLoginUI does: the result code. */
    public static int login(String user, String password) throws Exception {
        configure();
        // MIN_VALUE marks "no answer yet".
        int[] r = {Integer.MIN_VALUE};
        CMLogin login = new CMLogin(new IMCommon.IMLoginListener() {
            @Override public void OnSMSCode(int iResult) { }
            @Override public void OnLogin(int iResult, int iUserID) { r[0] = iResult; }
        });
        login.Login("demo", user, password, "", false, "");
        await(() -> r[0] != Integer.MIN_VALUE);
        // MIN_VALUE is also returned while the login still reports running.
        return login.IsRunning() ? Integer.MIN_VALUE : r[0];
    }

    /**
     * Runs the main looper (where the business classes' callbacks arrive), its clock going with the
     * real one, until done; 30 s at most.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 3000 rounds of 10 ms make the 30 s. The looper clock advances 10 ms per round while the
        // thread really sleeps 10 ms, so background threads keep pace with it.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("no answer within 30 s");
    }
    /** Notes the rows of the server's tables and their values (their own lists' too); the runnable puts them back (every test of a run shares the server). */
    public static Runnable keep(String... tables) throws Exception {
        Server server = get();
        Map<String, List<Server.Row>> rows = new HashMap<>();
        Map<Server.Row, Map<String, String>> attrs = new HashMap<>();
        for (String t : tables) {
            // The lists are copied, so adds and removes during a test do not touch the saved rows.
            // The rows themselves are kept by identity, and their values are copied in note.
            rows.put(t, new ArrayList<>(server.table(t)));
            for (Server.Row r : server.table(t)) note(r, attrs);
        }
        return () -> {
            synchronized (server) {
                rows.forEach((t, l) -> {
                    server.table(t).clear();
                    server.table(t).addAll(l);
                });
                attrs.forEach((r, a) -> {
                    r.a.clear();
                    r.a.putAll(a);
                });
            }
        };
    }

    private static void note(Server.Row r, Map<Server.Row, Map<String, String>> attrs) {
        attrs.put(r, new HashMap<>(r.a));
        // Child rows are saved recursively, so their values come back too.
        for (Server.Row k : r.kids) note(k, attrs);
    }

    /** A rule that notes the rows of the server's tables before each test and puts them back after it. */
    public static TestRule kept(String... tables) {
        return new ExternalResource() {
            private Runnable restore;

            @Override
            protected void before() throws Exception {
                restore = keep(tables);
            }

            @Override
            protected void after() {
                restore.run();
            }
        };
    }

    /** The sum of attribute k of the user's rows of a server table. */
    public static int sum(String table, String user, String k) {
        int n = 0;
        // Reads the field directly, so get or configure must have run first.
        for (Server.Row r : server.table(table)) if (r.get("user").equals(user)) n += Integer.parseInt(r.get(k));
        return n;
    }
}
