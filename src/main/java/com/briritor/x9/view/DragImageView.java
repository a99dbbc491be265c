/*
 * Draws a horizontal slider on top of the ImageView's own content: a faint track line, a colored
 * progress line from the left end to thumbX, and a thumb bitmap whose left edge is at thumbDrawX.
 * Horizontal drags move both positions and, while enabled, report a value from 0 to 100 to the
 * ProgressListener and redraw. setProgress only stores a value, which onMeasure turns into a
 * position once a width is known. setEnabled and onAttachedToWindow choose which of the two thumb
 * bitmaps is drawn; the bitmaps are recycled on detach and decoded again on reattach.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.briritor.x9.R;

public class DragImageView extends ImageView {
    private Bitmap enabledThumb;
    private Bitmap thumbBitmap;
    private Bitmap currentThumb;
    /**
     * White at alpha 0x33, so the unfilled track shows at about one fifth opacity.
     */
    private int trackColor = Color.argb(0x33, 0xFF, 0xFF,
            0xFF);
    private int progressColor = Color.argb(0xFF, 255, 83, 56);
    private ProgressListener listener;
    private float thumbRadius = 0;
    /**
     * thumbX is the end of the progress line and thumbDrawX is the thumb bitmap's left edge; both
     * are set to the same value but clamped differently in onDraw.
     */
    private float thumbX, thumbDrawX;
    private int pendingProgress = 0;
    private Paint paint;
    private boolean enabled = true;
    private float viewHeight = 0;

    public DragImageView(Context context) {
        super(context);
        init();
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        enabledThumb = loadBitmap(R.drawable.seekbar_thumb_enable);
        thumbBitmap = loadBitmap(R.drawable.seekbar_thumb);
        currentThumb = enabledThumb;
        // Uses integer division on the disabled image's width before widening to float, so a 41 px
        // wide image gives 20; this radius is used for both images.
        thumbRadius = thumbBitmap.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(trackColor);
        paint.setStrokeWidth(8f);
        // Keeps the progress line end between one radius and the width minus two radii, so the
        // progress line never starts left of the track; a thumbX of 0 becomes a zero-length line.
        if (thumbX <= thumbRadius) {
            thumbX = thumbRadius;
        } else if (thumbX >= getWidth() - thumbRadius * 2) {
            thumbX = getWidth() - thumbRadius * 2;
        }
        canvas.drawLine(thumbRadius, getHeight() / 2, getWidth() - thumbRadius, getHeight() / 2,
                paint);
        paint.setColor(progressColor);
        paint.setStrokeWidth(8f);
        canvas.drawLine(thumbRadius, getHeight() / 2, thumbX, getHeight() / 2, paint);
        // Clamps the bitmap's left edge to the range 0 to width minus two radii, which keeps the
        // whole thumb inside the view.
        if (thumbDrawX <= 0) {
            thumbDrawX = 0;
        } else if (thumbDrawX >= getWidth() - thumbRadius * 2) {
            thumbDrawX = getWidth() - thumbRadius * 2;
        }
        // A top of height/2 minus the radius centers the thumb vertically when its height equals
        // its width.
        canvas.drawBitmap(currentThumb, thumbDrawX, getHeight() / 2 - thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's x becomes the thumb's left edge, limited to 0 through width minus
                // two radii.
                if (eventX < 0) {
                    eventX = 0;
                } else if (eventX > getWidth() - thumbRadius * 2) {
                    eventX = getWidth() - thumbRadius * 2;
                }
                // The positions move even when disabled; only the report and the redraw below need
                // enabled.
                thumbX = eventX;
                thumbDrawX = eventX;
                if (thumbX >= 0 && thumbX <= getWidth() - thumbRadius * 2.0 && enabled) {
                    if (listener != null) {
                        // With width 400 and radius 20 the usable span is 360: thumbX under 0.36
                        // reports 0, thumbX 355 or more reports 100, and thumbX 180 reports 50.
                        if (thumbX < (getWidth() - thumbRadius * 2.0) * 0.1 / 100) {
                            listener.onProgressChanged(0);
                        } else if (thumbX >= getWidth() - 2.25 * thumbRadius) {
                            listener.onProgressChanged(100f);
                        } else {
                            listener.onProgressChanged(100f * eventX / (getWidth() - thumbRadius *
                                    2.0));
                        }
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning true for every action keeps this view receiving the MOVE events that follow a
        // DOWN.
        return true;
    }

    private Bitmap loadBitmap(int res) {
        return BitmapFactory.decodeResource(getResources(), res);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (thumbBitmap.isRecycled()) {
            thumbBitmap = loadBitmap(R.drawable.seekbar_thumb);
        }
        if (enabledThumb.isRecycled()) {
            enabledThumb = loadBitmap(R.drawable.seekbar_thumb_enable);
        }
        // The thumb is chosen again here because the bitmap fields may have just been replaced.
        currentThumb = enabled ? enabledThumb : thumbBitmap;
    }

    /**
     * The thumbs are recycled here and decoded again if the view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(thumbBitmap);
        recycleBitmap(enabledThumb);
    }

    public void setSeekBarChangeListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing moves until the next onMeasure applies this value.
     */
    public void setProgress(int progress) {
        this.pendingProgress = progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A pending value of 0 is treated as nothing to apply. With width 400, radius 20 and
        // progress 50, thumbX becomes 180; the field is then cleared so the value applies once.
        if (pendingProgress > 0 && measureWidth > 0) {
            thumbX = (float) ((measureWidth - thumbRadius * 2) * pendingProgress / 100.0);
            thumbDrawX = thumbX;
            invalidate();
            pendingProgress = 0;
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass is not called and nothing is invalidated, so only the thumb choice and
        // drag reporting change, and the new thumb appears on the next redraw.
        this.enabled = enabled;
        if (enabled) {
            currentThumb = enabledThumb;
        } else {
            currentThumb = thumbBitmap;
        }
    }

    public interface ProgressListener {
        /**
         * Called while the thumb is dragged.
         *
         * @param progress the new progress, from 0 to 100
         */
        void onProgressChanged(double progress);
    }
}
