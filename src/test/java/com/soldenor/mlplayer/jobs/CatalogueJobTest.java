/*
 * Follows the course catalogue from the course tab down to one course: the category directory,
 * then the first first-level category, then its first course, then that course's info screen. Each
 * step clicks a view, takes the newly pushed fragment, checks its class and waits for its list to
 * fill from the server before reading it. The first course's name is captured before the click so
 * the info screen can be checked against it.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMCourseCategoryFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMDiscoverCategoryFragment;
import com.soldenor.mlplayer.CMDiscoverCategoryInnersFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: course tab → category directory → a first-level category's courses → a course's page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobTest {

    @Test
    public void categoryListsItsCoursesAndOneOpens() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment course = Screens.tab(main, "course");
        course.getView().findViewById(R.id.category).performClick();
        Fragment directory = Screens.pushed(main);
        assertEquals(CMCourseCategoryFragment.class, directory.getClass());
        RecyclerView all = directory.getView().findViewById(R.id.allCategoryList);
        // Lists fill asynchronously, so rows are read only once the adapter has items.
        TestServer.await(() -> all.getAdapter().getItemCount() > 0);
        View first = Screens.row(all, 0);
        Screens.show(directory.getActivity());
        TextView firstCategory = first.findViewById(R.id.firstCategory);
        String title = firstCategory.getText().toString();
        firstCategory.performClick();

        Fragment category = Screens.pushed(directory.getActivity());
        assertEquals(CMDiscoverCategoryFragment.class, category.getClass());
        ViewPager pages = category.getView().findViewById(R.id.contentViewPagerExam);
        // Idling the main looper lets the pager and its adapter finish setting up before the first
        // page is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // getItem(0) gives the fragment for the category's first page, which holds its course
        // list.
        Fragment inner = ((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(0);
        assertEquals(CMDiscoverCategoryInnersFragment.class, inner.getClass());
        RecyclerView courses = Screens.list(inner.getView().findViewById(R.id.coreseXRecyclerView));
        TestServer.await(() -> courses.getAdapter().getItemCount() > 0);
        View row = Screens.row(courses, 0);
        Screens.show(category.getActivity());
        String name = Screens.texts(row).get(0);
        row.performClick();

        Fragment info = Screens.pushed(category.getActivity());
        assertEquals(CMCourseInfoFragment.class, info.getClass());
        // The course page loads its details from the server, so the test waits until the clicked
        // course's name appears among its texts.
        TestServer.await(() -> Screens.texts(info.getView()).contains(name));
        Screens.show(info.getActivity());
        // The captured category title is only required to be non-empty.
        assertTrue(title.length() > 0);
    }
}
