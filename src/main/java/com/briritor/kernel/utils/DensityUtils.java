package com.briritor.kernel.utils;

import android.content.Context;

/**
 * dp to pixel conversions for the current display density.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
