/* Stand-in for the QuickBlox SDK, written for this app: receives delivery and read receipts of the user's messages. */
package com.quickblox.chat.listeners;

public interface QBMessageStatusListener {
    void processMessageDelivered(String messageId, String dialogId, Integer userId);

    void processMessageRead(String messageId, String dialogId, Integer userId);
}
