package com.jalnoto.bsochill.chat.qb.utils;

import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat users known to this process, keyed by user id, so dialogs can name their occupants.
 */
public class QbUsersHolder {

    private static QbUsersHolder mInstance = null;
    private final Map<Integer, QBUser> usersMap = new HashMap<>();

    private QbUsersHolder() {
    }

    public static synchronized QbUsersHolder getInstance() {
        if (mInstance == null) {
            mInstance = new QbUsersHolder();
        }
        return mInstance;
    }

    /** Users without an id are skipped; a user already held is replaced. */
    public synchronized void putUsers(List<QBUser> users) {
        for (QBUser user : users) {
            if (user != null && user.getId() != null) {
                usersMap.put(user.getId(), user);
            }
        }
    }

    /** Null when the user is not held. */
    public synchronized QBUser getUserById(Integer id) {
        return usersMap.get(id);
    }
}
