package com.briritor.player;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formatting helpers for the players.
 */
public class FermiPlayerUtils {

    /**
     * A play position in milliseconds as text in the given pattern, e.g. 3723000 with "HH:mm:ss"
     * gives "01:02:03".
     */
    public static String getTimelineString(int millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
