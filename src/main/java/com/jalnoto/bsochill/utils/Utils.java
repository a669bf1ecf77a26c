/*
 * Two static helpers: one formats a count of seconds as a clock string, the other builds the
 * MediaStore album-art content URI for an album id.
 */
package com.jalnoto.bsochill.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class Utils {

    /**
     * "m:ss", or "h:mm:ss" from an hour on.
     */
    public static String makeShortTimeString(Context context, long seconds) {
        // Worked example: 3725 seconds gives 1 hour, 125 / 60 = 2 minutes and 5 seconds, so
        // "1:02:05"; 125 seconds gives "2:05".
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    /**
     * The album's cover art as MediaStore serves it.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }
}
