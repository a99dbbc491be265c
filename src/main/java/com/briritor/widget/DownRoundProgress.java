/*
 * Draws a progress ring: a faint full circle as the track, an orange arc over it for the progress,
 * and optionally the percent centred inside. The setters store a value and call invalidate, and
 * onDraw derives all sizes from the current view size.
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100), with the percent in the
 * middle when digits are enabled.
 */
public class DownRoundProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private boolean drawDigital;
    private float textSize;

    public DownRoundProgress(Context context) {
        this(context, null);
    }

    public DownRoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    public void setProgress(int progress) {
        // Clamped, so 150 shows 100 and -5 shows 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void enbaleDrawDigital(boolean drawDigital) {
        this.drawDigital = drawDigital;
        invalidate();
    }

    /**
     * @param size text size in sp
     */
    public void setProgressTextSize(int size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a view 300 by 300: stroke 20 px and r 130, so the stroke, centred on the oval,
        // reaches out to 140, 10 px inside the edge.
        float stroke = getWidth() / 15f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
        // Set on every draw because the text step below switches the paint to FILL.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x33FFFFFF);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFFFF581E);
        // -90 starts at the top and a positive sweep runs clockwise; progress 25 sweeps 90
        // degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        if (drawDigital) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline down by half of minus (ascent plus descent) centres the text
            // vertically.
            canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
