package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMLearningProjectComprehensive;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: a learning project I take part in shows its tasks; a task opens its content. */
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
        assertEquals("k101", task.getArguments().getString("id"));
        TestServer.await(() -> Screens.texts(task.getView()).contains("公文写作规范"));
        Screens.show(task.getActivity());
    }
}
