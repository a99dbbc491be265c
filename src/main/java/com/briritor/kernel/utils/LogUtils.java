/*
 * These are thin wrappers over android.util.Log: log and debug both write at debug level, while
 * info and error write at their own levels.
 */
package com.briritor.kernel.utils;

import android.util.Log;

/**
 * Log lines under a tag.
 */
public class LogUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
