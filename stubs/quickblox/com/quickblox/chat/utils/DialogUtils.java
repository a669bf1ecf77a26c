/* Stand-in for the QuickBlox SDK, written for this app: builds dialogs to create. */
package com.quickblox.chat.utils;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DialogUtils {
    /** Two users (or one: the creator is added on creation) make a private dialog, more a group. */
    public static QBChatDialog buildDialog(QBUser... users) {
        List<Integer> occupants = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        for (QBUser user : users) {
            occupants.add(user.getId());
            if (user.getFullName() != null) names.append(names.length() > 0 ? "," : "").append(user.getFullName());
        }
        return buildDialog(names.toString(), users.length > 2 ? QBDialogType.GROUP : QBDialogType.PRIVATE, occupants);
    }

    public static QBChatDialog buildDialog(String name, QBDialogType type, List<Integer> occupantIds) {
        QBChatDialog dialog = new QBChatDialog();
        dialog.setName(name);
        dialog.setType(type);
        dialog.setOccupants(occupantIds);
        return dialog;
    }

    public static QBChatDialog buildPrivateDialog(int recipientId) {
        QBChatDialog dialog = buildDialog(null, QBDialogType.PRIVATE, Collections.singletonList(recipientId));
        dialog.setRecipientId(recipientId);
        return dialog;
    }
}
