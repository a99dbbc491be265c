/*
 * Draws a horizontal progress bar over its whole bounds. Each setter stores its value and
 * invalidates the view, and onDraw paints a full-width track first, then the fill on top of it in
 * frontColor.
 */
package com.briritor.album.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat bar filled in the front colour to currentCount of maxCount.
 */
public class MediaDownloadProgressView extends View {
    private final Paint paint = new Paint();
    private int frontColor = 0xFFFF581E;
    private int maxCount = 100;
    private int currentCount;

    public MediaDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontColor(int frontColor) {
        this.frontColor = frontColor;
        invalidate();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track uses a fixed colour and always spans the full width, whatever the counts.
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(frontColor);
        // min clamps an over-full count to the full width, and max(maxCount, 1) keeps a zero or
        // negative max from dividing by zero. Width 200, current 30 and max 60 give a fill 100 px
        // wide.
        canvas.drawRect(0, 0, getWidth() * Math.min(currentCount, maxCount) / (float) Math.max(maxCount, 1), getHeight(), paint);
    }
}
