/*
 * Walks from the home screen to the learning calendar, switches it to the day page and opens the
 * day's form-kind task. It then checks that the task lands on the form list screen. formTask
 * returns that screen so other tests can start from it.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMCalendarDayTaskFragment;
import com.soldenor.mlplayer.CMLearningCalendarFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.teachform.CMFormListFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 30: the learning calendar's day page lists the day's tasks; a task opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    @Test
    public void todaysTasksAreListedAndATaskOpens() throws Exception {
        Fragment task = formTask();
        assertTrue(task instanceof CMFormListFragment);
        Screens.show(task.getActivity());
    }

    /** The screen that the calendar's day task of the form kind opens (job 28 starts there). */
    static Fragment formTask() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment calendar = Screens.app(main, "calendar");
        assertTrue(calendar instanceof CMLearningCalendarFragment);
        // The tab buttons sit in the first child of the radio group, and the third of them is
        // clicked.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) calendar.getView().findViewById(R.id.radiogroup)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        Fragment[] day = {null};
        // The day page is a child fragment that appears after the click. The loop therefore waits
        // until one exists with a view. The one-slot array holds it because a lambda may only
        // capture effectively final locals.
        TestServer.await(() -> {
            for (Fragment f : calendar.getChildFragmentManager().getFragments()) if (f instanceof CMCalendarDayTaskFragment && f.getView() != null) day[0] = f;
            return day[0] != null;
        });
        // The row titled with this task name is the form-kind task.
        TrainingJobTest.rowWith(day[0].getView(), "导师辅导记录").performClick();
        Screens.show(calendar.getActivity());
        return Screens.pushed(calendar.getActivity());
    }
}
