package com.jalnoto.bsochill.chat.qb.utils;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The current user's dialogs known to this process, keyed by dialog id. Adding a dialog with an id
 * already held replaces the held copy.
 */
public class QbDialogHolder {

    private static QbDialogHolder mInstance = null;
    private final Map<String, QBChatDialog> dialogsMap = new LinkedHashMap<>();

    private QbDialogHolder() {
    }

    public static synchronized QbDialogHolder getInstance() {
        if (mInstance == null) {
            mInstance = new QbDialogHolder();
        }
        return mInstance;
    }

    public synchronized void addDialog(QBChatDialog dialog) {
        if (dialog != null && dialog.getDialogId() != null) {
            dialogsMap.put(dialog.getDialogId(), dialog);
        }
    }

    public synchronized void addDialogs(Collection<QBChatDialog> dialogs) {
        for (QBChatDialog dialog : dialogs) {
            addDialog(dialog);
        }
    }

    /** Null when no dialog with this id is held. */
    public synchronized QBChatDialog getChatDialogById(String dialogId) {
        return dialogsMap.get(dialogId);
    }

    public boolean hasPrivateDialogWithUser(QBUser user) {
        return getPrivateDialogWithUser(user) != null;
    }

    /** The held private dialog that has this user among its occupants, or null. */
    public synchronized QBChatDialog getPrivateDialogWithUser(QBUser user) {
        if (user == null || user.getId() == null) {
            return null;
        }
        for (QBChatDialog dialog : dialogsMap.values()) {
            if (QBDialogType.PRIVATE.equals(dialog.getType()) && dialog.getOccupants().contains(user.getId())) {
                return dialog;
            }
        }
        return null;
    }
}
