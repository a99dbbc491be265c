package com.briritor.kernel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * A transparent status bar over the screen's content, and its height for the views that must
 * stay below it.
 */
public class StatusBarUtils {

    public static void applyStatusBar(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void applyStyle(Activity activity) {
        applyStatusBar(activity);
    }

    public static void setStatusBarStyle(Activity activity) {
        applyStatusBar(activity);
    }

    public static void initStatusBar(Activity activity) {
        applyStatusBar(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Screens with a display cutout wait a moment before closing. */
    public static boolean needsExitDelay(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
