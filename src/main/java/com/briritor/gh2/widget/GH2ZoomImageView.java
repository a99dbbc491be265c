/*
 * Displays an image that starts fitted and centred and can then be pinch-zoomed between 1x and 4x
 * and dragged with one finger. On the first touch the view changes from FIT_CENTER to a matrix
 * that gives the same fit, so the image does not jump. After that, the pinch detector and the drag
 * code both edit that single matrix.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the stitched panorama fitted to the view; two fingers zoom it (1x to 4x) and one finger
 * moves it.
 */
public class GH2ZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total zoom relative to the fitted size, kept within 1.0 to 4.0.
     */
    private float scale = 1.0F;
    private float lastX;
    private float lastY;

    public GH2ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom, then divides by the old one to get the step to apply.
                // Example: scale 3.5 and a gesture factor of 1.5 give 5.25, which is clamped to 4,
                // so the step is 4 / 3.5 ≈ 1.14.
                float factor = Math.max(1.0F, Math.min(4.0F, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // Copies the FIT_CENTER placement into the matrix once, before any gesture edits it.
        if (getScaleType() != ScaleType.MATRIX) {
            RectF bounds = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.setRectToRect(bounds, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        // Dragging is ignored while a pinch is in progress, so the two gestures do not both move
        // the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        // Updated on every event, including ACTION_DOWN, so the first move measures from the point
        // where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
