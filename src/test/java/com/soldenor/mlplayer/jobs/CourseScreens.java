package com.soldenor.mlplayer.jobs;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.wdxuexi.R;

/** The course tab's ways in: its search (a keyword of a type) and its course list. */
final class CourseScreens {

    /** Course tab → search → picks the type (0 course, 1 courseware) → types the key → the search screen with its results. */
    static Fragment search(CMMainUI main, int type, String key) throws Exception {
        Fragment course = Screens.tab(main, "course");
        course.getView().findViewById(R.id.titleSearchLayout).performClick();
        // Search opens in a separate DialogActivity, not in the main screen.
        DialogActivity dialog = Screens.next(main, DialogActivity.class);
        // The dialog's fragment is attached after the activity starts.
        TestServer.await(() -> !dialog.getSupportFragmentManager().getFragments().isEmpty());
        Fragment search = dialog.getSupportFragmentManager().getFragments().get(0);
        GridView types = search.getView().findViewById(R.id.gridView);
        // Position and id are both the type index: 0 course, 1 courseware.
        types.performItemClick(null, type, type);
        find(search, key);
        return search;
    }

    /** On a search screen (CMSearchListFragment): types the key and submits it; its results, once some are listed. */
    static RecyclerView find(Fragment search, String key) throws Exception {
        // The search field is the first child of the title bar's search layout.
        EditText edit = (EditText) ((LinearLayout) search.getView().findViewById(R.id.titleSearch)).getChildAt(0);
        edit.setText(key);
        // Submits as the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = results(search);
        // A key with no result never passes this wait.
        TestServer.await(() -> results.getAdapter().getItemCount() > 0);
        Screens.show(search.getActivity());
        return results;
    }

    static RecyclerView results(Fragment search) {
        return Screens.list(search.getView().findViewById(R.id.recyclerView));
    }

    /** Searches courseware by key and taps the first result: the player it pushes. */
    static Fragment openWare(CMMainUI main, String key) throws Exception {
        Fragment search = search(main, 1, key);
        // Only the first result is opened, so the key should name a single ware.
        Screens.row(results(search), 0).performClick();
        Fragment player = Screens.pushed(search.getActivity());
        Screens.show(player.getActivity());
        return player;
    }

    /** Course tab → the course row with that title → its detail page, loaded. */
    static Fragment openCourse(CMMainUI main, String title) throws Exception {
        Fragment course = Screens.tab(main, "course");
        RecyclerView list = Screens.list(course.getView().findViewById(R.id.list));
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        // Only rows the adapter holds are scanned; a row must have a text equal to the title.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Screens.row(list, i);
            if (Screens.texts(row).contains(title)) {
                row.performClick();
                Fragment info = Screens.pushed(main);
                TestServer.await(() -> info.getView() != null && Screens.texts(info.getView()).contains(title));
                Screens.show(info.getActivity());
                return info;
            }
        }
        // No row had that title.
        throw new AssertionError("no course " + title);
    }
}
