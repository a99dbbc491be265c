package com.briritor.kernel.base;

import android.content.Context;

/**
 * Holds the application context, set once by the Application, for code that has no Context of
 * its own.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
