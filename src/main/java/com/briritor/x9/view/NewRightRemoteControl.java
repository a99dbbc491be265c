/*
 * Draws a joystick pad that jumps to wherever the finger lands and reports how far the knob is
 * pushed as percentages. The constructor parses a height percentage from the layout attributes,
 * loads the bitmaps and works out where the pad and knob sit on screen. Touch handling shifts the
 * whole view under the finger on press. It then keeps the knob within maxRadius of the pad center
 * and turns the drag into a rotation angle. Each onDraw paints the pad for the current Region and
 * ModeType, plus the knob and arrow in entity mode, and pushes clamped x/y values to the
 * ProgressCallback. In gravity mode, press and release are also reported as function changes 1 and
 * 0.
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
import com.briritor.x9.callback.FlagCallback;
import com.briritor.x9.callback.ProgressCallback;
import com.briritor.x9.model.ModeType;
import com.briritor.x9.model.Region;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;

/**
 * action_down bitmap为按下状态
 */
public class NewRightRemoteControl extends View {
    private Paint paint;
    private Bitmap centerCircle, usaRemote, direction, japRemote, gravityBg, gravityBgAlt;
    private float touchX, touchY, centerX, centerY, maxRadius;
    private float rotation, heightPercent, centerHalf;
    private int screenWidth, screenHeight, remoteLeft, remoteTop, initialLeft, initialTop;
    private boolean pressed;
    private ProgressCallback progressListener;
    private Region handModel = Region.USA;
    private ModeType remoteModel = ModeType.ENTITY;
    private FlagCallback frontListener;
    private int topOffset;

    public NewRightRemoteControl(Context context) {
        this(context, null);
    }

    public NewRightRemoteControl(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads layout_heightPercent as text. group(1) of the pattern is the number before the percent
     * sign and the optional w or h suffix, so "40%h" gives 0.4.
     */
    public NewRightRemoteControl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        String hpercent = typedArray.getString(R.styleable.PercentLayout_Layout_layout_heightPercent);
        typedArray.recycle();
        Pattern p = Pattern.compile("^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)%([wh]?)$");// "^(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)%([wh]?)$"
        Matcher m = p.matcher(hpercent);
        // matches() has to run before group(1) is read, so a missing or non-matching attribute
        // makes this constructor throw.
        m.matches();
        heightPercent = Float.parseFloat(m.group(1)) / 100.0f;
        initBitmaps();
    }

    private void initBitmaps() {
        paint = new Paint();
        paint.setAntiAlias(true);
        centerCircle = loadBitmap(R.drawable.new_center_circle);
        usaRemote = loadBitmap(R.drawable.new_usa_remote_right);
        direction = loadBitmap(R.drawable.new_direction);
        japRemote = loadBitmap(R.drawable.new_remote_jap_right_bg);
        gravityBg = loadBitmap(R.drawable.new_remote_gravity_right_bg);
        gravityBgAlt = loadBitmap(R.drawable.new_remote_gravity_right_bg2);
        // Half the knob width, using integer division. maxRadius subtracts it so that the knob's
        // outer edge, not its center, stops 83dp from the pad center.
        centerHalf = centerCircle.getWidth() / 2;
        maxRadius = dpToPx(83f) - centerHalf;
        // computeLayout reads usaRemote's size, so it can only run after the bitmaps are decoded.
        computeLayout();
    }

    private void computeLayout() {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The pad top is the percentage line minus 120dp minus half the pad width, then minus
        // topOffset. With screenHeight 1080, heightPercent 0.5, density 2 and a 300px pad, this
        // gives 540 - 240 - 150 = 150.
        remoteTop = (int) ((screenHeight * heightPercent - dpToPx(120f) - usaRemote.getWidth() / 2)) - topOffset;
        // In the same example, screenWidth 1920 gives 960 - 233 - 150 = 577.
        remoteLeft = screenWidth / 2 - dpToPx(116.5f) - usaRemote.getWidth() / 2;
        // The knob starts at the pad center, 577 + 150 = 727 in the example, and touchX/touchY
        // return here on every release.
        touchX = centerX = remoteLeft + usaRemote.getWidth() / 2;
        touchY = centerY = remoteTop + usaRemote.getHeight() / 2;
        initialTop = remoteTop;
        initialLeft = remoteLeft;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes from the display metrics rather than from w and h, which also puts the knob
        // back at the center.
        computeLayout();
    }

    /**
     * The cast truncates, so fractional pixel results drop their fraction.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (handModel == Region.USA) {
            // Dims the idle pad to alpha 67 of 255, while gravity mode swaps between two bitmaps
            // instead. Alpha is reset to 255 before the knob is drawn, so only the pad is dimmed.
            if (!pressed && remoteModel != ModeType.GRAVITY) {
                paint.setAlpha(67);
            }
            if (remoteModel == ModeType.ENTITY) {
                canvas.drawBitmap(usaRemote, remoteLeft, remoteTop, paint);
            } else if (remoteModel == ModeType.GRAVITY) {
                if (!pressed) {
                    canvas.drawBitmap(gravityBg, remoteLeft, remoteTop, paint);
                } else if (pressed) {
                    canvas.drawBitmap(gravityBgAlt, remoteLeft, remoteTop, paint);
                }
            }
        } else {
            // Same rules as the USA branch. Only the entity pad bitmap differs, and gravity mode
            // uses the same pair of bitmaps.
            if (!pressed && remoteModel != ModeType.GRAVITY) {
                paint.setAlpha(67);
            }
            if (remoteModel == ModeType.ENTITY) {
                canvas.drawBitmap(japRemote, remoteLeft, remoteTop, paint);
            } else if (remoteModel == ModeType.GRAVITY) {
                if (!pressed) {
                    canvas.drawBitmap(gravityBg, remoteLeft, remoteTop, paint);
                } else if (pressed) {
                    canvas.drawBitmap(gravityBgAlt, remoteLeft, remoteTop, paint);
                }
            }
        }
        paint.setAlpha(255);
        if (remoteModel == ModeType.ENTITY) {
            // The knob is centered on touchX/touchY, which the touch handler keeps within
            // maxRadius of centerX/centerY.
            canvas.drawBitmap(centerCircle, touchX - centerHalf, touchY - centerHalf, paint);
        } else if (remoteModel == ModeType.GRAVITY) {
        }
        Matrix matrix = new Matrix();
        if (pressed) {
            if (remoteModel == ModeType.ENTITY) {
                // The arrow turns by -rotation around its own center and is then placed at the
                // pad's top-left corner.
                matrix.setRotate(-rotation, direction.getWidth() / 2, direction.getHeight() / 2);
                matrix.postTranslate(remoteLeft, remoteTop);
                canvas.drawBitmap(direction, matrix, paint);
            } else if (remoteModel == ModeType.GRAVITY) {
                // Normalizes rotation into 0..360 and snaps it to 90 or 270. A touch straight left
                // gives 90, and straight right gives -90, which becomes 330-style normalized 270.
                // The snapped value stays in rotation until the next computeAngle or release.
                float angle = rotation;
                if (rotation < 0) {
                    angle = 360 + rotation;
                }
                if (0f <= angle && angle < 180f) {
                    rotation = 90f;
                } else {
                    rotation = 270f;
                }
                matrix.setRotate(-rotation, direction.getWidth() / 2, direction.getHeight() / 2);
                matrix.postTranslate(remoteLeft, remoteTop);
            }
        }
        // Deflection is center minus touch, divided by maxRadius, so values are positive when the
        // knob is left of or above center. For example, with maxRadius 100 and the knob 50px to
        // the right, fx = -50. Clamping keeps both values in -100..100, and this runs on every
        // redraw.
        if (progressListener != null) {
            int fx = (int) (((centerX - touchX) / maxRadius) * 100);
            int fy = (int) (((centerY - touchY) / maxRadius) * 100);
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
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == ACTION_DOWN || event.getAction() == ACTION_MOVE) {
            // On press, the whole view moves by the finger's offset from the pad center, so the
            // pad appears under the finger, and the knob is reset to center. Later event
            // coordinates are local to the moved view and are measured against the same
            // centerX/centerY. onGravityAction runs before pressed is set.
            if (event.getAction() == ACTION_DOWN) {
                onGravityAction(event.getAction());
                pressed = true;
                touchX = x;
                touchY = y;
                setTranslationX(touchX - centerX);
                setTranslationY(touchY - centerY);
                touchX = centerX;
                touchY = centerY;
                if (frontListener != null) {
                    frontListener.onFrontChanged(false);
                }
                // Only gravity mode redraws here, which swaps in the pressed pad bitmap.
                if (remoteModel == ModeType.GRAVITY) invalidate();
            } else {
                // Distance uses the touch truncated to whole pixels. Beyond maxRadius, the knob is
                // pinned to the circle edge along the finger's direction. Inside it, the knob
                // follows the finger, and computeAngle is called only to update rotation.
                double distance = Math.sqrt(Math.pow(centerX - (int) x, 2) + Math.pow(centerY - (int) y, 2));
                if (distance > maxRadius) {
                    double angle = computeAngle(centerX, centerY, x, y);
                    moveCenter(centerX, centerY, maxRadius, angle);
                } else {
                    touchX = (int) x;
                    touchY = (int) y;
                    computeAngle(centerX, centerY, x, y);
                    invalidate();
                }
            }
        } else if (event.getAction() == ACTION_UP || event.getAction() == ACTION_CANCEL) {
            // Release undoes everything set on press and reports 0,0 directly. The invalidate that
            // follows redraws with the knob centered, which reports 0,0 again through onDraw.
            onGravityAction(event.getAction());
            touchX = centerX;
            touchY = centerY;
            rotation = 0f;
            setTranslationX(0);
            setTranslationY(0);
            pressed = false;
            if (progressListener != null) {
                progressListener.onProgress(0, 0, handModel, remoteModel);
            }
            invalidate();
            if (frontListener != null) {
                frontListener.onFrontChanged(true);
            }
        }

        return true;
    }

    /**
     * angle is in radians as returned by computeAngle and is negative above the center. With
     * screen y growing downward, -π/2 therefore puts the knob radius pixels straight above the
     * center.
     */
    public void moveCenter(float centerX, float centerY, float radius, double angle) {
        touchX = (float) (radius * Math.cos(angle)) + centerX;
        touchY = (float) (radius * Math.sin(angle)) + centerY;
        invalidate();
    }

    /**
     * acos(b/c) gives the unsigned angle from the positive x axis in 0..π. rotation turns this
     * into whole degrees measured from straight up: right gives -90, above 0, left 90 and below
     * 180. A touch exactly on the center makes b/c equal 0/0, so acos is NaN, the int cast gives 0
     * and rotation becomes -90.
     */
    public double computeAngle(float centerX, float centerY, float touchX, float touchY) {
        float b = touchX - centerX;
        float c = (float) Math.sqrt(Math.pow(b, 2) + Math.pow(centerY - touchY, 2));
        float angle0 = (float) Math.acos(b / c);
        rotation = (int) Math.toDegrees(angle0);
        if (touchY > centerY) {
            rotation = 270f - rotation;
        } else {
            rotation -= 90f;
        }
        return touchY < centerY ? -angle0 : angle0;
    }

    private Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(getResources(), resId);
    }

    /**
     * Frees the pixel memory of the six bitmaps decoded in initBitmaps.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(centerCircle);
        recycleBitmap(usaRemote);
        recycleBitmap(direction);
        recycleBitmap(japRemote);
        recycleBitmap(gravityBg);
        recycleBitmap(gravityBgAlt);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Only stores the value, and setRemoteModel does the same. Neither triggers a redraw, so the
     * change shows on the next invalidate.
     */
    public void setmHandModel(Region handModel) {
        this.handModel = handModel;
    }

    public void setRemoteModel(ModeType remoteModel) {
        this.remoteModel = remoteModel;
    }

    public void setmIChangeViewFront(FlagCallback mIChangeViewFront) {
        this.frontListener = mIChangeViewFront;
    }

    public void setmIProgressView(ProgressCallback mIProgressView) {
        this.progressListener = mIProgressView;
    }

    /**
     * Reports 1 on press and 0 on release or cancel, and only in gravity mode. progressListener
     * must already be set in that mode, since it is called directly.
     */
    public void onGravityAction(int action) {
        if (remoteModel == ModeType.GRAVITY) {
            if (action == ACTION_UP || action == ACTION_CANCEL) {
                progressListener.onFunctionChanged(0);
            } else if (action == ACTION_DOWN) {
                progressListener.onFunctionChanged(1);
            }
        }
    }
}
