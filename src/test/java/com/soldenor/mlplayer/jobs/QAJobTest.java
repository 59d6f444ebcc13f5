/*
 * Exercises the Q&A tab as zhangsan. A question typed in the ask screen is committed and then
 * found in the server's qas table under his name. A colleague's question is then opened and
 * answered from the head row of its detail list until the answer text shows.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMQAAskFragment;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.wdxuexi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mlserver.Server;

/** Job 19: a question asked from the Q&A tab reaches the list; a colleague's question is answered in its detail. */
@RunWith(RobolectricTestRunner.class)
public class QAJobTest {

    @Test
    public void questionAskedAndAnswered() throws Exception {
        CMMainUI main = Screens.home("zhangsan");
        Fragment qa = Screens.tab(main, "qa");
        // The list can be absent right after the tab opens, so its presence is awaited before it
        // is fetched.
        TestServer.await(() -> Screens.list(qa.getView()) != null);
        RecyclerView list = Screens.list(qa.getView());
        TestServer.await(() -> list.getAdapter().getItemCount() > 1);
        Screens.show(main);
        // The ask button is reached through the menu button, so these two clicks must happen in
        // this order.
        qa.getView().findViewById(R.id.btnMenu).performClick();
        qa.getView().findViewById(R.id.btnAsk).performClick();

        Fragment ask = Screens.pushed(main);
        assertTrue(ask instanceof CMQAAskFragment);
        ((EditText) ask.getView().findViewById(R.id.edit)).setText("新员工如何快速熟悉公司的业务流程？");
        Screens.show(ask.getActivity());
        Steps.menu(ask, R.id.menu_commit);
        // The ask activity finishing marks the commit as done, and only after that is the server
        // row read.
        TestServer.await(ask.getActivity()::isFinishing);
        Server.Row asked = TestServer.get().find("qas", "question", "新员工如何快速熟悉公司的业务流程？");
        assertEquals("zhangsan", asked.get("questioner_username"));

        TrainingJobTest.rowWith(list, "年假可以跨年使用吗？").performClick();   // a colleague's question
        Fragment detail = Screens.pushed(main);
        assertTrue(detail instanceof CMQDetailFragment);
        RecyclerView answers = Screens.list(detail.getView());
        TestServer.await(() -> answers.getAdapter().getItemCount() > 0);
        // Row 0 of the answers list holds the edit field and commit button for a new answer.
        View head = Screens.row(answers, 0);
        Screens.show(detail.getActivity());
        ((EditText) head.findViewById(R.id.edit)).setText("可以先看部门的流程手册，再找导师带着走一遍。");
        head.findViewById(R.id.commit).performClick();
        TestServer.await(() -> Screens.texts(detail.getView()).contains("可以先看部门的流程手册，再找导师带着走一遍。"));
        Screens.show(detail.getActivity());
    }
}
