package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMQDetailFragment;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.wdxuexi.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: a question is shared from its detail into a chat with a colleague found by name; the colleague gets it. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @After
    public void close() {
        XmppConnection.getInstance().closeConnection();
    }

    @Test
    public void questionSharedToAColleague() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection lisi = new XMPPTCPConnection(config);
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        lisi.addPacketListener(p -> got.add((Message) p), new MessageTypeFilter(Message.Type.chat));
        lisi.connect();
        lisi.login("lisi", "123456", "share");
        try {
            CMMainUI main = Steps.home("zhangsan");
            Fragment qa = Screens.tab(main, "qa");
            TestServer.await(() -> Screens.list(qa.getView()) != null && Screens.list(qa.getView()).getAdapter().getItemCount() > 1);
            Screens.row(Screens.list(qa.getView()), 1).performClick();
            Fragment detail = Screens.pushed(main);
            assertTrue(detail instanceof CMQDetailFragment);
            TestServer.await(() -> Screens.list(detail.getView()).getAdapter().getItemCount() > 0);
            Steps.menu(detail, R.id.menu_share);

            Fragment share = Screens.pushed(detail.getActivity());
            assertTrue(share instanceof CMInteractiveFragment);
            RecyclerView sessions = Screens.list(share.getView());
            TestServer.await(() -> sessions.getAdapter() != null && sessions.getAdapter().getItemCount() > 0);
            Screens.row(sessions, 0).findViewById(R.id.messageSearch).performClick();
            Fragment search = Screens.next(share.getActivity(), DialogActivity.class).getSupportFragmentManager().getFragments().get(0);
            ((EditText) search.getView().findViewById(R.id.edit)).setText("李四");
            RecyclerView found = Screens.list(search.getView());
            TestServer.await(() -> found.getAdapter().getItemCount() > 0);
            Screens.row(found, 0).performClick();
            Steps.ok();

            Fragment chat = Screens.pushed(search.getActivity());
            assertTrue(chat instanceof CMChatFragment);
            Message m;
            do {
                TestServer.await(() -> !got.isEmpty());
                m = got.poll(1, TimeUnit.SECONDS);
            } while (m.getExtension("qaitem", "xmpp:soldenor:qa") == null);
            assertTrue(m.getFrom().startsWith("zhangsan@localhost"));
            Screens.show(chat.getActivity());
        } finally {
            lisi.disconnect();
        }
    }
}
