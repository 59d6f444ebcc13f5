/*
 * Callback for each chat a ChatManager creates, flagged if local.
 */
package com.soldenor.mlplayer.hudong.smack;

public interface ChatManagerListener {
    void chatCreated(Chat chat, boolean createdLocally);
}
