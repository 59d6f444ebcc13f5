/*
 * Opens the idp app as zhangsan and walks its view pager. The first page's month list must come to
 * show every item the test server holds under this year's plan. The totals grid must then show the
 * planned-task label next to that item count. The second page must be the career map listing the
 * engineer position. Expected values come from the server's idp table, so the test follows
 * whatever data the server seeds.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMIDPFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMPositionDevelopMapFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mlserver.Server;

/** Job 31: this year's development plan, its counts, and my position on the career map. */
@RunWith(RobolectricTestRunner.class)
public class IdpJobTest {

    @Test
    public void thisYearsPlanItsCountsAndMyPlaceOnTheMap() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment idp = Screens.app(main, "idp");
        assertTrue(idp instanceof CMIDPFragment);
        Fragment plan = Steps.page(idp, R.id.contentViewPagerExam);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        List<String> planned = new ArrayList<>();
        // Each idp row is one year's plan whose kids are its items, and only the row whose year
        // equals the device clock's year counts; with three items seeded for this year, planned
        // holds those three titles.
        for (Server.Row m : TestServer.get().table("idp")) if (m.get("year").equals(year)) for (Server.Row a : m.kids) planned.add(a.get("title"));
        RecyclerView months = plan.getView().findViewById(R.id.list);
        // Lists.shown lays the list out 40000 pixels tall, so rows beyond a normal screen are
        // counted too.
        TestServer.await(() -> Lists.shown(months).containsAll(planned));
        Screens.show(idp.getActivity());

        plan.getView().findViewById(R.id.idp_to_total).performClick();
        AbsListView counts = plan.getView().findViewById(R.id.idpcounrgridview);
        TestServer.await(() -> counts.getAdapter().getCount() > 0);
        Screens.show(idp.getActivity());
        // The grid must show the label and the count as separate texts, for example "3" for three
        // planned items.
        assertTrue(Screens.texts(counts).containsAll(Arrays.asList("计划任务", String.valueOf(planned.size()))));

        ((ViewPager) idp.getView().findViewById(R.id.contentViewPagerExam)).setCurrentItem(1);
        Fragment map = Steps.page(idp, R.id.contentViewPagerExam);
        assertTrue(map instanceof CMPositionDevelopMapFragment);
        // The map page loads on its own, so the test waits until the laid-out positionList
        // contains the engineer entry.
        TestServer.await(() -> Lists.shown(map.getView().findViewById(R.id.positionList)).contains("工程师"));
        Screens.show(idp.getActivity());
    }
}
