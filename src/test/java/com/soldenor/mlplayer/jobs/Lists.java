package com.soldenor.mlplayer.jobs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;

import java.util.List;

/** Lists read whole (every row laid out). */
final class Lists {

    /** The texts of every row of the list (of every list under the view). */
    static List<String> shown(View list) {
        // Measures and lays out at an exact 1080 by 40000, far taller than a screen, so the
        // RecyclerView binds every row and not only those a phone would show.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return Screens.texts(list);
    }

    /** Waits for the row that shows text. */
    static View rowWith(RecyclerView list, String text) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable.
        View[] row = new View[1];
        TestServer.await(() -> {
            // Lays out again on every poll, so rows bound after the data arrives are searched too.
            shown(list);
            for (int i = 0; i < list.getChildCount(); i++) if (Screens.texts(list.getChildAt(i)).contains(text)) row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        return row[0];
    }
}
