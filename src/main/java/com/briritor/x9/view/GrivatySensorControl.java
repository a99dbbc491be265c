/*
 * Draws a calibration widget from bitmaps: a background, a ring progress image masked to the
 * current progress, then the calibration frame and a circle, with both images switched by the
 * calibrated flag. setCurrentProgress and setAlreadyCali store their value and redraw. All
 * positions are computed in loadBitmaps from the bitmap sizes and are not changed elsewhere. The
 * bitmaps are recycled on detach and decoded again, with positions recomputed, when the view is
 * attached again.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.kernel.utils.DensityUtils;
import com.briritor.x9.R;
import com.briritor.x9.callback.CaliCallback;

public class GrivatySensorControl extends View implements CaliCallback {

    private Paint paint;
    private Bitmap bgBitmap;
    private Bitmap caliBeforeBitmap;
    private Bitmap caliMidBitmap;
    private Bitmap circleBeforeBitmap;
    private Bitmap progressBitmap;
    private Bitmap circleAfterBitmap;
    private float centerX, centerY;
    private float circleX, circleY;
    private float circleStartX, circleStartY;
    private float bgX, bgY;
    private float bgStartX, bgStartY;
    private int totalAngle = 90;
    /**
     * With 90 spread over 25 steps each step is 3.6 degrees, so progress 100 covers a full 360
     * degree circle.
     */
    private float maxSteps = 25;
    private float anglePerStep;

    private int strokeWidth;
    private int currentProgress;
    private float maxDistance;
    private boolean alreadyCali;

    public GrivatySensorControl(Context context) {
        super(context);
        init();
    }

    public GrivatySensorControl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrivatySensorControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(android.R.color.white));
        loadBitmaps();
        strokeWidth = DensityUtils.dp2px(3.5f, getContext());
        anglePerStep = totalAngle / maxSteps;
    }

    private void loadBitmaps() {
        circleAfterBitmap = loadBitmap(R.drawable.x9_gravity_sensor_circle_after);
        bgBitmap = loadBitmap(R.drawable.x9_gravity_sensor_bg);
        caliBeforeBitmap = loadBitmap(R.drawable.x9_gravity_sensor_cali_before);
        caliMidBitmap = loadBitmap(R.drawable.x9_gravity_sensor_cali_mid);
        circleBeforeBitmap = loadBitmap(R.drawable.x9_gravity_sensor_circle_before);
        progressBitmap = loadBitmap(R.drawable.x9_gravity_snesor_progress);
        // The calibration frame image sets the center; the circle and background are centered on
        // it, and the frame is drawn at 0,0.
        centerX = caliBeforeBitmap.getWidth()/2;
        centerY = caliBeforeBitmap.getHeight()/2;
        circleStartX = circleX = centerX-circleBeforeBitmap.getWidth()/2;
        circleStartY = circleY = centerY - circleBeforeBitmap.getHeight()/2;
        bgStartX = bgX = centerX - bgBitmap.getWidth() / 2;
        bgStartY = bgY = centerY - bgBitmap.getHeight() / 2;
        // Equals the background's left offset; a 300 px frame with a 200 px background gives a
        // center of 150 and a max distance of 50.
        maxDistance = centerX - bgBitmap.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bgBitmap, bgX, bgY, paint);
        // A new masked bitmap is built on every draw from the current progress.
        canvas.drawBitmap(buildProgressBitmap(progressBitmap, currentProgress), bgX, bgY, paint);
        if (alreadyCali) {
            canvas.drawBitmap(caliMidBitmap, 0, 0, paint);
            canvas.drawBitmap(circleAfterBitmap, circleX, circleY, paint);
        } else {
            canvas.drawBitmap(caliBeforeBitmap, 0, 0, paint);
            canvas.drawBitmap(circleBeforeBitmap, circleX, circleY, paint);
        }
    }

    public Bitmap buildProgressBitmap(Bitmap bitmap, int progress) {
        // Angles start at 3 o'clock, so minus 90 starts at 12 o'clock. Progress 25 gives a start
        // of 0 and a sweep of 270; progress 0 gives a start of -90 and a full 360 sweep. The
        // product is truncated, so progress 1 gives 3 degrees.
        int startAngle = (int) (progress * anglePerStep)-90;
        int sweepAngle = 360 - (int)(progress * anglePerStep);
        Bitmap aura = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(aura);
        paint.setStrokeWidth(strokeWidth);
        // Inset by half the stroke so the arc stays inside the bitmap; the progress image's width
        // is used for both sides, giving a square.
        RectF rectF = new RectF(strokeWidth/2, strokeWidth/2, progressBitmap.getWidth()-strokeWidth/2, progressBitmap.getWidth()-strokeWidth/2);
        canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
        // SRC_OUT keeps the progress image only where the arc was not drawn, so the part of the
        // ring still covered by the arc stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        canvas.drawBitmap(progressBitmap, 0, 0, paint);
        // The paint is shared with onDraw, so the blend mode must be cleared before the next
        // bitmap is drawn normally.
        paint.setXfermode(null);
        return aura;
    }

    @Override
    public void setCurrentProgress(int progress) {
        this.currentProgress = progress;
        invalidate();
    }

    @Override
    public void setSensorValues(float x, float y, float sensorLeftValue, float sensorRightValue) {

    }

    @Override
    public void setAlreadyCali(boolean isAlready) {
       this.alreadyCali = isAlready;
       invalidate();
    }

    @Override
    public float getMaxDistance() {
        return maxDistance;
    }

    @Override
    public float getCenterIndex() {
        return centerX;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The background bitmap stands in for the rest because onDetachedFromWindow recycles them
        // all together.
        if (bgBitmap != null && bgBitmap.isRecycled()) {
            loadBitmaps();
        }
    }

    /**
     * The bitmaps are loaded in init and reloaded in onAttachedToWindow after reattaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(bgBitmap);
        recycleBitmap(caliBeforeBitmap);
        recycleBitmap(caliMidBitmap);
        recycleBitmap(circleBeforeBitmap);
        recycleBitmap(progressBitmap);
        recycleBitmap(circleAfterBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private Bitmap loadBitmap(int res){
        return  BitmapFactory.decodeResource(getResources(), res);
    }
}
