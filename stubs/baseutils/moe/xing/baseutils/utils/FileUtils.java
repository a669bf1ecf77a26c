/* Replacement for the utility library's FileUtils (moe.xing.baseutils), written for this app. */
package moe.xing.baseutils.utils;

import java.io.File;

import moe.xing.baseutils.Init;

public final class FileUtils {
    /** A file of this name in the application's cache folder. */
    public static File getCacheFile(String name) {
        return new File(Init.getApplication().getCacheDir(), name);
    }
}
