/*
 * Shows a Toast from a text or a string resource id, passing the duration straight to
 * Toast.makeText; the show methods only forward to showToast.
 */
package com.briritor.kernel.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on screen.
 */
public class ToastUtils {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void show(Context context, String text, int duration) {
        showToast(context, text, duration);
    }

    public static void show(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }
}
