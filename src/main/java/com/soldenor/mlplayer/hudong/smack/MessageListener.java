/*
 * Callback through which a Chat hands each incoming message over.
 */
package com.soldenor.mlplayer.hudong.smack;

import org.jivesoftware.smack.packet.Message;

public interface MessageListener {
    void processMessage(Chat chat, Message message);
}
