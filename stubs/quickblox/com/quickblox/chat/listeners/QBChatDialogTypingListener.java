/* Stand-in for the QuickBlox SDK, written for this app: receives a dialog's typing notifications. */
package com.quickblox.chat.listeners;

public interface QBChatDialogTypingListener {
    void processUserIsTyping(String dialogId, Integer senderId);

    void processUserStopTyping(String dialogId, Integer senderId);
}
