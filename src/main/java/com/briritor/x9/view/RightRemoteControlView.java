/*
 * Draws a four-way pad with a draggable thumb and reports the thumb's deflection as percentages.
 * onMeasure fixes the view size, the bitmap origin and the home point. On press, touch handling
 * shifts the whole view under the finger. While dragging, it keeps the thumb inside a ring around
 * home and marks exactly one of four arrow bitmaps as pressed, based on the drag angle. Each
 * onDraw stacks the arrow, triangle, inner-circle and thumb bitmaps and pushes clamped x/y values
 * to the ProgressCallback. Bitmaps are freed on detach and decoded again on attach.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.callback.ProgressCallback;
import com.briritor.x9.model.ModeType;
import com.briritor.x9.model.Region;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;

public class RightRemoteControlView extends View {

    /**
     * baseY is the top edge used for all background bitmaps, set in onMeasure so that they sit at
     * the bottom of the view. offsetY switches between 0 and baseY with the press state.
     */
    private int baseY, offsetY;
    private Paint paint;
    private Bitmap downNormal, downPress, innerCircle, leftNormal, leftPress, rightNormal, rightPress, upNormal, upPress, triangle, centerCircle;
    private boolean upPressed, downPressed, leftPressed, rightPressed;
    /**
     * homeX/homeY is the thumb's rest point and thumbX/thumbY is its current center. The three
     * radii are pixel sizes set in onMeasure.
     */
    private float homeX, homeY, thumbX, thumbY, outerRadius, progressRadius, innerPadding;
    /**
     * Angle in whole degrees, 0..180, with no side. It is written by computeAngle and read by
     * moveThumb and the touch handler.
     */
    private int angle;
    private ProgressCallback progressListener;
    private boolean pressed;
    private ModeType remoteModel = ModeType.ENTITY;
    private Region handModel = Region.USA;
    private float bitmapLeft;
    private int viewHeight;
    private float scaleFactor = 0.75f;

    public RightRemoteControlView(Context context) {
        super(context);
        initPaint(context);
    }

    public RightRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public RightRemoteControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        loadBitmaps();
    }

    private void loadBitmaps() {
        downNormal = loadBitmap(R.drawable.right_remote_down_normal);
        downPress = loadBitmap(R.drawable.right_remote_down_press);
        innerCircle = loadBitmap(R.drawable.right_remote_inner_circle);
        leftNormal = loadBitmap(R.drawable.right_remote_left_normal);
        leftPress = loadBitmap(R.drawable.right_remote_left_press);
        rightNormal = loadBitmap(R.drawable.right_remote_right_normal);
        rightPress = loadBitmap(R.drawable.right_remote_right_press);
        upNormal = loadBitmap(R.drawable.right_remote_up_normal);
        upPress = loadBitmap(R.drawable.right_remote_up_press);
        triangle = loadBitmap(R.drawable.right_traingle);
        centerCircle = loadBitmap(R.drawable.center_circle);
    }

    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Uses the same acos approach as the other pad. angle holds degrees from the positive x axis,
     * and the returned radians are negated when the touch is above center.
     */
    public double computeAngle(float centerX, float centerY, float touchX, float touchY) {
        float b = touchX - centerX;
        float c = (float) Math.sqrt(Math.pow(b, 2) + Math.pow(centerY - touchY, 2));
        float angle0 = (float) Math.acos(b / c);
        angle = (int) Math.toDegrees(angle0);
        return touchY < centerY ? -angle0 : angle0;
    }

    /**
     * Mirrors points below home to turn the 0..180 angle into 0..360, counterclockwise from the
     * right, then picks one 90-degree sector. For example, straight below gives 90, which becomes
     * 270 and lights down; a touch 30 degrees above the right stays 30 and lights right. Exactly
     * one flag ends up true.
     */
    public void updateDirection(int angle, float touchX, float touchY) {
        if (touchY > homeY) {
            angle = 360 - angle;
        }
        if (45 <= angle && angle < 135) {
            upPressed = true;
            downPressed = false;
            leftPressed = false;
            rightPressed = false;
        } else if (135 <= angle && angle < 225) {
            upPressed = false;
            downPressed = false;
            leftPressed = true;
            rightPressed = false;
        } else if (225 <= angle && angle < 315) {
            upPressed = false;
            downPressed = true;
            leftPressed = false;
            rightPressed = false;
        } else {
            upPressed = false;
            downPressed = false;
            leftPressed = false;
            rightPressed = true;
        }
    }

    private void resetDirections() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == ACTION_DOWN || event.getAction() == ACTION_MOVE) {
            // Moves the view so that home lies under the finger, and puts the thumb back at home.
            // No redraw is requested here.
            if (event.getAction() == ACTION_DOWN) {
                thumbX = x;
                thumbY = y;
                setTranslationX(thumbX - homeX);
                setTranslationY(thumbY - homeY);
                thumbX = homeX;
                thumbY = homeY;
            } else {
                // There are three zones by distance from home. At density 1, outerRadius 171 gives
                // an inner limit of 85.5 - 20 = 65.5 and an outer limit of 85.5 - 10 = 75.5. Below
                // 65.5 the thumb follows the finger, and from 65.5 up to 75.5 it is pinned at
                // 65.5.
                double distance = Math.sqrt(Math.pow(homeX - (int) x, 2) + Math.pow(homeY - (int) y, 2));
                if (distance < outerRadius / 2 - innerPadding / 2) {
                    if (distance >= outerRadius / 2 - innerPadding) {
                        double newAngle = computeAngle(homeX, homeY, x, y);
                        moveThumb(homeX, homeY, outerRadius / 2 - innerPadding, newAngle);
                    } else {
                        thumbX = (int) x;
                        thumbY = (int) y;
                        computeAngle(homeX, homeY, x, y);
                        updateDirection(angle, thumbX, thumbY);
                        invalidate();
                    }
                } else {
                    // Normalized the same way as in updateDirection. Beyond the outer limit,
                    // angles in 45..225 (the up and left sectors) return false, leaving the thumb
                    // where it was and not setting pressed for this event.
                    computeAngle(homeX, homeY, x, y);
                    int angle = this.angle;
                    if (y > homeY) {
                        angle = 360 - angle;
                    }
                    if (45 <= angle && angle <= 225) return false;
                    // Called again so that this.angle matches this touch before moveThumb reads
                    // it.
                    double newAngle = computeAngle(homeX, homeY, x, y);
                    moveThumb(homeX, homeY, outerRadius / 2 - innerPadding, newAngle);
                }
            }
            // Reached on press and on every move not rejected above.
            pressed = true;
        } else if (event.getAction() == ACTION_UP || event.getAction() == ACTION_CANCEL) {
            // Release puts the thumb back at home, undoes the translation and clears all four
            // arrows.
            thumbX = homeX;
            thumbY = homeY;
            offsetY = baseY;
            pressed = false;
            setTranslationX(0);
            setTranslationY(0);
            resetDirections();
            invalidate();
        }
        return true;
    }

    /**
     * Places the thumb radius pixels from the center along angle in radians, then lights an arrow
     * from this.angle. This means computeAngle must already have run for the same touch.
     */
    public void moveThumb(float centerX, float centerY, float radius, double angle) {
        thumbX = (float) (radius * Math.cos(angle)) + centerX;
        thumbY = (float) (radius * Math.sin(angle)) + centerY;
        updateDirection(this.angle, thumbX, thumbY);
        // 重新调用onDraw绘制
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each arrow is a full-size bitmap drawn at the same origin, in the order down, left,
        // right, up. The triangle and inner circle go on top, and the thumb is drawn last.
        if (downPressed) {
            canvas.drawBitmap(downPress, bitmapLeft, baseY, paint);
        } else {
            canvas.drawBitmap(downNormal, bitmapLeft, baseY, paint);
        }
        if (leftPressed) {
            canvas.drawBitmap(leftPress, bitmapLeft, baseY, paint);
        } else {
            canvas.drawBitmap(leftNormal, bitmapLeft, baseY, paint);
        }
        if (rightPressed) {
            canvas.drawBitmap(rightPress, bitmapLeft, baseY, paint);
        } else {
            canvas.drawBitmap(rightNormal, bitmapLeft, baseY, paint);
        }
        if (upPressed) {
            canvas.drawBitmap(upPress, bitmapLeft, baseY, paint);
        } else {
            canvas.drawBitmap(upNormal, bitmapLeft, baseY, paint);
        }
        canvas.drawBitmap(triangle, bitmapLeft, baseY, paint);
        canvas.drawBitmap(innerCircle, bitmapLeft, baseY, paint);
        //draw center circle
        canvas.drawBitmap(centerCircle, thumbX - centerCircle.getWidth() / 2, thumbY - centerCircle.getWidth() / 2, paint);
        // offsetY only tracks the press state here; the drawing positions use baseY.
        if (pressed) {
            offsetY = 0;
        } else {
            offsetY = baseY;
        }
        if (progressListener != null) {
            // Same percent mapping as the other pad, but scaled by progressRadius (65dp). At
            // density 1, a thumb pinned 65.5px straight to the right gives -100.77, which
            // truncates to -100.
            int fx = (int) (((homeX - thumbX) / progressRadius) * 100);
            int fy = (int) (((homeY - thumbY) / progressRadius) * 100);
            if (Math.abs(fx) > 100) {
                fx = fx < 0 ? -100 : 100;
            }
            if (Math.abs(fy) > 100) {
                fy = fy < 0 ? -100 : 100;
            }
            progressListener.onProgress(fx, fy, handModel, remoteModel);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // downNormal stands in for the whole set. If onDetachedFromWindow recycled it, all bitmaps
        // are decoded again.
        if (downNormal == null || downNormal.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(downNormal);
        recycleBitmap(downPress);
        recycleBitmap(innerCircle);
        recycleBitmap(leftNormal);
        recycleBitmap(leftPress);
        recycleBitmap(rightNormal);
        recycleBitmap(rightPress);
        recycleBitmap(upNormal);
        recycleBitmap(upPress);
        recycleBitmap(triangle);
        recycleBitmap(centerCircle);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setmIProgressView(ProgressCallback mIProgressView) {
        this.progressListener = mIProgressView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs. The height is 75% of the screen height, for example 810 on a
        // 1080px screen, and the width is the down-arrow bitmap's width. Needs the bitmaps to be
        // loaded already.
        viewHeight = (int) (getResources().getDisplayMetrics().heightPixels * scaleFactor);
        baseY = viewHeight - downNormal.getHeight();
        offsetY = baseY;
        int width = downNormal.getWidth();
        setMeasuredDimension(width, viewHeight);
        homeX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 162f, getResources().getDisplayMetrics());
        // Home sits 157dp below the top of the bitmaps. Each measure pass also puts the thumb back
        // at home.
        homeY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157f, getResources().getDisplayMetrics()) + offsetY;
        thumbX = homeX;
        thumbY = homeY;

        outerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 171, getResources().getDisplayMetrics());
        progressRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        innerPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    }
}
