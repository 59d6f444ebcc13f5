/*
 * Checks two chat paths as zhangsan against prosody, with lisi logged in on his own Smack
 * connection as the receiver. One test goes from the contacts search to lisi's card, and through
 * its send-message button to a one-to-one chat. The other creates a group from the interaction
 * tab's add menu, has lisi join its room and posts there. In each test the message is confirmed on
 * lisi's side through received and also in the chat screen's texts. lisi's connection is closed in
 * finally even when a check fails.
 */
package com.soldenor.mlplayer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.Screens;
import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMGroupCreateFragment;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMUserList;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.wdxuexi.R;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 21: from a colleague's card the user opens a chat and sends a message, and a group the user creates carries a message to its room; the colleague gets each through prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * The rule is built from the groups table, which the group test adds to.
     */
    @Rule
    public final TestRule kept = TestServer.kept("groups");

    /** What the app does on exit (CMGlobal.Exit): the next test's app starts chat afresh. */
    @After
    public void exit() {
        // The connection, chat list and user list are shared instances that outlive a test, so all
        // three are reset here.
        XmppConnection.getInstance().closeConnection();
        CMChatList.getInstance().Close();
        CMUserList.getInstance().clear();
    }

    @Test
    public void messageFromTheCardReachesTheColleague() throws Exception {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        // lisi logs in before the app sends anything, so the message reaches his listener live.
        XMPPTCPConnection lisi = lisi(got);
        try {
            CMMainUI main = Screens.home("zhangsan");
            Fragment contacts = Screens.app(main, "contacts");
            ((EditText) contacts.getView().findViewById(R.id.edit)).setText("李四");
            RecyclerView found = Screens.list(contacts.getView().findViewById(R.id.listSearch));
            TestServer.await(() -> found.getAdapter().getItemCount() == 1);
            Screens.row(found, 0).performClick();

            Fragment card = Screens.pushed(contacts.getActivity());
            RecyclerView info = card.getView().findViewById(R.id.list);
            // The send-message button sits in the last row of the card's list.
            View send = Screens.row(info, info.getAdapter().getItemCount() - 1).findViewById(R.id.save);
            assertEquals("发消息", Screens.texts(send).get(0));
            send.performClick();

            Fragment chat = Screens.pushed(card.getActivity());
            assertTrue(chat instanceof CMChatFragment);
            // The nanoTime suffix keeps this run's text distinct from any earlier message lisi may
            // get.
            String text = "下午三点开会 " + System.nanoTime();
            ((EditText) chat.getView().findViewById(R.id.edit)).setText(text);
            chat.getView().findViewById(R.id.replaycomit).performClick();
            Message m = received(got, text::equals);
            // startsWith allows for the resource part after zhangsan's bare address.
            assertTrue(m.getFrom().startsWith("zhangsan@localhost"));
            TestServer.await(() -> Screens.texts(chat.getView()).contains(text));
            Screens.show(chat.getActivity());
        } finally {
            lisi.disconnect();
        }
    }

    @Test
    public void aGroupCreatedFromTheInteractionTabCarriesAMessageToItsRoom() throws Exception {
        BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        XMPPTCPConnection lisi = lisi(got);
        try {
            CMMainUI main = Screens.home("zhangsan");
            Fragment interaction = Screens.tab(main, "interaction");
            assertTrue(interaction instanceof CMInteractiveFragment);
            Steps.menu(interaction, R.id.menu_add);
            // The add menu opens as a popup window. Its first row must carry the create-group
            // label before it is clicked.
            RecyclerView pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
            assertTrue(Screens.texts(Screens.row(pop, 0)).contains(interaction.getString(R.string.creategroup)));
            Screens.row(pop, 0).performClick();

            Fragment create = Screens.pushed(main);
            assertTrue(create instanceof CMGroupCreateFragment);
            // The modulo keeps the suffix to at most five digits while still varying between runs.
            String name = "季度复盘群" + System.nanoTime() % 100000;
            ((EditText) create.getView().findViewById(R.id.groupname)).setText(name);
            ((EditText) create.getView().findViewById(R.id.groupintroduction)).setText("季度工作复盘与讨论");
            create.getView().findViewById(R.id.save).performClick();
            Steps.ok();
            // The room's address is the group's stored ID at the conference domain, so the ID is
            // looked up by the unique name just saved.
            String room = TestServer.get().find("groups", "name", name).get("id") + "@conference.localhost";
            MultiUserChat lisiInRoom = new MultiUserChat(lisi, room);
            // Room messages reach the queue through this listener, separately from the chat-type
            // listener on lisi's connection.
            lisiInRoom.addMessageListener(p -> got.add((Message) p));
            lisiInRoom.join("lisi");

            ((ViewPager) interaction.getView().findViewById(R.id.contentViewPagerQA)).setCurrentItem(1);
            RecyclerView groups = Screens.list(Steps.page(interaction, R.id.contentViewPagerQA).getView());
            Lists.rowWith(groups, name).performClick();
            Fragment chat = Screens.pushed(main);
            assertTrue(chat instanceof CMChatFragment);
            String text = "本周五下午复盘 " + System.nanoTime();
            ((EditText) chat.getView().findViewById(R.id.edit)).setText(text);
            chat.getView().findViewById(R.id.replaycomit).performClick();
            Message m = received(got, text::equals);
            assertEquals(Message.Type.groupchat, m.getType());
            // In the room, the sender is the room address followed by zhangsan's full address as
            // the nickname.
            assertTrue(m.getFrom().startsWith(room + "/zhangsan@localhost"));
            TestServer.await(() -> Screens.texts(chat.getView()).contains(text));
            Screens.show(chat.getActivity());
        } finally {
            lisi.disconnect();
        }
    }

    /** lisi, logged in to prosody on his own connection, his chat messages going to got. */
    static XMPPTCPConnection lisi(BlockingQueue<Message> got) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
        // TLS is disabled for this connection to the local server.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection lisi = new XMPPTCPConnection(config);
        // The filter passes only chat-type messages, which is why each packet can be cast to
        // Message.
        lisi.addPacketListener(p -> got.add((Message) p), new MessageTypeFilter(Message.Type.chat));
        lisi.connect();
        lisi.login("lisi", "123456", "test");
        return lisi;
    }

    /** Runs the app's main looper until got holds a message whose body matches: that message. */
    static Message received(BlockingQueue<Message> got, Predicate<String> body) throws Exception {
        // Each round waits until the queue is non-empty, then takes one message. A message whose
        // body fails the test is dropped, and the loop waits for the next.
        Message m;
        do {
            TestServer.await(() -> !got.isEmpty());
            m = got.poll(1, TimeUnit.SECONDS);
            assertNotNull(m);
        } while (!body.test(m.getBody()));
        return m;
    }
}
