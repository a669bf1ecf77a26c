/* Stand-in for the QuickBlox SDK, written for this app: HTTP timeouts; requests run in-process, so nothing waits on them. */
package com.quickblox.core;

public final class QBHttpConnectionConfig {
    private static int connectTimeout;
    private static int readTimeout;

    public static void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public static void setReadTimeout(int millis) {
        readTimeout = millis;
    }
}
