package com.briritor.kernel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A drawable loaded once from resources, e.g. a placeholder shared by the pages of a pager.
 */
public class DrawableHolder {
    private final Drawable drawable;

    private DrawableHolder(Drawable drawable) {
        this.drawable = drawable;
    }

    public static DrawableHolder create(Context context, int resId) {
        return new DrawableHolder(ContextCompat.getDrawable(context, resId));
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
