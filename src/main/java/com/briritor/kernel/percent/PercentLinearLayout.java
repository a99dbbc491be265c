/*
 * Lets the children of a LinearLayout take sizes as a percent of it, by giving them parsed percent
 * params and rewriting their sizes only for the length of each measure.
 */
package com.briritor.kernel.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children may size themselves as a percent of it (see PercentInfo).
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Called when children are inflated with attributes, so their percent attributes are
        // parsed here.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PercentInfo.applyAll(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Restoring after measuring keeps the params' own values for the next pass to start from.
        PercentInfo.restoreAll(this);
    }

    /** Layout params that carry the percent sizes. */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        final PercentInfo percentInfo;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentInfo = PercentInfo.parse(context, attrs);
        }
    }
}
