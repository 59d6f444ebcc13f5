/*
 * Covers the lecturer apps as zhangsan: the lecturer library with its search and a lecturer's
 * detail card, the lecturer tool opened on record l1 (where the introduction is edited and the
 * schedule checked), and the instructor material list narrowed by category and by typed keyword.
 * Each test starts at the home screen, opens an app and waits on TestServer for asynchronous loads
 * before asserting, reading server rows for the expected values. The page helper reaches pages
 * inside the shared contentViewPagerExam pager. The edit test restores the lecturers table
 * afterwards.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMMaterialCategoryFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.lecturer.CMLecturerDescNewFragment;
import com.soldenor.mlplayer.lecturer.CMLecturerEidtIntructionFragment;
import com.soldenor.mlplayer.lecturer.CMLecturerMaterialListFragment;
import com.soldenor.mlplayer.lecturer.CMLecturerQualificationListFragment;
import com.soldenor.mlplayer.lecturer.CMLecturerSearchListFragment;
import com.soldenor.mlplayer.lecturer.CMNewLecturerInfoFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.List;

import mlserver.Server;

/** Jobs 43 and 44: the lecturer library, its search and a lecturer's card, the lecturer's own tool (the lecturer edits their introduction), the lecturers' materials by category and by keyword. */
@RunWith(RobolectricTestRunner.class)
public class LecturerJobTest {

    /**
     * Takes the fragment the adapter hands out for position from the host's contentViewPagerExam
     * pager. It then waits until that fragment has a view, because callers look straight into
     * page.getView() and the page is filled in after the host.
     */
    static Fragment page(Fragment host, int position) throws Exception {
        ViewPager pager = host.getView().findViewById(R.id.contentViewPagerExam);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        TestServer.await(() -> page.getView() != null);
        return page;
    }

    @Test
    public void aLecturerFoundInTheLibraryShowsTheirCard() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment library = Screens.app(main, "lecturer");
        assertTrue(library instanceof CMLecturerQualificationListFragment);
        RecyclerView list = Screens.list(page(library, 0).getView());
        // At least four lecturers must load before row 0 is read.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 4);
        View row = Screens.row(list, 0);
        Screens.show(library.getActivity());
        // The expected lecturer is the first lecturers row whose name appears among row 0's texts;
        // get() throws if no row matches, so the list and the table must agree.
        Server.Row lecturer = TestServer.get().table("lecturers").stream()
                .filter(l -> Screens.texts(row).contains(l.get("name"))).findFirst().get();
        row.performClick();

        Fragment card = Screens.pushed(library.getActivity());
        assertTrue(card instanceof CMLecturerDescNewFragment);
        // The card fills in after it is pushed, so the test waits for the introduction belonging
        // to that same lecturer row.
        TestServer.await(() -> Screens.texts(card.getView()).contains(lecturer.get("introduction")));
        Screens.show(card.getActivity());
    }

    @Test
    public void theLecturerToolOpensTheUsersOwnLecturerRecord() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment tool = Screens.app(main, "lecturertool");
        assertTrue(tool instanceof CMNewLecturerInfoFragment);
        // The tool is opened with the id of the user's own record, l1, which the later server
        // lookups also use.
        assertEquals("l1", tool.getArguments().getString("id"));
        Fragment desc = page(tool, 0);
        String introduction = TestServer.get().find("lecturers", "id", "l1").get("introduction");
        TestServer.await(() -> Screens.texts(desc.getView()).contains(introduction));
        // TestServer.keep returns a restorer for the lecturers table; running it in finally puts
        // the seeded introduction back even when an assertion in between fails.
        Runnable putBack = TestServer.keep("lecturers");
        try {
            desc.getView().findViewById(R.id.eidtInstruction).performClick();
            Fragment edit = Screens.pushed(tool.getActivity());
            assertTrue(edit instanceof CMLecturerEidtIntructionFragment);
            ((EditText) edit.getView().findViewById(R.id.edit)).setText("专注公文写作教学十年。");
            Screens.show(edit.getActivity());
            edit.getView().findViewById(R.id.submit).performClick();
            Steps.ok();
            // The edit screen finishing is taken as the sign that the save completed; only then is
            // the stored introduction compared with the typed text.
            TestServer.await(() -> edit.getActivity().isFinishing());
            assertEquals("专注公文写作教学十年。", TestServer.get().find("lecturers", "id", "l1").get("introduction"));
        } finally {
            putBack.run();
        }
        Fragment schedule = page(tool, 1);
        // Builds today's date as month and day with the 月 and 日 markers and no zero padding, so
        // the fifth of March gives 3月5日, which the schedule page must show.
        String today = LocalDate.now().getMonthValue() + "月" + LocalDate.now().getDayOfMonth() + "日";
        TestServer.await(() -> Screens.texts(schedule.getView()).contains(today));
        Screens.show(tool.getActivity());
        assertTrue(Screens.texts(schedule.getView()).contains("已预约"));
    }

    @Test
    public void materialsAreNarrowedToAChosenCategory() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment materials = Screens.app(main, "instructormaterial");
        assertTrue(materials instanceof CMLecturerMaterialListFragment);
        RecyclerView list = Screens.list(materials.getView().findViewById(R.id.homeRecyclerView));
        // Ten or more materials must load first, so the later limit of at most three rows proves
        // that the filter narrowed the list.
        TestServer.await(() -> list.getAdapter().getItemCount() >= 10);
        Screens.show(materials.getActivity());

        materials.getView().findViewById(R.id.category).performClick();
        // Clicking category adds the picker as a child fragment of the materials screen; the test
        // waits for it and takes the first child.
        TestServer.await(() -> !materials.getChildFragmentManager().getFragments().isEmpty());
        Fragment categories = materials.getChildFragmentManager().getFragments().get(0);
        assertTrue(categories instanceof CMMaterialCategoryFragment);
        RecyclerView all = categories.getView().findViewById(R.id.allCategoryList);
        // Exactly four top categories are expected. Row 2 must be the case-material category, and
        // row 0 of its nested secondCourseList must be the management-case subcategory.
        TestServer.await(() -> all.getAdapter().getItemCount() == 4);
        View cases = Screens.row(all, 2);
        Screens.show(materials.getActivity());
        assertTrue(Screens.texts(cases).contains("案例素材"));
        View management = Screens.row(cases.findViewById(R.id.secondCourseList), 0);
        assertTrue(Screens.texts(management).contains("管理案例"));
        // The click goes to the subcategory's secondCategory view, not the whole row.
        management.findViewById(R.id.secondCategory).performClick();

        // The expected case collection showing up as the first row marks that the filtered results
        // have replaced the full list.
        TestServer.await(() -> Screens.texts(Screens.row(list, 0)).contains("团队管理案例集"));
        Screens.show(materials.getActivity());
        assertTrue(Screens.texts(Screens.row(list, 1)).contains("变革管理经典案例"));
        // At most three rows remain, down from ten or more.
        assertTrue(list.getAdapter().getItemCount() <= 3);
    }

    @Test
    public void theLibrarysSearchFindsALecturerByName() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment library = Screens.app(main, "lecturer");
        Toolbar bar = library.getView().findViewById(R.id.toolbar);
        Screens.show(library.getActivity());
        // The toolbar must show the library title and the search action before the search menu
        // item is fired.
        assertTrue(Screens.texts(bar).containsAll(List.of("讲师库", "搜索")));
        Steps.menu(library, R.id.menu_search);

        Fragment search = Screens.pushed(library.getActivity());
        assertTrue(search instanceof CMLecturerSearchListFragment);
        EditText name = search.getView().findViewById(R.id.edit);
        name.setText("王海燕");
        // Firing IME_ACTION_SEARCH on the field runs the search as the keyboard's search key
        // would; there is no search button to tap.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = Screens.list(search.getView().findViewById(R.id.listSearch));
        Lists.rowWith(found, "王海燕");
        Screens.show(search.getActivity());
        // Another lecturer's name must be absent, so the list holds search results rather than the
        // full library.
        assertFalse(Lists.shown(found).contains("陈晓雯"));
        search.getView().findViewById(R.id.back).performClick();
        // The back control finishes the search screen's activity.
        assertTrue(search.getActivity().isFinishing());
    }

    @Test
    public void materialsAreSearchedFromTheMenuAndTheSearchCancelled() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment materials = Screens.app(main, "instructormaterial");
        RecyclerView list = Screens.list(materials.getView().findViewById(R.id.homeRecyclerView));
        TestServer.await(() -> list.getAdapter().getItemCount() >= 10);
        Toolbar bar = materials.getView().findViewById(R.id.toolbar);
        View search = materials.getView().findViewById(R.id.titleSearch);
        assertTrue(Screens.texts(bar).containsAll(List.of("讲师资料", "搜索")));
        Steps.menu(materials, R.id.menu_search);

        // The menu opens the inline titleSearch bar instead of a new screen; its child 0 is the
        // text field and child 1 is the cancel control.
        assertEquals(View.VISIBLE, search.getVisibility());
        ((EditText) ((ViewGroup) search).getChildAt(0)).setText("案例");
        // Typing alone filters, with no submit; the wait needs both a count of five or fewer and
        // the expected collection as the first row.
        TestServer.await(() -> list.getAdapter().getItemCount() <= 5 && Screens.texts(Screens.row(list, 0)).contains("团队管理案例集"));
        Screens.show(materials.getActivity());
        assertFalse(Lists.shown(list).contains("公文写作规范讲义"));

        ((ViewGroup) search).getChildAt(1).performClick();
        // Cancelling hides the bar, and the list must grow back to ten or more rows.
        assertEquals(View.GONE, search.getVisibility());
        TestServer.await(() -> list.getAdapter().getItemCount() >= 10);
        Screens.show(materials.getActivity());
        assertTrue(Screens.texts(bar).containsAll(List.of("讲师资料", "搜索")));
    }
}
