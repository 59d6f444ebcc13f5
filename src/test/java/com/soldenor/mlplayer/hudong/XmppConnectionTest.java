/*
 * Checks offline delivery through a prosody server on localhost. zhangsan sends lisi a chat
 * message and disconnects, then lisi connects and must receive it. Both logins go through the same
 * XmppConnection instance, with the user switched in CMSettings and the connection closed between
 * them.
 */
package com.soldenor.mlplayer.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.hudong.smack.Chat;
import com.soldenor.mlplayer.hudong.smack.ChatManager;
import com.soldenor.mlplayer.hudong.smack.ChatManagerListener;
import com.soldenor.mlplayer.hudong.smack.MessageListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Needs prosody started by stubs/prosody/start.sh. */
@RunWith(RobolectricTestRunner.class)
public class XmppConnectionTest {

    private void loginAs(String user) {
        // Points the app's settings at the local server under the given user; both users share the
        // password 123456.
        CMSettings.GetInstance().Upgrade("xmpphost=127.0.0.1\nxmppport=5222\nxmppdomain=localhost\nrealusername=" + user);
        CMGlobal.getInstance().mLoginUIData.mPassWord = "123456";
    }

    @Test
    public void messageToAnOfflineUserArrivesWhenHeLogsIn() throws Exception {
        XmppConnection xmpp = XmppConnection.getInstance();

        loginAs("zhangsan");
        // The nanoTime suffix makes the body unique to this run, so older messages queued for lisi
        // can be told apart.
        String text = "hello lisi " + System.nanoTime();
        Message message = new Message("lisi@localhost", Message.Type.chat);
        message.setBody(text);
        XMPPConnection connection = xmpp.getConnection();
        assertNotNull("prosody is not running (stubs/prosody/start.sh)", connection);
        ChatManager.getInstanceFor(connection).createChat("lisi@localhost", null).sendMessage(message);
        xmpp.closeConnection();

        loginAs("lisi");
        final BlockingQueue<Message> got = new LinkedBlockingQueue<Message>();
        // The listener attaches to each chat created for lisi and queues every incoming message,
        // including those delivered as soon as he logs in.
        assertNotNull(xmpp.getConnection(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new MessageListener() {
                    @Override
                    public void processMessage(Chat chat, Message message) {
                        got.add(message);
                    }
                });
            }
        }));
        assertEquals("lisi@localhost", xmpp.getMe());
        Message received;
        // Leftover messages may arrive first. The loop skips them until this run's text turns up,
        // and fails if any 10-second wait gets nothing.
        do {
            received = got.poll(10, TimeUnit.SECONDS);
            assertNotNull("no message within 10 s", received);
        } while (!text.equals(received.getBody()));
        // parseBareAddress drops the resource, so only the sender's account is compared.
        assertEquals("zhangsan@localhost", StringUtils.parseBareAddress(received.getFrom()));
        xmpp.closeConnection();
    }
}
