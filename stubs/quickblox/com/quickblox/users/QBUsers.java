/* Stand-in for the QuickBlox SDK, written for this app: users of the in-process chat server. Users are created by
 * the app's backend (ChatServer.createUser); sign-in opens the session of an existing login. */
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.Performer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.server.ChatServer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * Signs users in and looks them up in the in-process ChatServer; unlike the QuickBlox SDK, signIn
 * matches the login alone and ignores the password.
 */
public final class QBUsers {
    public static Performer<QBUser> signIn(final QBUser user) {
        return new Performer<>(() -> {
            QBUser found = user == null || user.getLogin() == null ? null : ChatServer.get().findUser(null, user.getLogin());
            if (found == null) throw new QBResponseException("Unauthorized: unknown login");
            QBAuth.getBaseService().setToken(ChatServer.get().openSession(found.getId()));
            return found;
        });
    }

    public static Performer<QBUser> getUser(final int id) {
        return new Performer<>(() -> {
            QBAuth.getBaseService().requireUserId();
            QBUser found = ChatServer.get().findUser(id, null);
            if (found == null) throw new QBResponseException("User " + id + " not found");
            return found;
        });
    }

    public static Performer<ArrayList<QBUser>> getUsers(final QBPagedRequestBuilder builder, Bundle params) {
        return new Performer<>(() -> {
            QBAuth.getBaseService().requireUserId();
            return ChatServer.get().users((builder.getPage() - 1) * builder.getPerPage(), builder.getPerPage());
        }, params);
    }
}
