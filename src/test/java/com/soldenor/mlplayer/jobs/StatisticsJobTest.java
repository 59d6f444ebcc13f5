/*
 * Checks four statistics screens against the test server's seeded tables. The company statistics
 * list must show seeded figures and labels. My credits, study time and study hours are compared
 * with sums TestServer computes over zhangsan's rows, so the expected numbers follow the seed
 * rather than constants. The study-time test also switches the range to last month and recomputes
 * that month's minutes itself from the studytime rows.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMLearnCreditRecordListFragment;
import com.soldenor.mlplayer.CMLearnTimeRecordListFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMMyStatisticFragment;
import com.soldenor.mlplayer.CMStatisticFragment;
import com.soldenor.mlplayer.CMStudyTimeNewFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mlserver.Server;

/** Job 33: the statistics, my study time by period, my study hours and credits. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobTest {

    @Test
    public void statisticsShowTheCompanyFigures() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment stats = Screens.app(main, "staticinfo");
        assertTrue(stats instanceof CMStatisticFragment);
        RecyclerView list = Screens.list(stats.getView());
        // 1286 is awaited as the sign that the figures have loaded; the labels and 461 are checked
        // only afterwards.
        TestServer.await(() -> Lists.shown(list).contains("1286"));
        Screens.show(stats.getActivity());
        assertTrue(Lists.shown(list).containsAll(Arrays.asList("用户", "注册用户", "问答", "已解决", "461")));
    }

    @Test
    public void myStatisticsOpenMyCreditRecords() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment mine = Screens.app(main, "mystaticinfo");
        assertTrue(mine instanceof CMMyStatisticFragment);
        // TestServer.sum adds the learncredit column over zhangsan's learncredits rows, and the
        // credit row of my statistics must show that total.
        int credit = TestServer.sum("learncredits", "zhangsan", "learncredit");
        View row = Lists.rowWith(Screens.list(mine.getView()), "学分");
        Screens.show(mine.getActivity());
        assertTrue(Screens.texts(row).contains(String.valueOf(credit)));
        row.performClick();

        Fragment records = Screens.pushed(mine.getActivity());
        assertTrue(records instanceof CMLearnCreditRecordListFragment);
        RecyclerView list = Screens.list(records.getView());
        Lists.rowWith(list, "完成课程《公文写作规范》");
        Screens.show(records.getActivity());
        // Row 0 of the records screen shows in myCredit the same total as the row tapped on the
        // statistics screen.
        assertEquals(String.valueOf(credit), ((TextView) Screens.row(list, 0).findViewById(R.id.myCredit)).getText().toString());
    }

    @Test
    public void studyTimeOfLastMonthAddsUpItsRecords() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment time = Screens.app(main, "coursetime");
        assertTrue(time instanceof CMStudyTimeNewFragment);
        RecyclerView list = Screens.list(time.getView().findViewById(R.id.homeRecyclerView));
        // The head row shows zhangsan's minutes over all studytime rows followed by 分钟; rowWith
        // finds the row carrying that text.
        View head = Lists.rowWith(list, TestServer.sum("studytime", "zhangsan", "studytime") + "分钟");
        Screens.show(time.getActivity());

        // The taps go query, then last_month, then search, in that order.
        head.findViewById(R.id.query).performClick();
        time.getView().findViewById(R.id.last_month).performClick();
        time.getView().findViewById(R.id.search).performClick();
        // The bounds come from the screen's own helpers, so the range summed here matches the
        // range shown and queried.
        String from = CMStudyTimeNewFragment.getFirstDayOfMonth(true), to = CMStudyTimeNewFragment.getLastDayOfMonth(true);
        int minutes = 0;
        for (Server.Row r : TestServer.get().table("studytime")) {
            // The first ten characters of durationtime are compared with the bounds as strings,
            // which orders days correctly when all are written like 2026-03-05.
            String day = r.get("durationtime").substring(0, 10);
            // Only zhangsan's rows on or between both bounds are added; a row stamped 2026-03-05
            // counts for 2026-03-01 to 2026-03-31.
            if (r.get("user").equals("zhangsan") && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) minutes += Integer.parseInt(r.get("studytime"));
        }
        Lists.rowWith(list, from + time.getString(R.string.study_year_year) + to);
        // The range row appears on the tap, and the minutes row only once the server's answer has
        // arrived.
        Lists.rowWith(list, minutes + "分钟");   // the range is shown on the tap, the month's total with the server's answer
        Screens.show(time.getActivity());
    }

    @Test
    public void studyHoursAreListedUnderMyTotal() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment hours = Screens.app(main, "learntime");
        assertTrue(hours instanceof CMLearnTimeRecordListFragment);
        RecyclerView list = Screens.list(hours.getView().findViewById(R.id.homeRecyclerView));
        Lists.rowWith(list, "课程《高效商务邮件》学习");
        Screens.show(hours.getActivity());
        // Row 0's myCredit field must equal the learntime column summed over zhangsan's learntimes
        // rows.
        assertEquals(String.valueOf(TestServer.sum("learntimes", "zhangsan", "learntime")),
                ((TextView) Screens.row(list, 0).findViewById(R.id.myCredit)).getText().toString());
    }
}
