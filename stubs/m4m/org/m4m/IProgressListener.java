/* Stand-in for the transcoder library's IProgressListener (org.m4m), written for this app: what a
 * MediaComposer reports, on the main thread. */
package org.m4m;

public interface IProgressListener {
    void onMediaStart();

    void onMediaProgress(float progress);

    void onMediaDone();

    void onMediaPause();

    void onMediaStop();

    void onError(Exception exception);
}
