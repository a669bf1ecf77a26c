/* Stand-in for the QuickBlox SDK, written for this app: dialog and history requests to the in-process server. */
package com.quickblox.chat;

import com.quickblox.auth.QBAuth;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.Performer;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.server.ChatServer;

import java.util.ArrayList;

public final class QBRestChatService {
    /** The session user's dialogs (of one type, or all for null), most recently active first. */
    public static Performer<ArrayList<QBChatDialog>> getChatDialogs(final QBDialogType type, final QBRequestGetBuilder builder) {
        return new Performer<>(() -> ChatServer.get().dialogs(QBAuth.getBaseService().requireUserId(), type, builder.getSkip(), builder.getLimit()));
    }

    public static Performer<QBChatDialog> getChatDialogById(final String dialogId) {
        return new Performer<>(() -> ChatServer.get().dialog(QBAuth.getBaseService().requireUserId(), dialogId));
    }

    public static Performer<QBChatDialog> createChatDialog(final QBChatDialog dialog) {
        return new Performer<>(() -> ChatServer.get().createDialog(QBAuth.getBaseService().requireUserId(), dialog));
    }

    public static Performer<ArrayList<QBChatMessage>> getDialogMessages(final QBChatDialog dialog, final QBMessageGetBuilder builder) {
        return new Performer<>(() -> ChatServer.get().messages(QBAuth.getBaseService().requireUserId(), dialog.getDialogId(), builder));
    }
}
