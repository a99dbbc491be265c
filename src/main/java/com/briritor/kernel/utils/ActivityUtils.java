package com.briritor.kernel.utils;

import android.app.Activity;
import android.os.Build;

import com.briritor.kernel.base.AppContextHolder;
import com.briritor.kernel.base.BaseActivityManager;

import java.io.File;

/**
 * Facts about the device and the screen stack.
 */
public class ActivityUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Whether the newest open screen of the stack (BaseActivityManager) is of that class. */
    public static boolean isTopActivity(String className, Activity activity) {
        Activity top = BaseActivityManager.getInstance().getTopActivity();
        return top != null && top.getClass().getName().equals(className);
    }

    public static boolean isActivityOnTop(String className, Activity activity) {
        return isTopActivity(className, activity);
    }

    /** Whether less than the given number of megabytes is free for the app's files. */
    public static boolean isMemoryLow(int megabytes) {
        File dir = new File(PathUtils.getDefaultPath());
        return dir.getUsableSpace() < megabytes * 1024L * 1024L;
    }
}
