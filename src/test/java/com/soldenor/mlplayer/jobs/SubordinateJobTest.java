/*
 * Drives the subordinate files screen, which shows a list of names beside a list of file rows. The
 * first test reads the first file row, taps its exam count and checks the exam list pushed for
 * that subordinate, with each exam's result. The second test opens the toolbar search and filters
 * the names down to 王五. It then cancels the search and checks that the search item and the title
 * come back.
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
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.subordinate.CMSubordinateContentListFragment;
import com.soldenor.mlplayer.subordinate.CMSubordinateListFragment;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 45: a manager sees their subordinates' files, opens one's exams and searches them by name. */
@RunWith(RobolectricTestRunner.class)
public class SubordinateJobTest {

    @Test
    public void aManagerOpensASubordinatesExams() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment staff = Screens.app(main, "subordinatefile");
        assertTrue(staff instanceof CMSubordinateListFragment);
        // Names and file rows are separate RecyclerViews; the test reads row 0 of both as 王五.
        RecyclerView names = Screens.list(staff.getView().findViewById(R.id.subordinateNameRecycle));
        RecyclerView files = Screens.list(staff.getView().findViewById(R.id.subordinateContentRecycle));
        // Both lists fill from the server, so at least two subordinates must arrive before rows
        // are read.
        TestServer.await(() -> names.getAdapter().getItemCount() >= 2);
        Screens.show(staff.getActivity());
        assertTrue(Screens.texts(Screens.row(names, 0)).contains("王五"));
        View wangwu = Screens.row(files, 0);
        // The file row holds the job title 测试工程师 and the exam count 2, matching the two exams
        // awaited on the next screen.
        assertTrue(Screens.texts(wangwu).containsAll(List.of("测试工程师", "2")));
        wangwu.findViewById(R.id.examCount).performClick();

        Fragment exams = Screens.pushed(staff.getActivity());
        assertTrue(exams instanceof CMSubordinateContentListFragment);
        RecyclerView list = Screens.list(exams.getView());
        TestServer.await(() -> list.getAdapter().getItemCount() >= 2);
        Screens.show(exams.getActivity());
        // Row 0 is a passed exam, marked 合格, and row 1 a failed one, marked 未通过, in that order.
        assertTrue(Screens.texts(Screens.row(list, 0)).containsAll(List.of("智学云平台产品知识认证", "合格")));
        assertTrue(Screens.texts(Screens.row(list, 1)).containsAll(List.of("企业文化与规章制度考试", "未通过")));
    }

    @Test
    public void subordinatesAreSearchedByNameAndTheSearchCancelled() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment staff = Screens.app(main, "subordinatefile");
        RecyclerView names = Screens.list(staff.getView().findViewById(R.id.subordinateNameRecycle));
        TestServer.await(() -> names.getAdapter().getItemCount() >= 2);
        Toolbar bar = staff.getView().findViewById(R.id.toolbar);
        View title = staff.getView().findViewById(R.id.titletext);
        ViewGroup search = staff.getView().findViewById(R.id.titleSearch);
        assertTrue(Screens.texts(bar).containsAll(List.of("下属档案", "搜索")));
        // Tapping search hides the menu item and the title and brings up the search field in
        // titleSearch.
        Steps.menu(staff, R.id.menu_search);

        assertFalse(bar.getMenu().findItem(R.id.menu_search).isVisible());
        assertEquals(View.GONE, title.getVisibility());
        // The search group's first child is the text field; its second child, tapped later,
        // cancels the search.
        EditText edit = (EditText) search.getChildAt(0);
        edit.setText("王五");
        // The search runs on the keyboard's search action, not on typing, and narrows the names
        // list to exactly one row.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.await(() -> names.getAdapter().getItemCount() == 1);
        Screens.show(staff.getActivity());
        assertTrue(Screens.texts(Screens.row(names, 0)).contains("王五"));

        // Cancelling restores the search item and the title; both are checked straight after the
        // tap.
        search.getChildAt(1).performClick();
        assertTrue(bar.getMenu().findItem(R.id.menu_search).isVisible());
        assertEquals(View.VISIBLE, title.getVisibility());
        Screens.show(staff.getActivity());
    }
}
