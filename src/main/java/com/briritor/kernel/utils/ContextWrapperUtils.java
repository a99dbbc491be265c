package com.briritor.kernel.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Context set-up for screens whose layouts are sized for the standard font scale.
 */
public class ContextWrapperUtils {

    /** The context with font scale 1, so the system font size does not break fixed layouts. */
    public static Context wrap(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (config.fontScale == 1f) {
            return context;
        }
        config.fontScale = 1f;
        return context.createConfigurationContext(config);
    }

    /** Chinese text is set with extra letter and line spacing. */
    public static boolean needsLetterSpacing() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
