/* Stand-in for the QuickBlox SDK, written for this app: the chat connection of this process's user, kept by the
 * in-process server. login blocks (the app calls it off the main thread). */
package com.quickblox.chat;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.connections.tcp.QBTcpChatConnectionFabric;
import com.quickblox.core.Performer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.server.ChatServer;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.io.IOException;

public class QBChatService {
    private static QBChatService instance;
    private final QBMessageStatusesManager messageStatusesManager = new QBMessageStatusesManager();

    public static synchronized QBChatService getInstance() {
        if (instance == null) instance = new QBChatService();
        return instance;
    }

    /** Transport settings: nothing to set for the in-process chat. */
    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
    }

    public static void setConnectionFabric(QBTcpChatConnectionFabric fabric) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    /** Presence is the login itself here. */
    public void startAutoSendPresence(int intervalSeconds) {
    }

    /** Logs in an existing user (by id, else by login) and makes it this process's session user. */
    public void login(QBUser user) throws XMPPException, IOException, SmackException {
        QBUser found = user == null ? null : ChatServer.get().findUser(user.getId(), user.getLogin());
        if (found == null) throw new SmackException("Not authorized: unknown chat user");
        if (!found.getId().equals(QBAuth.getBaseService().getUserId())) {
            QBAuth.getBaseService().setToken(ChatServer.get().openSession(found.getId()));
        }
        ChatServer.get().login(found.getId());
    }

    public boolean isLoggedIn() {
        return getUserId() != null;
    }

    /** The logged-in chat user's id, or null. */
    public Integer getUserId() {
        Integer userId = QBAuth.getBaseService().getUserId();
        return userId != null && ChatServer.get().isOnline(userId) ? userId : null;
    }

    public QBMessageStatusesManager getMessageStatusesManager() {
        return messageStatusesManager;
    }

    public void logout(QBEntityCallback<Void> callback) {
        new Performer<Void>(() -> {
            Integer userId = QBAuth.getBaseService().getUserId();
            if (userId != null) ChatServer.get().logout(userId);
            return null;
        }).performAsync(callback);
    }

    public void destroy() {
        synchronized (QBChatService.class) {
            instance = null;
        }
    }

    public static class ConfigurationBuilder {
        private boolean autojoinEnabled;

        public boolean isAutojoinEnabled() {
            return autojoinEnabled;
        }

        public void setAutojoinEnabled(boolean autojoinEnabled) {
            this.autojoinEnabled = autojoinEnabled;
        }
    }
}
