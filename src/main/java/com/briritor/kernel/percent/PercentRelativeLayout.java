package com.briritor.kernel.percent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children may size themselves as a percent of it (see PercentInfo).
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        PercentInfo.applyAll(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        PercentInfo.restoreAll(this);
    }

    /** Layout params that carry the percent sizes. */
    public static class PercentLayoutParams extends RelativeLayout.LayoutParams {
        final PercentInfo percentInfo;

        public PercentLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentInfo = PercentInfo.parse(context, attrs);
        }
    }

    /** The params this layout gives its children, under the usual name. */
    public static class LayoutParams extends PercentLayoutParams {

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
