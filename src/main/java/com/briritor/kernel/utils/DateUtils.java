/*
 * Formats epoch milliseconds with a caller's pattern in the default locale and time zone, and
 * durations as clock text.
 */
package com.briritor.kernel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration text.
 */
public class DateUtils {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(int millis) {
        // Whole seconds only, so 59999 gives "00:59".
        int seconds = millis / 1000;
        if (seconds >= 3600) {
            // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s, giving "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
