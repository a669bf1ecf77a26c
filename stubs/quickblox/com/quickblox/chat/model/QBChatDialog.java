/* Stand-in for the QuickBlox SDK, written for this app: a dialog as its user sees it. The server keeps the dialog's
 * state; this object is a copy (the app passes it through Intents and Gson), so every call routes
 * by dialogId. lastMessageDateSent is in seconds. */
package com.quickblox.chat.model;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogTypingListener;
import com.quickblox.core.Performer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.server.ChatServer;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QBChatDialog implements Serializable {
    private String dialogId;
    private String name;
    private QBDialogType type;
    private ArrayList<Integer> occupants = new ArrayList<>();
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer lastMessageUserId;
    private Integer unreadMessageCount;
    private Integer recipientId;
    private transient boolean joined;

    public QBChatDialog() {
    }

    public QBChatDialog(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public List<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupants(List<Integer> occupants) {
        this.occupants = new ArrayList<>(occupants);
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    /** Listeners go to the server for this dialog id; nothing else is bound to the chat service. */
    public void initForChat(QBChatService chatService) {
    }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        addListener(listener);
    }

    /**
     * This removes the listener from every dialog it was registered for, not only this one as in
     * the SDK, and the same holds for removeIsTypingListener.
     */
    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        ChatServer.get().removeListener(listener);
    }

    public void addIsTypingListener(QBChatDialogTypingListener listener) {
        addListener(listener);
    }

    public void removeIsTypingListener(QBChatDialogTypingListener listener) {
        ChatServer.get().removeListener(listener);
    }

    private void addListener(Object listener) {
        Integer userId = QBAuth.getBaseService().getUserId();
        // With no session user the listener is dropped without error, unlike the SDK, which keeps
        // listeners on the dialog object.
        if (userId != null) ChatServer.get().addListener(userId, dialogId, listener);
    }

    /** Needs the chat login and the user among the occupants; history is loaded by the app itself. */
    public <T> void join(DiscussionHistory history, QBEntityCallback<T> callback) {
        // The server call runs on the calling thread and only the callback is posted to the main
        // thread, unlike the SDK, which does the work in the background.
        new Performer<T>(() -> {
            ChatServer.get().dialog(requireChatUser(), dialogId);
            joined = true;
            return null;
        }).performAsync(callback);
    }

    public void sendMessage(final QBChatMessage message, QBEntityCallback<Void> callback) {
        new Performer<Void>(() -> {
            ChatServer.get().send(requireChatUser(), dialogId, message);
            return null;
        }).performAsync(callback);
    }

    public void readMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        Integer userId = chatUser();
        if (!message.getReadIds().contains(userId)) message.getReadIds().add(userId);
        ChatServer.get().read(userId, dialogId, message);
    }

    public void sendIsTypingNotification() throws XMPPException, SmackException.NotConnectedException {
        ChatServer.get().typing(chatUser(), dialogId, true);
    }

    public void sendStopTypingNotification() throws XMPPException, SmackException.NotConnectedException {
        ChatServer.get().typing(chatUser(), dialogId, false);
    }

    /** The occupants logged in to the chat, this user included. */
    public Collection<Integer> requestOnlineUsers() throws XMPPException.XMPPErrorException,
            SmackException.NotConnectedException, SmackException.NoResponseException {
        return ChatServer.get().online(chatUser(), dialogId);
    }

    private static int chatUser() throws SmackException.NotConnectedException {
        Integer userId = QBChatService.getInstance().getUserId();
        if (userId == null) throw new SmackException.NotConnectedException("Chat is not logged in");
        return userId;
    }

    private static int requireChatUser() throws QBResponseException {
        Integer userId = QBChatService.getInstance().getUserId();
        if (userId == null) throw new QBResponseException("Chat is not logged in");
        return userId;
    }
}
