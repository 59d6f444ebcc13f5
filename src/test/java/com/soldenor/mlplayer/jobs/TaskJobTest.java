package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMTaskListFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 32: my open tasks of my projects; a task opens its activity. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobTest {

    @Test
    public void anOpenExamTaskOpensTheExam() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment tasks = Screens.app(main, "mytask");
        assertTrue(tasks instanceof CMTaskListFragment);
        Fragment open = Steps.page(tasks, R.id.contentViewPagerExam);
        RecyclerView list = Screens.list(open.getView());
        Lists.rowWith(list, "2026年第四季度信息安全考试").performClick();
        Screens.show(tasks.getActivity());

        Fragment exam = Screens.pushed(tasks.getActivity());
        assertTrue(exam instanceof CMSurveyMedelFragment);
        assertEquals("e1", exam.getArguments().getString("id"));
        TestServer.await(() -> Screens.texts(exam.getView()).contains("2026年第四季度信息安全考试"));
        Screens.show(exam.getActivity());
    }
}
