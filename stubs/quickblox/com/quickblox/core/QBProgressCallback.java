/* Stand-in for the QuickBlox SDK, written for this app: progress of an upload, in percent. */
package com.quickblox.core;

public interface QBProgressCallback {
    void onProgressUpdate(int progress);
}
