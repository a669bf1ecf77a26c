package com.jalnoto.bsochill.views.customViews.trimmer.interfaces;

import android.net.Uri;

/** What K4LVideoTrimmer reports about a trim, always on the main thread. */
public interface OnTrimVideoListener {

    void onTrimStarted();

    /** The trimmed file, as a file Uri. */
    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
