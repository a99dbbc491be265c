/*
 * Lays out its children in one horizontal row and then shrinks the whole view by SCALE. onMeasure
 * reserves extra height so that the content still fits after the shrink. onLayout places the
 * children, applies the scale and shifts the view so that it keeps its top-left position.
 */
package com.google.blockly.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.briritor.kernel.utils.ScreenUtils2;

public class FlyoutRelativeLayout extends RelativeLayout {

    private static final String TAG = "MyRelativeLayout";
    /**
     * Scale factor applied to this view in onLayout; measuring and child heights are divided by it
     * so they come out at full size once scaled.
     */
    private float SCALE = 0.8F;

    public FlyoutRelativeLayout(Context context) {
        super(context);
    }

    public FlyoutRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlyoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlyoutRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Resolves a size against a measure spec: EXACTLY returns the spec size, AT_MOST caps
     * defaultSize at the spec size (spec 300, default 500 gives 300), and UNSPECIFIED returns
     * defaultSize.
     */
    private static int getMeasuredSize(int measureSpec, int defaultSize) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.AT_MOST:
                return Math.min(specSize, defaultSize);
            case MeasureSpec.UNSPECIFIED:
            default:
                return defaultSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure has already measured the children, so the current measured size is used
        // as the default size.
        int childHeight = getMeasuredSize(heightMeasureSpec, getMeasuredHeight());
        int width = getMeasuredSize(widthMeasureSpec, getMeasuredWidth());
        // Enlarge the height so the content still fits after scaling down
        int height = (int) (childHeight / SCALE) + ScreenUtils2.dip2px(getContext(), 25.0F);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int totalWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (i == 0) {
                View childView = getChildAt(i);
                int leftMargin = ((RelativeLayout.LayoutParams) childView.getLayoutParams()).leftMargin;
                int allRight = leftMargin + childView.getMeasuredWidth();
                // The bottom edge is the measured height divided by SCALE (400 becomes 500), so
                // the child is drawn at its measured height after the view shrinks.
                childView.layout(leftMargin, 0, allRight, (int) (childView.getMeasuredHeight() / SCALE));
                // Later children start at the first child's right edge plus its right margin.
                totalWidth = allRight + ((RelativeLayout.LayoutParams) childView.getLayoutParams()).rightMargin;
            } else {
                View childView2 = getChildAt(i);
                Log.i(TAG, "onLayout: " + childView2.getLayoutParams().height + ",width:" + childView2.getLayoutParams().width + ",left:" + ((RelativeLayout.LayoutParams) childView2.getLayoutParams()).leftMargin);
                // totalWidth is set only by the first child, so each later child starts at that
                // same x offset.
                int childRight = childView2.getMeasuredWidth() + totalWidth;
                childView2.layout(totalWidth, 0, childRight, (int) (childView2.getMeasuredHeight() / SCALE));
            }
        }
        setScaleX(SCALE);
        setScaleY(SCALE);
        // The default pivot is the view's centre, so scaling pulls each edge in by half the lost
        // size; with width 1000 and SCALE 0.8 that is 100, and translating by -100 puts the left
        // edge back at 0.
        setTranslationX(-(int) (getMeasuredWidth() - getMeasuredWidth() * SCALE) / 2);
        setTranslationY(-(int) (getMeasuredHeight() - getMeasuredHeight() * SCALE) / 2);
    }
}
