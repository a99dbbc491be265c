package com.briritor.kernel.utils;

import android.content.Context;

/**
 * The byte helpers of ByteUtils and the toasts of ToastUtils, under the name the x9 code uses.
 */
public class ToastUtil extends ByteUtils {

    public static void showToast(Context context, String text, int duration) {
        ToastUtils.showToast(context, text, duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        ToastUtils.showToast(context, resId, duration);
    }
}
