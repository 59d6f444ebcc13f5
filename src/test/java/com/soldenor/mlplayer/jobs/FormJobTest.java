/*
 * Walks a form task through its screens. From the task list it goes to the form guide, then to the
 * list of cycles, then to the columns filled in the current cycle. Each step clicks a row, takes
 * the fragment that was pushed, and waits for the list to fill before asserting. The expected
 * column text is read from the server's forms table through summary(). At the end, the cycle
 * list's server operation is swapped for an error to check that a failed refresh stops the
 * spinner.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.teachform.CMColumnsFragment;
import com.soldenor.mlplayer.teachform.CMFormGuideFragment;
import com.soldenor.mlplayer.teachform.CMFormResultFragment;
import com.soldenor.mlplayer.ui.recyclerview.XRecyclerView;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

import mlserver.Server;

/** Job 28: a form task's guide leads through its cycles to the columns the student and the tutor filled. */
@RunWith(RobolectricTestRunner.class)
public class FormJobTest {

    @Test
    public void formTaskShowsItsCyclesAndColumns() throws Exception {
        Fragment forms = CalendarJobTest.formTask();
        RecyclerView list = Screens.list(forms.getView());
        // The list counts more than one row only once the server's data has arrived.
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        Screens.show(forms.getActivity());
        Screens.row(list, 0).performClick();

        Fragment guide = Screens.pushed(forms.getActivity());
        assertTrue(guide instanceof CMFormGuideFragment);
        RecyclerView steps = Screens.list(guide.getView());
        TestServer.await(() -> steps.getAdapter().getItemCount() > 1);   // under the guide's heading
        assertTrue(Screens.texts(Screens.row(steps, 1)).contains("月度辅导记录"));
        Screens.show(guide.getActivity());
        // The choose button on the guide opens the cycle list.
        guide.getView().findViewById(R.id.choose).performClick();

        Fragment cycles = Screens.pushed(guide.getActivity());
        assertTrue(cycles instanceof CMFormResultFragment);
        RecyclerView rows = Screens.list(cycles.getView());
        TestServer.await(() -> rows.getAdapter().getItemCount() > 1);
        Screens.show(cycles.getActivity());
        Screens.row(rows, 0).performClick();   // the current cycle comes first

        Fragment columns = Screens.pushed(cycles.getActivity());
        assertTrue(columns instanceof CMColumnsFragment);
        // The columns list sits inside columnsList rather than at the top of the view.
        RecyclerView filled = Screens.list(columns.getView().findViewById(R.id.columnsList));
        TestServer.await(() -> filled.getAdapter().getItemCount() > 1);   // under a placeholder row
        Screens.show(columns.getActivity());
        assertTrue(Screens.texts(Screens.row(filled, 1)).contains(summary()));

        // a refresh that fails stops the list's spinner
        Function<Server.Req, Server.Reply> cycleList = TestServer.get().ops.put("RequestFormCycleList", q -> Server.Reply.error(-1));
        // put returns the handler it replaced, so the finally block can restore it even if the
        // wait times out. Later tests then see the normal cycle list again.
        try {
            XRecyclerView cycleRows = cycles.getView().findViewById(R.id.list);
            cycleRows.refreshData();
            // The spinner is the first child of XRecyclerView; the wait passes only if a failed
            // refresh turns it off.
            SwipeRefreshLayout spinner = (SwipeRefreshLayout) cycleRows.getChildAt(0);
            TestServer.await(() -> !spinner.isRefreshing());
        } finally {
            TestServer.get().ops.put("RequestFormCycleList", cycleList);
        }
    }

    /** What zhangsan wrote in his current cycle of the monthly form (FormTest rewrites it when it runs first). */
    private static String summary() throws Exception {
        // Looks for rows tagged inst for form f1 and student zhangsan. The last child of such a
        // row is taken as the current cycle, and the content of its c1 column is returned. An
        // AssertionError is thrown if no such row exists.
        for (Server.Row inst : TestServer.get().table("forms")) {
            if (!inst.tag.equals("inst") || !inst.get("form").equals("f1") || !inst.get("student").equals("zhangsan")) continue;
            for (Server.Row r : inst.kids.get(inst.kids.size() - 1).kids) if (r.get("columnid").equals("c1")) return r.get("content");
        }
        throw new AssertionError("no form of zhangsan");
    }
}
