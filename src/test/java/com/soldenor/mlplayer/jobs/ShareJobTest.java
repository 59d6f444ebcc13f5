/*
 * Shares a question from its detail screen into a chat with a colleague, and checks through a
 * second XMPP connection that the colleague receives it. A connection for lisi, built by
 * ChatJobTest, is given a queue that the later received call reads from. Meanwhile zhangsan goes
 * from the question tab to the question's detail and taps share. In the share screen's search
 * dialog zhangsan finds the colleague by name, confirms an alert and lands in the chat. The
 * interaction tab is checked afterwards, and the finally block disconnects lisi's connection even
 * when an assertion fails.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.wdxuexi.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: a question is shared from its detail into a chat with a colleague found by name; the colleague gets it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    /**
     * Runs ChatJobTest's teardown, so this test leaves the chat state just as the chat tests do.
     */
    @After
    public void exit() {
        new ChatJobTest().exit();
    }

    @Test
    public void questionSharedToAColleague() throws Exception {
        // Messages that reach lisi's connection collect in this queue until ChatJobTest.received
        // picks one out.
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        XMPPTCPConnection lisi = ChatJobTest.lisi(got);
        try {
            CMMainUI main = Screens.home("zhangsan");
            Fragment qa = Screens.tab(main, "qa");
            TestServer.await(() -> Screens.list(qa.getView()) != null);
            // TrainingJobTest.rowWith finds the row in the tab's list that holds this question's
            // title; clicking it pushes the detail screen.
            TrainingJobTest.rowWith(qa.getView(), "年假可以跨年使用吗？").performClick();
            Fragment detail = Screens.pushed(main);
            assertTrue(detail instanceof CMQDetailFragment);
            // Share is tapped only once the detail list has rows, so the question has loaded
            // before the menu acts on it.
            TestServer.await(() -> Screens.list(detail.getView()).getAdapter().getItemCount() > 0);
            Steps.menu(detail, R.id.menu_share);

            Fragment share = Screens.pushed(detail.getActivity());
            assertTrue(share instanceof CMInteractiveFragment);
            RecyclerView sessions = Screens.list(share.getView());
            TestServer.await(() -> sessions.getAdapter() != null && sessions.getAdapter().getItemCount() > 0);
            // The search button sits in row 0 of the share screen's session list. It starts a
            // DialogActivity whose first fragment holds the search field and the result list.
            Screens.row(sessions, 0).findViewById(R.id.messageSearch).performClick();
            Fragment search = Screens.next(share.getActivity(), DialogActivity.class).getSupportFragmentManager().getFragments().get(0);
            ((EditText) search.getView().findViewById(R.id.edit)).setText("李四");
            RecyclerView found = Screens.list(search.getView());
            // Results come from the server after the name is set, so the test waits for at least
            // one before tapping row 0.
            TestServer.await(() -> found.getAdapter().getItemCount() > 0);
            Screens.row(found, 0).performClick();
            // Confirms the alert shown after the colleague is picked; the chat screen is pushed
            // only after this.
            Steps.ok();

            Fragment chat = Screens.pushed(search.getActivity());
            assertTrue(chat instanceof CMChatFragment);
            // the shared question travels as an extension, without a body
            Message m = ChatJobTest.received(got, body -> body == null);
            // The extension is looked up by element qaitem in namespace xmpp:soldenor:qa; if the
            // message lacks it the lookup yields null and the assertion fails.
            assertNotNull(m.getExtension("qaitem", "xmpp:soldenor:qa"));
            // startsWith accepts zhangsan's bare address on localhost followed by any resource.
            assertTrue(m.getFrom().startsWith("zhangsan@localhost"));
            Screens.show(chat.getActivity());

            // back on the main screen, the interaction tab shows the lists the share loaded, without their empty texts
            Fragment interaction = Screens.tab(main, "interaction");
            // Page 0 of the interaction pager must list 李四, the colleague who was just written to.
            Lists.rowWith(Screens.list(Steps.page(interaction, R.id.contentViewPagerQA).getView()), "李四");
            assertFalse(Screens.texts(interaction.getView()).contains(interaction.getString(R.string.chat_nothing)));
            ((ViewPager) interaction.getView().findViewById(R.id.contentViewPagerQA)).setCurrentItem(1);
            Lists.rowWith(Screens.list(Steps.page(interaction, R.id.contentViewPagerQA).getView()), "研发技术交流群");
            Screens.show(main);
            assertFalse(Screens.texts(interaction.getView()).contains(interaction.getString(R.string.group_nothing)));
        } finally {
            // Disconnecting in finally keeps lisi's connection from outliving a failed assertion.
            lisi.disconnect();
        }
    }
}
