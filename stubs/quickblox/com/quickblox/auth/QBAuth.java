/* Stand-in for the QuickBlox SDK, written for this app: the REST session. Its token is issued by the in-process
 * server when a user signs in; the session's user is the one SDK user of this process. */
package com.quickblox.auth;

import com.quickblox.core.Performer;
import com.quickblox.core.exception.BaseServiceException;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.server.ChatServer;

public final class QBAuth {
    private static final BaseService SERVICE = new BaseService();

    /** Opens a session without a user. */
    public static Performer<Void> createSession() {
        return new Performer<>(() -> {
            SERVICE.setToken(ChatServer.get().openSession(null));
            return null;
        });
    }

    public static BaseService getBaseService() {
        return SERVICE;
    }

    public static final class BaseService {
        private volatile String token;

        public String getToken() throws BaseServiceException {
            if (token == null) throw new BaseServiceException("No session");
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /** The session's user, or null without a signed-in session. */
        public Integer getUserId() {
            return token == null ? null : ChatServer.get().sessionUser(token);
        }

        public int requireUserId() throws QBResponseException {
            Integer id = getUserId();
            if (id == null) throw new QBResponseException("Unauthorized: no user session");
            return id;
        }
    }
}
