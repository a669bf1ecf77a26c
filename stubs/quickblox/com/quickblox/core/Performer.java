/* Stand-in for the QuickBlox SDK, written for this app: a request. performAsync does the work against the in-process
 * server (stubs/quickblox/com/quickblox/server) and posts the result to the main thread. */
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.exception.QBResponseException;

public class Performer<T> {
    public interface Work<T> {
        T run() throws QBResponseException;
    }

    private final Work<T> work;
    private final Bundle params;

    public Performer(Work<T> work) {
        this(work, null);
    }

    public Performer(Work<T> work, Bundle params) {
        this.work = work;
        this.params = params != null ? params : new Bundle();
    }

    public void performAsync(final QBEntityCallback<T> callback) {
        try {
            final T result = work.run();
            post(() -> callback.onSuccess(result, params));
        } catch (final QBResponseException e) {
            post(() -> callback.onError(e));
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
