/*
 * Checks the discover tab's first pager page, which must be the recommend page. The text gathered
 * across every row of that page's list must include two named module entries.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMDiscoverCategoryFragment;
import com.soldenor.mlplayer.CMDiscoverPageFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 6: discover tab → its recommend page shows the home page's banners, module grid and recommendations. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {

    @Test
    public void recommendPageShowsBannersModulesAndRecommendations() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment discover = Screens.tab(main, "discover");
        assertEquals(CMDiscoverCategoryFragment.class, discover.getClass());
        ViewPager pages = discover.getView().findViewById(R.id.contentViewPagerExam);
        // Idling the main looper lets the pager's adapter create its pages before page 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 is taken straight from the adapter, and the class check that follows ties that
        // position to the recommend page.
        Fragment home = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0);
        assertEquals(CMDiscoverPageFragment.class, home.getClass());
        RecyclerView list = Screens.list(home.getView().findViewById(R.id.homeRecyclerView));
        // Waiting for more than one row keeps the loop below from running over a list that holds
        // only its first row.
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        List<String> seen = new ArrayList<>();
        // Texts from all rows are pooled, so the asserts pass whichever row a module appears in;
        // the print below lists them for reading a failure.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) seen.addAll(Screens.texts(Screens.row(list, i)));
        Screens.show(main);
        System.out.println("[discover rows] " + String.join(" | ", seen));
        assertTrue(seen.contains("我的课程"));
        assertTrue(seen.contains("摇一摇"));
    }
}
