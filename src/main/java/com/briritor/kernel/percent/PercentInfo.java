/*
 * Parses a child's percent size from its layout attributes and applies it around each measure pass
 * of the percent layouts. applyAll overwrites the width and height of children that have percent
 * params, and restoreAll puts back the values saved just before. A size left unset stays at -1 and
 * leaves the params untouched.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.briritor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A child's layout_widthPercent / layout_heightPercent, written "NN%", "NN%w" or "NN%h": a share
 * of the parent's width (w) or height (h); without a letter, width follows the parent's width and
 * height its height. The percent layouts set the child's size from it before each measure.
 */
class PercentInfo {
    /**
     * Accepts an optional integer part, a required run of digits, a percent sign and an optional w
     * or h; "50", "%" or "50%x" do not match and leave that size unset.
     */
    private static final Pattern FORMAT = Pattern.compile("^(\\d*\\.?\\d+)%([wh]?)$");
    private float widthPercent = -1;
    private boolean widthOfHeight;
    private float heightPercent = -1;
    private boolean heightOfWidth;
    private int savedWidth;
    private int savedHeight;

    static PercentInfo parse(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        PercentInfo info = new PercentInfo();
        Matcher width = match(array.getString(R.styleable.PercentLayout_Layout_layout_widthPercent));
        if (width != null) {
            // Example: "25%" gives 0.25; "0%" still counts as set, since apply checks for >= 0.
            info.widthPercent = Float.parseFloat(width.group(1)) / 100f;
            info.widthOfHeight = "h".equals(width.group(2));
        }
        Matcher height = match(array.getString(R.styleable.PercentLayout_Layout_layout_heightPercent));
        if (height != null) {
            info.heightPercent = Float.parseFloat(height.group(1)) / 100f;
            info.heightOfWidth = "w".equals(height.group(2));
        }
        array.recycle();
        return info;
    }

    private static Matcher match(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = FORMAT.matcher(value.trim());
        return m.matches() ? m : null;
    }

    /** Sets the child's size from the parent's measure specs, keeping the size it had. */
    void apply(ViewGroup.LayoutParams params, int widthSpec, int heightSpec) {
        // Uses the spec sizes whatever their mode.
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        // Saved on every apply, so restore must follow the apply of the same pass, or it writes
        // back stale values (0 before any apply).
        savedWidth = params.width;
        savedHeight = params.height;
        if (widthPercent >= 0) {
            // Example: with a parent spec size of 1080 by 1920, a width of "50%" gives 540 and
            // "50%h" gives 960; the cast truncates.
            params.width = (int) (widthPercent * (widthOfHeight ? height : width));
        }
        if (heightPercent >= 0) {
            params.height = (int) (heightPercent * (heightOfWidth ? width : height));
        }
    }

    void restore(ViewGroup.LayoutParams params) {
        params.width = savedWidth;
        params.height = savedHeight;
    }

    static void applyAll(ViewGroup parent, int widthSpec, int heightSpec) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            PercentInfo info = infoOf(parent.getChildAt(i));
            if (info != null) {
                info.apply(parent.getChildAt(i).getLayoutParams(), widthSpec, heightSpec);
            }
        }
    }

    static void restoreAll(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            PercentInfo info = infoOf(parent.getChildAt(i));
            if (info != null) {
                info.restore(parent.getChildAt(i).getLayoutParams());
            }
        }
    }

    private static PercentInfo infoOf(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // PercentRelativeLayout.LayoutParams is a PercentLayoutParams, so this check covers it
        // too; children with other params are skipped.
        if (params instanceof PercentRelativeLayout.PercentLayoutParams) {
            return ((PercentRelativeLayout.PercentLayoutParams) params).percentInfo;
        }
        if (params instanceof PercentLinearLayout.LayoutParams) {
            return ((PercentLinearLayout.LayoutParams) params).percentInfo;
        }
        return null;
    }
}
