package com.soldenor.mlplayer.jobs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mlserver.Server;

/** Lists read whole (every row laid out) and the server's sums the personal-records jobs check. */
final class Lists {

    /** The texts of every row of the list. */
    static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return Screens.texts(list);
    }

    /** Waits for the row that shows text. */
    static View rowWith(RecyclerView list, String text) throws Exception {
        View[] row = new View[1];
        TestServer.await(() -> {
            shown(list);
            for (int i = 0; i < list.getChildCount(); i++) if (Screens.texts(list.getChildAt(i)).contains(text)) row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }

    /** Notes the rows of the server's tables; the runnable puts them back (every test of a run shares the server). */
    static Runnable keep(String... tables) throws Exception {
        Server server = TestServer.get();
        Map<String, List<Server.Row>> rows = new HashMap<>();
        Map<Server.Row, Map<String, String>> attrs = new HashMap<>();
        for (String t : tables) {
            rows.put(t, new ArrayList<>(server.table(t)));
            for (Server.Row r : server.table(t)) attrs.put(r, new HashMap<>(r.a));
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

    /** The sum of attribute k of the user's rows of a server table. */
    static int sum(String table, String user, String k) {
        List<Server.Row> rows;
        try {
            rows = TestServer.get().table(table);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        int n = 0;
        for (Server.Row r : rows) if (r.get("user").equals(user)) n += Integer.parseInt(r.get(k));
        return n;
    }
}
