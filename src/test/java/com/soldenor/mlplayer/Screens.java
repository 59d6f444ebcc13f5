package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.wdxuexi.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Drives the app's screens as a user does, and prints what the user sees at each step. */
public final class Screens {

    /** Prints the screen (activity, and the fragments it shows) and its visible texts. */
    public static void show(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        StringBuilder name = new StringBuilder(a.getClass().getSimpleName());
        if (a instanceof androidx.fragment.app.FragmentActivity) {
            for (Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                name.append('/').append(f.getClass().getSimpleName());
            }
        }
        System.out.println("[" + name + "] " + String.join(" | ", texts));
    }

    /** The visible texts under v (an edit field as hint=text). */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // GONE and INVISIBLE views are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            // An edit field reads as hint=text, e.g. "Username=zhangsan"; an empty field gives
            // "Username=".
            CharSequence t = v instanceof EditText ? ((EditText) v).getHint() + "=" + ((EditText) v).getText() : ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The launcher CMLoginUI, its settings pointing at the server replacement. */
    public static CMLoginUI loginForm() throws Exception {
        TestServer.configure();
        CMLoginUI login = Robolectric.buildActivity(CMLoginUI.class).setup().get();
        show(login);
        return login;
    }

    public static void typeAndLogin(CMLoginUI login, String eid, String user, String password) {
        ((EditText) login.findViewById(R.id.EditEid)).setText(eid);
        ((EditText) login.findViewById(R.id.EditUsername)).setText(user);
        ((EditText) login.findViewById(R.id.EditPassword)).setText(password);
        login.findViewById(R.id.BtnLogin).performClick();
    }

    /** The activity `from` started next (for a result or not), created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // An array, so the lambda can hand the intent out.
        Intent[] started = new Intent[1];
        TestServer.await(() -> {
            // A start for a result is checked first, then a plain start.
            ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
            started[0] = forResult != null ? forResult.intent : shadowOf(from).getNextStartedActivity();
            return started[0] != null;
        });
        // Fails with both class names if a different screen opened.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // Built from the started intent, so its extras reach the new activity.
        T a = Robolectric.buildActivity(type, started[0]).setup().get();
        show(a);
        return a;
    }

    /** Launcher → login as the seeded user → loading → the main screen with its first tab. */
    public static CMMainUI main(String user) throws Exception {
        CMLoginUI login = loginForm();
        typeAndLogin(login, "demo", user, "123456");
        DetailActivity loading = next(login, DetailActivity.class);
        CMMainUI main = next(loading, CMMainUI.class);
        // The main screen counts as ready once any fragment is attached.
        TestServer.await(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        return main;
    }

    /** The main screen of a seeded user, after closing the notices it opens with. */
    public static CMMainUI home(String user) throws Exception {
        CMMainUI main = main(user);
        // Expects the notice screen to be the next one the main screen starts.
        next(main, CMNoticeActivity.class).finish();
        return main;
    }

    /** Clicks the bottom tab of the given type (CMCategory item type, e.g. "exam") and waits for its screen. */
    public static Fragment tab(CMMainUI main, String type) throws Exception {
        ViewGroup menu = main.findViewById(R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View tab = menu.getChildAt(i);
            // Each tab's tag holds its index into CMCategory.
            if (CMCategory.GetInstance().get((Integer) tab.getTag()).GetType().equals(type)) {
                tab.performClick();
                // Runs the click's fragment transaction now instead of leaving it to the looper.
                main.getSupportFragmentManager().executePendingTransactions();
                TestServer.await(() -> current(main) != null && current(main).getView() != null);
                show(main);
                return current(main);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The fragment the main screen shows. */
    public static Fragment current(CMMainUI main) {
        Fragment shown = null;
        // If several fragments are visible, the last one listed is returned.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) shown = f;
        return shown;
    }

    /** The screen `from` pushed next (BaseActivity.PushFragmentTo…: a DetailActivity showing it). */
    public static Fragment pushed(Activity from) throws Exception {
        DetailActivity detail = next(from, DetailActivity.class);
        TestServer.await(() -> !detail.getSupportFragmentManager().getFragments().isEmpty());
        return detail.getSupportFragmentManager().getFragments().get(0);
    }

    /** Taps the `app` tab's grid item with that flag (its CMCategory type): the screen it pushes. */
    public static Fragment app(CMMainUI main, String flag) throws Exception {
        ViewGroup grids = tab(main, "app").getView().findViewById(R.id.contentLayout);
        for (int i = 0; i < grids.getChildCount(); i++) {
            RecyclerView grid = (RecyclerView) grids.getChildAt(i);
            CMApplicationFragment.ApplicationAdapter adapter = (CMApplicationFragment.ApplicationAdapter) grid.getAdapter();
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (((CMCategoryItem) adapter.getItem(p)).GetType().equals(flag)) {
                    row(grid, p).performClick();
                    // The grid lives in the main screen, so the pushed screen is started from
                    // main.
                    return pushed(main);
                }
            }
        }
        throw new AssertionError("no app " + flag);
    }

    /** The first list (RecyclerView) under v. */
    public static RecyclerView list(View v) {
        // Depth-first; the first list found wins.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The row view at position of a list, laid out as on a phone screen (to click or read). */
    public static View row(RecyclerView list, int position) {
        // Without a measure and layout the list creates no row views. Scrolling first puts the
        // position inside the laid-out 1080x1920 window.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) throw new AssertionError("no row " + position);
        return row.itemView;
    }
}
