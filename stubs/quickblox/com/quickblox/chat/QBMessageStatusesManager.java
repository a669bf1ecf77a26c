/* Stand-in for the QuickBlox SDK, written for this app: registers the user's receipt listeners with the server. */
package com.quickblox.chat;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.server.ChatServer;

public class QBMessageStatusesManager {
    public void addMessageStatusListener(QBMessageStatusListener listener) {
        Integer userId = QBAuth.getBaseService().getUserId();
        if (userId != null) ChatServer.get().addListener(userId, null, listener);
    }

    public void removeMessageStatusListener(QBMessageStatusListener listener) {
        ChatServer.get().removeListener(listener);
    }
}
