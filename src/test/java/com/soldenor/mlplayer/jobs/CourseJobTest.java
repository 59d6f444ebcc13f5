/*
 * Drives the course tab end to end for one test user. It opens the first listed course and matches
 * the shown title to the server's courses table to get the course id. It then checks that the
 * detail pager holds a description page naming the author and a comments page, and finally likes
 * the course and toggles its favourite. The ratings and favourites tables are shared with other
 * tests in the run, so the finally block deletes this user's rows for the course whether or not
 * the asserts pass.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMCourseCommentFragment;
import com.soldenor.mlplayer.CMCourseInfoDescFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/** Job 8: a course from the course tab: its wares, description and comments; the user likes and favours it. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobTest {

    @Test
    public void courseShowsItsTabsAndTakesLikeAndFavourite() throws Exception {
        Server s = TestServer.get();
        CMMainUI main = Screens.home("zhangsan");
        Fragment course = Screens.tab(main, "course");
        RecyclerView list = Screens.list(course.getView().findViewById(R.id.list));
        // The list fills only after the server answers, so reading row 0 before this wait would
        // meet an empty adapter.
        TestServer.await(() -> list.getAdapter().getItemCount() > 0);
        View row = Screens.row(list, 0);
        String title = Screens.texts(row).get(0);
        // The title on screen is the key back into the server data, and the id from this row is
        // what the ratings and favourites rows carry.
        Server.Row c = s.find("courses", "title", title);
        String id = c.get("id");
        row.performClick();
        Fragment info = Screens.pushed(main);
        assertEquals(CMCourseInfoFragment.class, info.getClass());
        TestServer.await(() -> Screens.texts(info.getView()).contains(title));
        Screens.show(info.getActivity());
        assertTrue(Screens.texts(info.getView()).contains(info.getString(R.string.back)));   // the back button's word

        ViewPager tabs = info.getView().findViewById(R.id.viewPager);
        // Idling the main looper lets the pager's adapter build its pages before they are read
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) tabs.getAdapter();
        boolean desc = false, comments = false;
        for (int i = 0; i < pages.getCount(); i++) {
            Fragment page = pages.getItem(i);
            System.out.println("[tab " + pages.getPageTitle(i) + "] " + String.join(" | ", Screens.texts(page.getView())));
            // The flags are ORed so any page may satisfy them, in whatever order the adapter
            // yields them; the description counts only if its text carries the author from the
            // server row.
            desc |= page instanceof CMCourseInfoDescFragment && Screens.texts(page.getView()).toString().contains(c.get("author"));
            comments |= page instanceof CMCourseCommentFragment;
        }
        assertTrue(desc);
        assertTrue(comments);

        try {
            View favourite = info.getView().findViewById(R.id.favoriteBtn);
            boolean was = favourite.isSelected();   // as the app holds it (an earlier test of the run may have favoured it)
            info.getView().findViewById(R.id.likeBtn).performClick();
            TestServer.await(() -> find(s, "ratings", id) != null);
            favourite.performClick();
            // The wait is for the button to flip from its starting state, not to become selected,
            // since a favourite set earlier in the run is removed by this tap.
            TestServer.await(() -> favourite.isSelected() != was);
            // Whichever way the toggle went, the server must agree: a favourites row exists
            // exactly when the button shows selected.
            assertEquals(find(s, "favorites", id) != null, favourite.isSelected());
            Screens.show(info.getActivity());
        } finally {
            s.table("ratings").removeIf(r -> r.get("user").equals("zhangsan") && r.get("id").equals(id));
            s.table("favorites").removeIf(r -> r.get("user").equals("zhangsan") && r.get("id").equals(id));
        }
    }

    /**
     * Returns the first row of the table whose user is the test user and whose id matches, or null
     * when none does.
     */
    static Server.Row find(Server s, String table, String id) {
        for (Server.Row r : s.table(table)) if (r.get("user").equals("zhangsan") && r.get("id").equals(id)) return r;
        return null;
    }
}
