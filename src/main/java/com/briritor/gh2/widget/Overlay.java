/*
 * Lets the user drag out a tracking rectangle over the preview, and draws whichever rectangle is
 * current. While the finger moves, the rectangle is redrawn in normalised form. On release, a
 * short movement counts as a tap, which clears the rectangle and cancels; a longer drag reports
 * the start point and the signed size. setRect, clearRect and setLostColor change the drawing
 * state from any thread through postInvalidate. onDraw draws either a full outline or only the
 * four corner marks.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Layer over the preview for target tracking: a drag draws the selection rectangle and reports it
 * (left, top, width, height; width or height is negative when dragged up or left), a tap cancels.
 * The tracked rectangle is then drawn from setRect in the default or the lost colour.
 */
public class Overlay extends View {

    public interface OverlayListener {
        void onCancel();

        void onRectSelected(float left, float top, float width, float height);
    }

    /**
     * A release within 20 px of the start on both axes counts as a tap.
     */
    private static final float TAP_SLOP = 20.0F;
    /**
     * Read only by the constructor to set the paint. Changing it later does not recolour anything;
     * setLostColor is the only way to change the stroke colour.
     */
    public int defaultColor = 0xFF4CD964;
    /**
     * Set once a rectangle has been selected; the screen clears it when tracking stops.
     */
    public boolean tracking = false;
    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    /**
     * Nothing is drawn until setRect or a drag has set a rectangle.
     */
    private boolean hasRect = false;
    private boolean custom = false;
    private float startX;
    private float startY;
    private OverlayListener listener;

    public Overlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0F);
        paint.setColor(defaultColor);
    }

    /**
     * true draws only the rectangle's corners.
     */
    public void setCustomOverlay(boolean custom) {
        this.custom = custom;
    }

    public void setOverlayListener(OverlayListener listener) {
        this.listener = listener;
    }

    public void setRect(int left, int top, int right, int bottom) {
        rect.set(left, top, right, bottom);
        hasRect = true;
        postInvalidate();
    }

    public void clearRect() {
        hasRect = false;
        postInvalidate();
    }

    public void setLostColor(int color) {
        paint.setColor(color);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // min and max keep left above right and top above bottom whatever the drag
                // direction, so the drawn rectangle is never inverted.
                setRect((int) Math.min(startX, event.getX()), (int) Math.min(startY, event.getY()),
                        (int) Math.max(startX, event.getX()), (int) Math.max(startY, event.getY()));
                return true;
            case MotionEvent.ACTION_UP:
                // Signed on purpose. Example: down at (100,100) and up at (60,150) report left
                // 100, top 100, width -40, height 50.
                float width = event.getX() - startX;
                float height = event.getY() - startY;
                // Without a listener, the drawn rectangle stays and tracking is left unchanged.
                if (listener != null) {
                    if (Math.abs(width) < TAP_SLOP && Math.abs(height) < TAP_SLOP) {
                        clearRect();
                        listener.onCancel();
                    } else {
                        tracking = true;
                        listener.onRectSelected(startX, startY, width, height);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasRect) {
            return;
        }
        if (!custom) {
            canvas.drawRect(rect, paint);
            return;
        }
        // Each corner arm is a quarter of the side. Example: a 200×100 rectangle gets 50 px
        // horizontal and 25 px vertical arms.
        float cx = rect.width() / 4;
        float cy = rect.height() / 4;
        canvas.drawLine(rect.left, rect.top, rect.left + cx, rect.top, paint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.top + cy, paint);
        canvas.drawLine(rect.right, rect.top, rect.right - cx, rect.top, paint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.top + cy, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.left + cx, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - cy, paint);
        canvas.drawLine(rect.right, rect.bottom, rect.right - cx, rect.bottom, paint);
        canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - cy, paint);
    }
}
