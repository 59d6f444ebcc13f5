/*
 * Tracks one-to-one chats for each XMPP connection, with one manager per connection obtained from
 * getInstanceFor. A packet listener on the connection routes each incoming chat or normal message
 * that has a sender. The message goes to the chat stored under the sender's bare JID; when none
 * exists, one is created and the chat listeners are notified. Outgoing messages go back through
 * sendMessage.
 */
package com.soldenor.mlplayer.hudong.smack;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 一个连接上的单聊：按对方的纯JID对应聊天，收到未知用户的消息时建立新聊天并通知监听者
 */
public class ChatManager {
    /**
     * Weak keys let a connection be collected; the manager refers to its connection only through a
     * WeakReference, so the map value does not keep the key alive.
     */
    private static final Map<XMPPConnection, ChatManager> INSTANCES = new WeakHashMap<XMPPConnection, ChatManager>();

    public static synchronized ChatManager getInstanceFor(XMPPConnection connection) {
        ChatManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new ChatManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private final WeakReference<XMPPConnection> mConnection;
    private final Map<String, Chat> mChats = new ConcurrentHashMap<String, Chat>();
    private final Set<ChatManagerListener> mListeners = new CopyOnWriteArraySet<ChatManagerListener>();

    private ChatManager(XMPPConnection connection) {
        mConnection = new WeakReference<XMPPConnection>(connection);
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                // A message from "a@d/phone" is looked up under "a@d", so every resource of a user
                // reaches one chat; a new chat keeps the full JID as participant.
                Chat chat = mChats.get(StringUtils.parseBareAddress(message.getFrom()));
                if (chat == null) {
                    chat = createChat(message.getFrom(), false);
                }
                chat.deliver(message);
            }
        }, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                // Only messages with a sender pass, so the routing above never parses a null
                // address.
                if (!(packet instanceof Message) || packet.getFrom() == null) {
                    return false;
                }
                Message.Type type = ((Message) packet).getType();
                return type == Message.Type.chat || type == Message.Type.normal;
            }
        });
    }

    /**
     * Replaces any chat already stored for the same bare JID; chat listeners are notified before
     * listener is added, and a null listener is ignored.
     */
    public Chat createChat(String userJID, MessageListener listener) {
        Chat chat = createChat(userJID, true);
        chat.addMessageListener(listener);
        return chat;
    }

    public void addChatListener(ChatManagerListener listener) {
        mListeners.add(listener);
    }

    private Chat createChat(String userJID, boolean createdLocally) {
        Chat chat = new Chat(this, userJID);
        mChats.put(StringUtils.parseBareAddress(userJID), chat);
        for (ChatManagerListener listener : mListeners) {
            listener.chatCreated(chat, createdLocally);
        }
        return chat;
    }

    void closeChat(Chat chat) {
        // The two-argument remove deletes only if this exact chat is still mapped, so closing a
        // replaced chat leaves the newer one in place.
        mChats.remove(StringUtils.parseBareAddress(chat.getParticipant()), chat);
    }

    void sendMessage(Message message) throws NotConnectedException {
        // Throws NotConnectedException once the connection has been collected.
        XMPPConnection connection = mConnection.get();
        if (connection == null) {
            throw new NotConnectedException();
        }
        connection.sendPacket(message);
    }
}
