/*
 * One-to-one chat with a single participant. sendMessage addresses and types each message, then
 * hands it to the owning ChatManager. The manager calls deliver for incoming messages so every
 * registered listener sees them. close unregisters the chat from the manager and drops its
 * listeners.
 */
package com.soldenor.mlplayer.hudong.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.Message;

public class Chat {
    private final ChatManager mManager;
    private final String mParticipant;
    private final Set<MessageListener> mListeners = new CopyOnWriteArraySet<MessageListener>();

    Chat(ChatManager manager, String participant) {
        mManager = manager;
        mParticipant = participant;
    }

    public String getParticipant() {
        return mParticipant;
    }

    public void sendMessage(Message message) throws NotConnectedException {
        // Overwrites the recipient and type on the caller's message.
        message.setTo(mParticipant);
        message.setType(Message.Type.chat);
        mManager.sendMessage(message);
    }

    public void addMessageListener(MessageListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void close() {
        mManager.closeChat(this);
        mListeners.clear();
    }

    void deliver(Message message) {
        for (MessageListener listener : mListeners) {
            listener.processMessage(this, message);
        }
    }
}
