/* Stand-in for the QuickBlox SDK, written for this app: push subscription listeners. The app creates no push
 * subscription, so nothing reports to them. */
package com.quickblox.messages.services;

import java.util.ArrayList;
import java.util.List;

public final class QBPushManager {
    private static final QBPushManager INSTANCE = new QBPushManager();
    private final List<QBSubscribeListener> listeners = new ArrayList<>();

    public static QBPushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(QBSubscribeListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(QBSubscribeListener listener) {
        listeners.remove(listener);
    }

    public interface QBSubscribeListener {
        void onSubscriptionCreated();

        void onSubscriptionError(Exception e, int resultCode);

        void onSubscriptionDeleted(boolean success);
    }
}
