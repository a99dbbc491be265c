/*
 * Reads screen size from the resource display metrics, which can be smaller than the display. It
 * reads the full display size from the window's display through getRealMetrics.
 */
package com.briritor.kernel.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and orientation, and (inherited) the density conversions.
 */
public class ScreenUtils extends DensityUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static int getScreenOrientation(Activity activity) {
        return getOrientation(activity);
    }

    /** The height of the whole display, system bars included. */
    public static int getRealHeight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    /** True when the display is longer than 16:9. */
    public static boolean isLongScreen(Activity activity) {
        DisplayMetrics metrics = getRealMetrics(activity);
        // Using the longer and shorter sides makes the test hold in either orientation.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Cross-multiplying avoids division: 2340x1080 gives 21060 against 17280, so it is long;
        // 1920x1080 gives 17280 on both sides, so it is not long.
        return longSide * 9 > shortSide * 16;
    }

    private static DisplayMetrics getRealMetrics(Activity activity) {
        // A fresh object is made on each call and filled by the display.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
