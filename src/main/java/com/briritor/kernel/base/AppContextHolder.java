package com.briritor.kernel.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context, set once by the Application, for code that has no Context of
 * its own; also starts following the open screens (BaseActivityManager).
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context context) {
        AppContextHolder.context = context.getApplicationContext();
        if (AppContextHolder.context instanceof Application) {
            ((Application) AppContextHolder.context).registerActivityLifecycleCallbacks(BaseActivityManager.getInstance());
        }
    }

    public static Context getContext() {
        return context;
    }
}
