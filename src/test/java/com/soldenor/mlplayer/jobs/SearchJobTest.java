/*
 * Drives the course tab's search screen through CourseScreens. The first test collects the texts
 * of every result row for the keyword 目标 and checks that two matching titles are present and one
 * unrelated title is absent. The second test switches to the last type in the search grid and
 * searches 成长营 there.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the course tab's search lists the courses whose title holds the keyword. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    @Test
    public void keywordFindsCourses() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment search = CourseScreens.search(main, 0, "目标");
        RecyclerView results = CourseScreens.results(search);
        List<String> seen = new ArrayList<>();
        // Gathers the texts of all rows, so the assertions do not depend on where a course is
        // placed.
        for (int i = 0; i < results.getAdapter().getItemCount(); i++) seen.addAll(Screens.texts(Screens.row(results, i)));
        assertTrue(seen.contains("OKR目标管理"));
        assertTrue(seen.contains("SMART原则与目标分解"));
        assertFalse(seen.contains("客户投诉处理"));
    }

    @Test
    public void theGridsLastTypeIsSearchedToo() throws Exception {
        Fragment search = CourseScreens.search(Screens.home("zhangsan"), 0, "目标");
        GridView types = search.getView().findViewById(R.id.gridView);
        // Clicks the last grid cell, passing no view and using its index as both the position and
        // the id.
        types.performItemClick(null, types.getCount() - 1, types.getCount() - 1);
        RecyclerView results = CourseScreens.find(search, "成长营");
        // Waits, because results for the newly chosen type arrive asynchronously.
        TestServer.await(() -> Screens.texts(Screens.row(results, 0)).contains("新员工成长营"));
        Screens.show(search.getActivity());
    }
}
