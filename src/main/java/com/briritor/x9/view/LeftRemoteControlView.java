/*
 * Draws a joystick panel: four direction-key bitmaps in normal or pressed state, a triangle and
 * inner-circle overlay, and a knob bitmap centred on (touchX, touchY). A touch-down shifts the
 * whole view so its stick centre sits under the finger. Moves then place the knob inside a circle,
 * light the key whose angular sector holds the knob, and redraw. Every onDraw reports the knob's
 * offset from centre, scaled and clamped to -100..100, to the ProgressCallback. Bitmaps are
 * recycled on detach and decoded again on attach.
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

public class LeftRemoteControlView extends View {


    private Bitmap innerCircle;//摇杆背景
    private Bitmap centerCircle;//摇杆

    private ProgressCallback progressListener;

    /**
     * Unsigned angle in whole degrees, 0..180, written by computeAngle and read by
     * updateDirection.
     */
    private int angleDegrees;

    /**
     * Fraction of the screen height used as the view height.
     */
    private float scale = 0.75f;
    private int viewHeight;

    private Bitmap downNormal;//方向键
    private Bitmap downPressed;
    private Bitmap leftNormal;
    private Bitmap leftPressed;
    private Bitmap rightNormal;
    private Bitmap rightPressed;
    private Bitmap upNormal;
    private Bitmap upPressed;

    private boolean pressedDown;//方向键当前是否按下
    private boolean pressedLeft;
    private boolean pressedRight;
    private boolean pressedUp;

    private float centerX; // attract point x
    private float centerY; // attract point y
    private float touchX;  // touch point x
    private float touchY;

    private Paint paint;
    /**
     * Knob distance in pixels that maps to a full 100 in the reported offset.
     */
    private float scaleRange;

    private boolean dragging;
    /**
     * Y at which every panel bitmap is drawn, placing them at the bottom of the view.
     */
    private int baseY;
    private int offsetY;

    private float radius;  //摇杆外圈直径
    private float ringWidth; //外圈的宽度


    private Region handModel = Region.USA;

    private ModeType remoteType = ModeType.ENTITY;
    private Bitmap triangle;


    public LeftRemoteControlView(Context context) {
        super(context);
        initView(context);
    }

    public LeftRemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public LeftRemoteControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化界面
     */
    private void initView(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        loadBitmaps();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The measure specs are ignored: height is 75% of the screen height (a 1920 px screen
        // gives 1440) and width is the down-key bitmap width.
        viewHeight = (int) (getResources().getDisplayMetrics().heightPixels * scale);
        baseY = viewHeight - downNormal.getHeight();
        offsetY = baseY;
        setMeasuredDimension(downNormal.getWidth(), viewHeight);

        centerX = touchX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
        // offsetY equals baseY here, so the stick centre lies 157dp below the top of the panel
        // bitmaps; each measure also returns the knob to the centre.
        centerY = touchY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157, getResources().getDisplayMetrics()) + offsetY;
        // Used as a diameter: radius / 2 is the outer circle's radius in onTouchEvent.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 171, getResources().getDisplayMetrics());
        scaleRange = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sets only touchX, half a dp left of centreX; touchY keeps its value.
        touchX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103.5f, getResources().getDisplayMetrics());
    }

    // load from XML drawable to Bitmap
    private void loadBitmaps() {
        downNormal = decodeBitmap(R.drawable.left_remote_down_normal);
        downPressed = decodeBitmap(R.drawable.left_remote_down_press);
        innerCircle = decodeBitmap(R.drawable.left_remote_inner_circle);
        leftNormal = decodeBitmap(R.drawable.left_remote_left_normal);
        leftPressed = decodeBitmap(R.drawable.left_remote_left_press);
        rightNormal = decodeBitmap(R.drawable.left_remote_right_normal);
        rightPressed = decodeBitmap(R.drawable.left_remote_right_press);
        upNormal = decodeBitmap(R.drawable.left_remote_up_normal);
        upPressed = decodeBitmap(R.drawable.left_remote_up_press);
        triangle = decodeBitmap(R.drawable.left_traingle);
        centerCircle = decodeBitmap(R.drawable.center_circle);
    }

    private Bitmap decodeBitmap(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    /**
     * 计算终点相对起点的角度（弧度），同时记录角度值
     */
    public double computeAngle(float startX, float startY, float endX, float endY) {
        // delta_y is flipped so upward is positive; acos then yields 0..π, which loses the sign
        // here, and the return restores it.
        float delta_x = endX - startX;
        float delta_y = startY - endY;
        float dist = (float) Math.sqrt(Math.pow(delta_x, 2) + Math.pow(delta_y, 2));

        float cosine = delta_x / dist;
        float radians = (float) Math.acos(cosine);

        // If end equals start, dist is 0, cosine is NaN and the int cast makes angleDegrees 0.
        angleDegrees = (int) Math.toDegrees(radians);
        // Negative when the end is above the start, matching screen y that grows downward, so cos
        // and sin in moveKnobTo map back to the right point: straight up stores 90 and returns
        // -π/2.
        return endY < startY ? -radians : radians;
    }

    /**
     * 根据触摸位置更新方向
     *
     * @param touchDegrees 触摸位置与中心点x的夹角
     */
    public void updateDirection(int touchDegrees, float touchX, float touchY) {
        // Points below the centre are mirrored so the 0..180 value becomes 0..360
        // counter-clockwise; a touch straight below reads 90, becomes 270 and picks down.
        if (touchY > centerY) {
            touchDegrees = 360 - touchDegrees;
        }
        // Sectors are 90 degrees wide and centred on the axes; anything from 315 round to 45 falls
        // to the last branch and presses right.
        if (45 <= touchDegrees && touchDegrees < 135) {
            pressedUp = true;
            pressedDown = false;
            pressedLeft = false;
            pressedRight = false;
        } else if (135 <= touchDegrees && touchDegrees < 225) {
            pressedUp = false;
            pressedDown = false;
            pressedLeft = true;
            pressedRight = false;
        } else if (225 <= touchDegrees && touchDegrees < 315) {
            pressedUp = false;
            pressedDown = true;
            pressedLeft = false;
            pressedRight = false;
        } else {
            pressedUp = false;
            pressedDown = false;
            pressedLeft = false;
            pressedRight = true;
        }
    }

    private void resetDirection() {
        pressedUp = false;
        pressedDown = false;
        pressedLeft = false;
        pressedRight = false;
    }

    /**
     * 手指触摸回调事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Shifting the view puts the stick centre under the finger; later event
                // coordinates stay view-local, so they are measured from the shifted centre.
                setTranslationX(x - centerX);
                setTranslationY(y - centerY);
                touchX = centerX;
                touchY = centerY;
            } else {
                double dist = Math.sqrt(Math.pow(centerX - (int) x, 2) + Math.pow(centerY - (int) y, 2));
                // With radius 171dp and ringWidth 20dp, the knob follows the finger under 65.5dp.
                // From 65.5 to 75.5dp it is pinned on the 65.5dp circle, and beyond 75.5dp only
                // some angles respond.
                if (dist < radius / 2 - ringWidth / 2) {//当手指按在摇杆上，才去画方向
                    if (dist >= radius / 2 - ringWidth) {
                        double radians = computeAngle(centerX, centerY, x, y);
                        moveKnobTo(centerX, centerY, radius / 2 - ringWidth, radians);
                    } else {
                        touchX = (int) x;
                        touchY = (int) y;
                        computeAngle(centerX, centerY, x, y);
                        updateDirection(angleDegrees, touchX, touchY);
                        invalidate();
                    }
                } else {
                    computeAngle(centerX, centerY, x, y);
                    int touchDegrees = angleDegrees;
                    if (y > centerY) {
                        touchDegrees = 360 - touchDegrees;
                    }
                    // 外圈的这一角度范围不响应
                    if (330 <= touchDegrees || touchDegrees <= 135) {
                        return false;
                    }
                    double radians = computeAngle(centerX, centerY, x, y);
                    moveKnobTo(centerX, centerY, radius / 2 - ringWidth, radians);
                }


            }
            // Set for the down and for every handled move; the early return above skips it.
            dragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Release or cancel recentres the knob, removes the shift and lets all four keys up.
            touchX = centerX;
            touchY = centerY;
            offsetY = baseY;
            dragging = false;
            setTranslationX(0);
            setTranslationY(0);
            resetDirection();
            invalidate();

        }

        // Returning true for every other action keeps the gesture routed to this view.
        return true;
    }


    /**
     * 根据角度移动摇杆
     */
    public void moveKnobTo(float centerX, float centerY, float radius, double digri) {
        // The angle is the signed radians from computeAngle, and the key choice uses angleDegrees
        // from that same call, so computeAngle must run first. The parameters shadow the fields of
        // the same names.
        touchX = (float) (radius * Math.cos(digri)) + centerX;
        touchY = (float) (radius * Math.sin(digri)) + centerY;
        updateDirection(angleDegrees, touchX, touchY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All key bitmaps share the origin (0, baseY) and are layered; each uses its pressed image
        // only while its flag is set.
        if (pressedDown) {
            canvas.drawBitmap(downPressed, 0, baseY, paint);
        } else {
            canvas.drawBitmap(downNormal, 0, baseY, paint);
        }
        if (pressedLeft) {
            canvas.drawBitmap(leftPressed, 0, baseY, paint);
        } else {
            canvas.drawBitmap(leftNormal, 0, baseY, paint);
        }
        if (pressedRight) {
            canvas.drawBitmap(rightPressed, 0, baseY, paint);
        } else {
            canvas.drawBitmap(rightNormal, 0, baseY, paint);
        }

        if (pressedUp) {
            canvas.drawBitmap(upPressed, 0, baseY, paint);
        } else {
            canvas.drawBitmap(upNormal, 0, baseY, paint);
        }
        canvas.drawBitmap(triangle, 0, baseY, paint);
        canvas.drawBitmap(innerCircle, 0, baseY, paint);
        // Offsets by half the knob width on both axes so its centre lands on the touch point.
        canvas.drawBitmap(centerCircle, touchX - centerCircle.getWidth() / 2, touchY - centerCircle.getWidth() / 2, paint);

        if (dragging) {
            offsetY = 0;
        } else {
            offsetY = baseY;
        }

        if (progressListener != null) {
            // Left and up give positive values: a knob 32.5dp left of centre with scaleRange 65dp
            // reports +50. The 65.5dp pin circle gives at most 100.77, which the cast truncates to
            // 100.
            int pitchX = (int) ((centerX - touchX) / scaleRange * 100);
            int pitchY = (int) ((centerY - touchY) / scaleRange * 100);
            if (Math.abs(pitchX) > 100) {
                if (pitchX < 0) {
                    pitchX = -100;
                } else {
                    pitchX = 100;
                }
            }

            if (Math.abs(pitchY) > 100) {
                if (pitchY < 0) {
                    pitchY = -100;
                } else {
                    pitchY = 100;
                }
            }

            // Sent on each draw, so every invalidate results in a report.
            progressListener.onProgress(pitchX, pitchY, handModel, remoteType);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already decodes the bitmaps, so this reloads only after a detach has
        // recycled them.
        if (downNormal == null || downNormal.isRecycled()) {
            loadBitmaps();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bitmaps are decoded again when the instance is attached to a window once more.
        super.onDetachedFromWindow();
        recycleBitmap(downNormal);
        recycleBitmap(downPressed);
        recycleBitmap(innerCircle);
        recycleBitmap(leftNormal);
        recycleBitmap(leftPressed);
        recycleBitmap(rightNormal);
        recycleBitmap(rightPressed);
        recycleBitmap(upNormal);
        recycleBitmap(upPressed);
        recycleBitmap(triangle);
        recycleBitmap(centerCircle);
    }


    private void recycleBitmap(Bitmap bitmap) {
        // Null or already recycled bitmaps are skipped, so a repeated detach does nothing more.
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    public void setmIProgressView(ProgressCallback listener) {
        this.progressListener = listener;
    }
}
