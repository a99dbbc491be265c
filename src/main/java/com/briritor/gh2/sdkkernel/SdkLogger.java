package com.briritor.gh2.sdkkernel;

import android.util.Log;

/**
 * Log of the gimbal link (scan, GATT, frames, upgrade) on the Android log under the tag "gh2sdk".
 */
public class SdkLogger {
    private static final String TAG = "gh2sdk";
    private static final SdkLogger INSTANCE = new SdkLogger();

    public static SdkLogger getInstance() {
        return INSTANCE;
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    /** Frames the link dropped or answered late. */
    public void writeLog(String msg) {
        Log.w(TAG, msg);
    }

    public void info(String msg) {
        Log.i(TAG, msg);
    }

    public void debug(String msg) {
        Log.d(TAG, msg);
    }
}
