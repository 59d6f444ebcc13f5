/*
 * Checks the my-tasks screen against the seeded projects table, with TestServer.kept applied to
 * the projects and examrecords tables. The first test takes the open exam task e1 through its
 * model screen and exam paper. It then closes each screen back to its parent with its result,
 * innermost first. The task must then leave the open list, with zhangsan recorded in its done
 * field. The second test opens every task shown on the to-do and expired pages and checks the
 * pushed screen's class and id against the task's flag and activityid.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMTaskListFragment;
import com.soldenor.mlplayer.CMWmlMycenterFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.train.CMSignInfoFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import mlserver.Server;

/** Job 32: my open tasks of my projects; a task opens its activity, and every task listed opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobTest {

    @Rule
    public final TestRule kept = TestServer.kept("projects", "examrecords");

    @Test
    public void anOpenExamTaskTakenLeavesTheTasksToDo() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment tasks = Screens.app(main, "mytask");
        assertTrue(tasks instanceof CMTaskListFragment);
        Fragment open = Steps.page(tasks, R.id.contentViewPagerExam);
        RecyclerView list = Screens.list(open.getView());
        Lists.rowWith(list, "2026年第四季度信息安全考试").performClick();
        Screens.show(tasks.getActivity());

        Fragment exam = Screens.pushed(tasks.getActivity());
        assertTrue(exam instanceof CMSurveyMedelFragment);
        // The model screen receives the task's activity id e1 as its id argument.
        assertEquals("e1", exam.getArguments().getString("id"));
        TestServer.await(() -> Screens.texts(exam.getView()).contains("2026年第四季度信息安全考试"));
        Screens.show(exam.getActivity());
        View start = exam.getView().findViewById(R.id.button);
        TestServer.await(() -> start.getVisibility() == View.VISIBLE);
        // Before the exam, zhangsan is not among the task's done entries, so the later check
        // proves the exam added it.
        assertFalse(task("2026年第四季度信息安全考试").get("done").contains("zhangsan"));
        start.performClick();

        Fragment paper = Screens.pushed(exam.getActivity());
        Fragment sheet = Steps.takeExam(paper, "已完成");
        // Results go up one level at a time: sheet to paper under request 2, and paper to the
        // model screen under EXAM_REQYEST. After back is pressed, the model screen's result goes
        // to the task list under REQUEST_CODE_DETAIL.
        Steps.closeTo(paper.getActivity(), sheet, 2);
        Steps.closeTo(exam.getActivity(), paper, CMSurveyMedelFragment.EXAM_REQYEST);
        exam.getActivity().onBackPressed();
        Steps.closeTo(tasks.getActivity(), exam, CMTaskListFragment.CMTaskListInnerFragment.REQUEST_CODE_DETAIL);
        // The exam's title must leave the open list once the task list has its result.
        TestServer.await(() -> !Lists.shown(list).contains("2026年第四季度信息安全考试"));
        Screens.show(tasks.getActivity());
        assertTrue(task("2026年第四季度信息安全考试").get("done").contains("zhangsan"));
    }

    @Test
    public void everyTaskToDoOrExpiredOpensItsScreen() throws Exception {
        // Maps a task's flag to the screen class that task must open; exam and survey both open
        // the model screen.
        Map<String, Class<?>> screens = Map.of("exam", CMSurveyMedelFragment.class, "survey", CMSurveyMedelFragment.class,
                "signin", CMSignInfoFragment.class, "live", CMWmlMycenterFragment.class);
        CMMainUI main = Screens.home("zhangsan");
        Fragment tasks = Screens.app(main, "mytask");
        ViewPager pager = tasks.getView().findViewById(R.id.contentViewPagerExam);
        for (int tab : new int[]{0, 2}) { // to do, expired (the seed holds none of the user's done)
            pager.setCurrentItem(tab);
            RecyclerView list = Screens.list(Steps.page(tasks, R.id.contentViewPagerExam).getView());
            TestServer.await(() -> list.getAdapter().getItemCount() > 0);
            Lists.shown(list);
            Screens.show(tasks.getActivity());
            // Only rows laid out as children of the RecyclerView are visited, not every item the
            // adapter holds.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                String title = Screens.texts(row.findViewById(R.id.title)).get(0);
                row.performClick();
                Fragment screen = Screens.pushed(tasks.getActivity());
                Server.Row task = task(title);
                // The title is the failure message, so a mismatch names the task; a flag missing
                // from the map gives null and fails.
                assertEquals(title, screens.get(task.get("flag")), screen.getClass());
                assertEquals(task.get("activityid"), screen.getArguments().getString("id"));
            }
        }
    }

    /** The seeded project task with that title. */
    static Server.Row task(String title) throws Exception {
        // Searches the kids of every project row and returns the first task with that title; if
        // none matches, the test fails.
        for (Server.Row p : TestServer.get().table("projects"))
            for (Server.Row t : p.kids) if (t.get("title").equals(title)) return t;
        throw new AssertionError("no task " + title);
    }
}
