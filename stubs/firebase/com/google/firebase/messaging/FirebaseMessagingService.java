/*
 * Stand-in for Firebase Cloud Messaging's service base class, written for this app. It replaces
 * the FCM push service: a push is delivered by calling onMessageReceived on the app's subclass
 * (tests do this with a RemoteMessage they build); no server sends anything.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
