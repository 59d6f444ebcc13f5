/*
 * Walks zhangsan's learning projects along two paths. A task row of a joined project opens the
 * course info screen for course k101. A project on the pager's second page offers sign-up, and
 * tapping it is refused with a toast while the server leaves p24's pending field empty.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMLearningProjectComprehensive;
import com.soldenor.mlplayer.CMLearningProjectDetailFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 27: a learning project I take part in shows its tasks; a task opens its content; one I have not joined offers its sign-up. */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobTest {

    @Test
    public void aProjectTaskOpensItsCourse() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment projects = Screens.app(main, "myproject");
        TrainingJobTest.rowWith(projects.getView(), "新员工成长营").performClick();
        Screens.show(projects.getActivity());
        Fragment project = Screens.pushed(projects.getActivity());
        assertTrue(project instanceof CMLearningProjectComprehensive);
        TrainingJobTest.rowWith(project.getView(), "公文写作规范").performClick();
        Screens.show(project.getActivity());
        Fragment task = Screens.pushed(project.getActivity());
        assertTrue(task instanceof CMCourseInfoFragment);
        // The task reaches the course screen only as an id argument. The title check then waits
        // for that course's data to load from the server.
        assertEquals("k101", task.getArguments().getString("id"));
        TestServer.await(() -> Screens.texts(task.getView()).contains("公文写作规范"));
        Screens.show(task.getActivity());
    }

    @Test
    public void aSignUpNotYetOpenIsOfferedAndAnswered() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment projects = Screens.app(main, "myproject");
        ((ViewPager) projects.getView().findViewById(R.id.contentViewPagerExam)).setCurrentItem(1);
        Fragment notApplied = Steps.page(projects, R.id.contentViewPagerExam);
        TrainingJobTest.rowWith(notApplied.getView(), "2031年度储备干部项目").performClick();
        Screens.show(projects.getActivity());
        Fragment detail = Screens.pushed(projects.getActivity());
        assertTrue(detail instanceof CMLearningProjectDetailFragment);
        Button apply = detail.getView().findViewById(R.id.learnapply);
        // The button text is awaited so the click happens after the detail has loaded.
        TestServer.await(() -> apply.getText().toString().equals("我要报名"));
        Screens.show(detail.getActivity());
        apply.performClick();
        TestServer.await(() -> "报名尚未开始".equals(ShadowToast.getTextOfLatestToast()));
        // The refused sign-up must leave the pending field of project p24 as an empty string on
        // the server.
        assertEquals("", TestServer.get().find("projects", "id", "p24").get("pending"));
    }
}
