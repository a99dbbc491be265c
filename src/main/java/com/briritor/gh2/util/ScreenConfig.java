package com.briritor.gh2.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * What the screens learn about the display when they start: whether system bars take part of the
 * width, so that grids sized from the screen width leave the status bar out.
 */
public class ScreenConfig {
    public static boolean subtractStatusBar = false;

    public static void init(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        subtractStatusBar = real.widthPixels > activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
