/* Replacement for the utility library's Init (moe.xing.baseutils), written for this app: keeps the
 * application that the library's helpers work in. */
package moe.xing.baseutils;

import android.app.Application;

public final class Init {
    private static Application application;

    /** The flag and the two strings (the app passes empty ones) are not used here. */
    public static void init(Application app, boolean debug, String first, String second) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
