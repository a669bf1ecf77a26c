/* Stand-in for the QuickBlox SDK, written for this app: a chat error. */
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
    public QBChatException(String message) {
        super(message);
    }
}
