/* Stand-in for the QuickBlox SDK, written for this app: file uploads, stored by the in-process server on disk. */
package com.quickblox.content;

import com.quickblox.auth.QBAuth;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.Performer;
import com.quickblox.core.QBProgressCallback;
import com.quickblox.server.ChatServer;

import java.io.File;

public final class QBContent {
    public static Performer<QBFile> uploadFileTask(final File file, boolean publicAccess, String tags, final QBProgressCallback progressCallback) {
        return new Performer<>(() -> {
            QBAuth.getBaseService().requireUserId();
            QBFile stored = ChatServer.get().storeFile(file);
            if (progressCallback != null) Performer.post(() -> progressCallback.onProgressUpdate(100));
            return stored;
        });
    }
}
