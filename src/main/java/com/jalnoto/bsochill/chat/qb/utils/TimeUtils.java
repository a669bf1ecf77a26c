package com.jalnoto.bsochill.chat.qb.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat date and time texts. Every argument is a time in milliseconds, in the device's time zone.
 */
public class TimeUtils {

    /** The date of a day header, e.g. "05 March 2024". */
    public static String getDate(long milliseconds) {
        return format("dd MMMM yyyy", milliseconds);
    }

    /** The time of a message, e.g. "03:07 PM". */
    public static String getTime(long milliseconds) {
        return format("hh:mm a", milliseconds);
    }

    /** The same number for every time of one day, e.g. 20240305. */
    public static long getDateAsHeaderId(long milliseconds) {
        return Long.parseLong(format("yyyyMMdd", milliseconds));
    }

    /** The time for a message of today ("03:07 PM"), otherwise the date ("05 Mar, 2024"). */
    public static String getDialogTime(long milliseconds) {
        return getDateAsHeaderId(milliseconds) == getDateAsHeaderId(Calendar.getInstance().getTimeInMillis())
                ? getTime(milliseconds) : format("dd MMM, yyyy", milliseconds);
    }

    private static String format(String pattern, long milliseconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milliseconds));
    }
}
