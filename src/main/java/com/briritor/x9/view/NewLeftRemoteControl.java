/*
 * Draws a joystick: a remote background chosen by region and mode, a knob bitmap at (touchX,
 * touchY), and, while dragging, a direction arrow rotated toward the knob. The background is
 * placed from the screen size and a layout_heightPercent attribute parsed in the constructor. A
 * touch-down shifts the view so its centre sits under the finger. Moves set the knob, pinned to
 * the scaleRange circle, and every onDraw reports the offset, scaled and clamped to -100..100, to
 * the ProgressCallback. Release recentres the knob and reports zero.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.callback.ProgressCallback;
import com.briritor.x9.model.ModeType;
import com.briritor.x9.model.Region;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewLeftRemoteControl extends View {


    private Bitmap centerBitmap;//摇杆
    private Bitmap remoteBitmap;//USA模式下遥控图片
    private Bitmap directionBitmap;//方向旋转箭头
    private Bitmap japanLeftBitmap;//日本模式下遥控图片

    private ProgressCallback progressListener;

    /**
     * Fraction parsed from the attribute, so "50%h" gives 0.5; it feeds bitmapY in layoutBitmaps.
     */
    private float heightPercent;//布局中设置的高度百分比
    private int topOffset;


    private float centerX;
    private float centerY;
    private float touchX;
    private float touchY;
    private Paint paint;
    /**
     * Maximum knob travel in pixels from centre, and also the distance that maps to 100 in the
     * report.
     */
    private float scaleRange;
    private boolean dragging;

    /**
     * Rotation of the direction arrow in degrees, written by computeAngle and cleared on release.
     */
    private float angle;


    private Region handModel = Region.USA;

    private ModeType remoteType = ModeType.ENTITY;
    /**
     * Integer half-width of the knob bitmap, used to centre the knob and to size scaleRange.
     */
    private float halfCenterWidth;

    /**
     * Top-left corner shared by the background and the arrow.
     */
    private int bitmapX;
    private int bitmapY;

    private int screenWidth;
    private int screenHeight;
    private Bitmap gravityBitmap;

    public NewLeftRemoteControl(Context context) {
        this(context, null);
    }

    public NewLeftRemoteControl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewLeftRemoteControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute must be present and match the pattern with a number before %; a missing
        // value, a non-matching string or an empty number make the lines below throw.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        String heightStr = array.getString(R.styleable.PercentLayout_Layout_layout_heightPercent);
        array.recycle();
        // 解析形如 "50%h" 的百分比字符串
        Pattern pattern = Pattern.compile("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)%([wh]?)$");
        Matcher matcher = pattern.matcher(heightStr);
        // matches() must run before group() can be read; group 1 is the number without the % sign
        // or the w/h suffix.
        matcher.matches();
        heightPercent = Float.parseFloat(matcher.group(1)) / 100f;
        // Runs after heightPercent is set, because layoutBitmaps uses it.
        loadBitmaps();
    }

    /**
     * 加载遥控图片
     */
    private void loadBitmaps() {
        paint = new Paint();
        paint.setAntiAlias(true);
        centerBitmap = decodeBitmap(R.drawable.new_center_circle);
        remoteBitmap = decodeBitmap(R.drawable.new_usa_remote_left);
        directionBitmap = decodeBitmap(R.drawable.new_direction);
        japanLeftBitmap = decodeBitmap(R.drawable.new_remote_jap_left_bg);
        gravityBitmap = decodeBitmap(R.drawable.new_remote_gravity_left_bg);
        halfCenterWidth = centerBitmap.getWidth() / 2;
        // At density 3 with a 90 px knob, 83dp is 249 px and scaleRange is 249 - 45 = 204 px, so
        // the knob's edge stops at 83dp.
        scaleRange = dpToPx(83f) - halfCenterWidth;
        layoutBitmaps();
    }


    /**
     * 控制遥控图片的位置
     */
    private void layoutBitmaps() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Uses screen metrics, not the view size. With a 1080 px screen height, 0.5, 120dp at
        // density 3 (360 px) and a 300 px wide background, bitmapY is 540 - 360 - 150 = 30.
        bitmapY = (int) (screenHeight * heightPercent - dpToPx(120f) - remoteBitmap.getWidth() / 2) - topOffset;
        // Centres the background horizontally on 116.5dp from the view's left edge.
        bitmapX = dpToPx(116.5f) - remoteBitmap.getWidth() / 2;

        // Resets the knob to the background's centre.
        centerX = touchX = bitmapX + remoteBitmap.getWidth() / 2;
        centerY = touchY = bitmapY + remoteBitmap.getHeight() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-placing the bitmaps also returns the knob to the centre.
        layoutBitmaps();
    }

    /**
     * dp转换为px
     */
    private int dpToPx(float dpValue) {
        // Truncates: 116.5dp at density 3 is 349.5 and becomes 349.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * 控制遥控图片的绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Region USA uses remoteBitmap for ENTITY and other regions use japanLeftBitmap; GRAVITY
        // uses gravityBitmap in both cases, and any other mode draws no background.
        if (handModel == Region.USA) {
            // At rest the background is drawn at alpha 67 of 255, roughly a quarter opaque.
            if (!dragging) {
                paint.setAlpha(67);
            }
            if (remoteType == ModeType.ENTITY) {
                canvas.drawBitmap(remoteBitmap, bitmapX, bitmapY, paint);
            } else if (remoteType == ModeType.GRAVITY) {
                canvas.drawBitmap(gravityBitmap, bitmapX, bitmapY, paint);
            }
        } else {
            if (!dragging) {
                paint.setAlpha(67);
            }
            if (remoteType == ModeType.ENTITY) {
                canvas.drawBitmap(japanLeftBitmap, bitmapX, bitmapY, paint);
            } else if (remoteType == ModeType.GRAVITY) {
                canvas.drawBitmap(gravityBitmap, bitmapX, bitmapY, paint);
            }
        }
        // This reset is what makes the next frame's background opaque while dragging, since no
        // other line raises the alpha.
        paint.setAlpha(255);
        canvas.drawBitmap(centerBitmap, touchX - halfCenterWidth, touchY - halfCenterWidth, paint);
        Matrix matrix = new Matrix();
        if (dragging) {
            if (remoteType == ModeType.ENTITY) {
                // Rotates about the arrow's own centre, then moves it to the background's
                // top-left.
                matrix.setRotate(-angle, directionBitmap.getWidth() / 2, directionBitmap.getHeight() / 2);
                matrix.postTranslate(bitmapX, bitmapY);
                canvas.drawBitmap(directionBitmap, matrix, paint);
            } else if (remoteType == ModeType.GRAVITY) {
                matrix.setRotate(-angle, directionBitmap.getWidth() / 2, directionBitmap.getHeight() / 2);
                matrix.postTranslate(bitmapX, bitmapY);
                canvas.drawBitmap(directionBitmap, matrix, paint);
            }
        }


        if (progressListener != null) {
            // Left and up give positive values: with scaleRange 204 px, a knob 102 px right of
            // centre reports -50. The clamp keeps the value within ±100.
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

            progressListener.onProgress(pitchX, pitchY, handModel, remoteType);
        }
    }

    /**
     * 获得触摸点位置，向上下左右移动遥控器摇杆
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Set first so the arrow shows and the background turns opaque on the next draw.
                dragging = true;

                touchX = x;
                touchY = y;
                // Shifting the view by the finger's offset puts its centre under the finger, and
                // the knob then resets to centre; later coordinates are view-local, so they are
                // measured from the shifted centre.
                setTranslationX(touchX - centerX);
                setTranslationY(touchY - centerY);
                touchX = centerX;
                touchY = centerY;
            } else {
                double dist = Math.sqrt(Math.pow(centerX - (int) x, 2) + Math.pow(centerY - (int) y, 2));
                // Past scaleRange the knob is pinned on that circle along the finger's angle;
                // inside it, the knob follows the finger, truncated to whole pixels.
                if (dist > scaleRange) {
                    double radians = computeAngle(centerX, centerY, x, y);
                    moveKnobTo(centerX, centerY, scaleRange, radians);
                } else {
                    touchX = (int) x;
                    touchY = (int) y;
                    // Called for its side effect of updating the arrow angle.
                    computeAngle(centerX, centerY, x, y);
                    invalidate();
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchX = centerX;
            touchY = centerY;
            angle = 0;
            setTranslationX(0);
            setTranslationY(0);
            dragging = false;
            if(progressListener != null){
                // Reports zero at once; the redraw that follows, with the knob back at centre,
                // reports zero again.
                progressListener.onProgress(0, 0, handModel, remoteType);
            }
            invalidate();
        }

        return true;
    }


    /**
     * 根据角度移动摇杆
     */
    public void moveKnobTo(float centerX, float centerY, float radius, double digri) {
        // Leaves angle unchanged, since the caller's computeAngle has already set it; the
        // parameters shadow the fields.
        touchX = (float) (radius * Math.cos(digri)) + centerX;
        touchY = (float) (radius * Math.sin(digri)) + centerY;
        invalidate();
    }

    /**
     * 计算终点相对起点的角度（弧度），同时更新方向箭头的旋转角度
     */
    public double computeAngle(float startX, float startY, float endX, float endY) {
        float delta_x = endX - startX;
        float delta_y = startY - endY;
        float dist = (float) Math.sqrt(Math.pow(delta_x, 2) + Math.pow(delta_y, 2));

        float cosine = delta_x / dist;
        float radians = (float) Math.acos(cosine);

        // Unsigned 0..180 degrees, or 0 when end equals start (through NaN and the int cast),
        // converted into the arrow angle below.
        angle = (int) Math.toDegrees(radians);

        // Below centre a becomes 270 - a, otherwise a - 90. Drawn as -angle, that gives 0 for
        // straight up, 90 degrees clockwise for straight right (a = 0 gives -90) and 180 for
        // straight below.
        if (endY > startY) {
            angle = 270 - angle;
        } else {
            angle = angle - 90;
        }
        // Negative when the end is above the start, so cos and sin in moveKnobTo land on the
        // matching screen point.
        return endY < startY ? -radians : radians;
    }


    private Bitmap decodeBitmap(int id) {
        return BitmapFactory.decodeResource(getResources(), id);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // recycleBitmap skips null or already recycled bitmaps.
        recycleBitmap(centerBitmap);
        recycleBitmap(remoteBitmap);
        recycleBitmap(directionBitmap);
        recycleBitmap(japanLeftBitmap);
        recycleBitmap(gravityBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Takes effect on the next draw, because these setters do not invalidate.
     */
    public void setmHandModel(Region region) {
        this.handModel = region;
    }

    public void setRemoteModel(ModeType remteType) {
        this.remoteType = remteType;
    }

    public void setmIProgressView(ProgressCallback iProgressView) {
        this.progressListener = iProgressView;
    }


}
