/*
 * Opens the mycenter tab as zhangsan and checks the header row. It compares the certificate count
 * with the certificates table, and checks the name, fixed follow and fan counts and a medal count
 * of 3. After CMMyInfo stops running, it reads the task entry, taps it and expects the open-task
 * page to list exactly the number the header showed. Last, it finds the grid row holding the
 * certificate tool, taps that cell and expects the certificate list.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMCertificateListFragment;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMMyPageFragment;
import com.soldenor.mlplayer.CMTaskListFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mlserver.Server;

/** Job 50: the personal centre shows the user (name, follows, fans, medals, certificates); its rows open their screens, the task row (with the count of tasks to do) my tasks. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobTest {

    @Test
    public void theUserIsShownAndARowOpensItsScreen() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment my = Screens.tab(main, "mycenter");
        assertTrue(my instanceof CMMyPageFragment);
        RecyclerView list = my.getView().findViewById(R.id.myRecyclerView);
        int certificates = 0;
        // Counts the certificates rows whose user is zhangsan; three such rows give "3", which the
        // header's usercertificate field must show before any other check.
        for (Server.Row c : TestServer.get().table("certificates")) if (c.get("user").equals("zhangsan")) certificates++;
        String count = String.valueOf(certificates);
        TestServer.await(() -> count.equals(((TextView) Screens.row(list, 0).findViewById(R.id.usercertificate)).getText().toString()));
        Screens.show(main);
        List<String> head = Screens.texts(Screens.row(list, 0));
        assertTrue(head.toString(), head.contains("张三"));
        assertTrue(head.contains("关注 12"));
        assertTrue(head.contains("粉丝 8"));
        assertTrue(head.contains("3"));

        // The task entry is read only after CMMyInfo stops running, so its visibility and count
        // come from a finished load.
        TestServer.await(() -> !CMMyInfo.GetInstance().IsRunning());
        View task = Screens.row(list, 0).findViewById(R.id.taskLayout);
        assertEquals(View.VISIBLE, task.getVisibility());
        assertTrue(Screens.texts(task).contains("我的任务"));
        String tasks = ((TextView) task.findViewById(R.id.mytasknum)).getText().toString();
        task.performClick();
        Fragment taskList = Screens.pushed(main);
        assertTrue(taskList instanceof CMTaskListFragment);
        RecyclerView open = Screens.list(Steps.page(taskList, R.id.contentViewPagerExam).getView());
        TestServer.await(() -> open.getAdapter().getItemCount() > 0);
        Screens.show(taskList.getActivity());
        // The task number shown in the header must equal the item count of the task list's current
        // pager page.
        assertEquals(tasks, String.valueOf(open.getAdapter().getItemCount()));

        GridView tools = null;
        // Rows after the header are scanned for the one whose texts include the certificate tool,
        // and its gridView becomes tools; tools stays null if no row has it.
        for (int p = 1; p < list.getAdapter().getItemCount(); p++) {
            View row = Screens.row(list, p);
            if (Screens.texts(row).contains("我的证书")) tools = row.findViewById(R.id.gridView);
        }
        for (int i = 0; i < tools.getChildCount(); i++) {
            // performItemClick, passing the cell and its index as both position and id, fires the
            // grid's item listener the way a tap would.
            if (Screens.texts(tools.getChildAt(i)).contains("我的证书")) tools.performItemClick(tools.getChildAt(i), i, i);
        }
        Fragment opened = Screens.pushed(main);
        Screens.show(opened.getActivity());
        assertTrue(opened instanceof CMCertificateListFragment);
    }
}
