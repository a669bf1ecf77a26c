/* Stand-in for the QuickBlox SDK, written for this app: push events, recorded by the in-process server for their receivers. */
package com.quickblox.messages;

import com.quickblox.auth.QBAuth;
import com.quickblox.core.Performer;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.server.ChatServer;

public final class QBPushNotifications {
    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<>(() -> {
            QBAuth.getBaseService().requireUserId();
            ChatServer.get().recordEvent(event);
            return event;
        });
    }
}
