/*
 * Logs in as a tutor, opens the tutor app, and checks that it lands on the check list. It then
 * goes through the toolbar's commit item to the student list, opens one student, and waits for
 * that student's project to be listed. Each screen is asserted by its fragment class before its
 * content is awaited.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.tutor.CMTutorCheckListFragment;
import com.soldenor.mlplayer.tutor.CMTutorMyStudentListFragment;
import com.soldenor.mlplayer.tutor.CMTutorStudentProjectFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 29: a tutor opens the checks, their students, and a student's projects. */
@RunWith(RobolectricTestRunner.class)
public class TutorJobTest {

    @Test
    public void aTutorSeesTheirStudentsAndAStudentsProject() throws Exception {
        CMMainUI main = Screens.home("lisi");
        Fragment checks = Screens.app(main, "tutor");
        assertTrue(checks instanceof CMTutorCheckListFragment);
        ((Toolbar) checks.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_commit, 0);
        // The student list is reached through the menu_commit item, which is invoked directly by
        // its id.
        Fragment students = Screens.pushed(checks.getActivity());
        assertTrue(students instanceof CMTutorMyStudentListFragment);
        // This first wait only proves that the list has loaded a second student; the returned row
        // is not used.
        TrainingJobTest.rowWith(students.getView(), "王五");
        TrainingJobTest.rowWith(students.getView(), "张三").performClick();
        Screens.show(students.getActivity());
        // The tap on the row pushes the project screen; Screens.show runs before the pushed
        // fragment is read.
        Fragment projects = Screens.pushed(students.getActivity());
        assertTrue(projects instanceof CMTutorStudentProjectFragment);
        TestServer.await(() -> Screens.texts(projects.getView()).contains("新员工成长营"));
        Screens.show(projects.getActivity());
    }
}
