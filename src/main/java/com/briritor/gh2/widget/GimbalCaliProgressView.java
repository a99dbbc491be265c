/*
 * Draws a horizontal calibration slider and reports its value as a signed degree. It draws a
 * track, a centre mark, and a drag icon shifted by dragOffset pixels from the centre, plus a
 * progress segment between them. Drags, adjust, and setDegress change dragOffset, and the degree
 * follows it in a linear map between ±maxDegree across centerX - edgeMargin. onDraw computes the
 * degree and fires DegreeCallback unless a one-shot flag blocks it, and every draw clears those
 * flags. onMeasure resets the geometry and reapplies the current degree.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.NumberUtils;

public class GimbalCaliProgressView extends View{

    private float touchDownY;
    private float touchDownX;
    private DegreeCallback degreeCallback;
    private Bitmap lightIcon;
    private Bitmap pressedIcon;
    private Bitmap darkIcon;
    private Paint paint;
    /**
     * The alpha of 51 out of 255 makes the track about 20% opaque white.
     */
    private int trackColor = Color.argb(51, 255, 255, 255);
    private int progressColor = Color.argb(255, 21, 175, 203);
    /**
     * These defaults go through dpToPx, which divides by 3 first, so 847 becomes about 282 dp.
     */
    private int viewHeight = dpToPx(50);
    private int viewWidth = dpToPx(847);
    private int lineHeight = dpToPx(48);
    private int lineWidth = dpToPx(5);
    private int gapWidth = dpToPx(5);
    private int edgeMargin = dpToPx(23);
    private boolean canDrag=true;
    /**
     * Pixel offset of the icon from centerX, kept within ±(centerX - edgeMargin) by
     * clampDragOffset; negative means left.
     */
    private float dragOffset;
    private double dragScale;
    private double maxDegree= 10;
    private int centerX;
    private float degreeStep=0.1f;

    private int iconStartX;
    double degree =0;
    /**
     * When false, the next onDraw keeps the degree set by adjust and does not recompute it from
     * dragOffset.
     */
    private boolean updateDegree = true;
    /**
     * Set by setDegress to block the callback for the next draw only.
     */
    private boolean degreeSetByCode  =false;
    boolean pressed = false;
    /**
     * Set by onMeasure so that re-placing the icon after a size change does not report a degree.
     */
    private boolean ignoreCallback = false;


    public GimbalCaliProgressView(Context context) {
        super(context);
        initResources(context,null);
    }

    public GimbalCaliProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context,attrs);

    }

    public GimbalCaliProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.cali, defStyleAttr, 0);
        // Width and height fall back to lineWidth and lineHeight when the attributes are absent.
        viewWidth = (int) typedArray.getDimension(R.styleable.cali_cali_width,lineWidth);
        viewHeight= (int) typedArray.getDimension(R.styleable.cali_cali_height,lineHeight);
        typedArray.recycle();
        initResources(context,attrs);
    }


    private void initResources(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);

        darkIcon = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_dark);
        lightIcon = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_light);
        pressedIcon = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_press);

        // centerX and iconStartX here come from the default or attribute width, and onMeasure
        // recomputes them from the measured width.
        dragScale = maxDegree / (viewWidth / 2);
        centerX = viewWidth / 2;
        iconStartX = centerX - lightIcon.getWidth() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(trackColor);
        paint.setStrokeWidth(6);
        // The track and the progress segment sit at lineHeight / 2, not at the vertical middle of
        // viewHeight.
        canvas.drawLine(0, lineHeight /2, viewWidth, lineHeight /2, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        canvas.drawLine(centerX, 0, centerX, lineHeight, paint);

        // The icon shows as pressed while touched, as light when draggable, and as dark when
        // dragging is disabled.
        if (canDrag){
            if (pressed){
                canvas.drawBitmap(pressedIcon, iconStartX + dragOffset, lineHeight /2 - lightIcon.getWidth() / 2, paint);
            }else {
                canvas.drawBitmap(lightIcon, iconStartX + dragOffset, lineHeight /2 - lightIcon.getWidth() / 2, paint);
            }
        }else {
            canvas.drawBitmap(darkIcon, iconStartX + dragOffset, lineHeight /2 - lightIcon.getWidth() / 2, paint);
        }


        paint.setColor(progressColor);
        paint.setStrokeWidth(6);


        // The progress segment appears only once the icon is at least edgeMargin from the centre.
        // It runs from half a gap beside the centre mark to edgeMargin short of the icon offset;
        // for example, with dragOffset 100 it ends at centerX + 100 - edgeMargin.
        if (Math.abs(dragOffset) >= edgeMargin){
          if (dragOffset>=0){
              canvas.drawLine(centerX + gapWidth / 2, lineHeight /2, centerX + dragOffset -  edgeMargin, lineHeight /2, paint);
          }else {
              canvas.drawLine(centerX + dragOffset +   edgeMargin, lineHeight /2, centerX - gapWidth / 2, lineHeight /2, paint);
          }
        }



        if (updateDegree) {
            // With centerX 400 and edgeMargin 25, the range is 375 px, so an offset of 187.5 gives
            // 5.0 degrees and an offset of 375 gives maxDegree, 10.
            degree = dragOffset * maxDegree / (centerX - edgeMargin);
        }

        if ((degreeCallback != null) && (!degreeSetByCode) && (!ignoreCallback)) {
            // The degree goes through NumberUtils.formatDecimal with 1 and is parsed back to a
            // double. Any redraw that is not blocked fires this, including one whose degree has
            // not changed.
            degreeCallback.onDegreeChanged(Double.parseDouble(NumberUtils.formatDecimal(degree,1)));
        }

        // Clearing all three flags after each draw limits every suppression to a single frame.
        updateDegree = true;
        degreeSetByCode = false;
        ignoreCallback = false;

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When dragging is disabled, touches go to the default View handling.
        if (canDrag) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press records the touch point and the pressed state but does not move the
                    // icon.
                    touchDownX = x;
                    touchDownY = y;
                    pressed = true;
                    ignoreCallback = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // The offset is kept on release; only the icon goes back to its unpressed
                    // look.
                    pressed = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The icon centre follows the finger's x relative to the centre, cut to an
                    // int; for example, x 520 with centerX 400 gives 120.
                    int detX = (int) (x - centerX);

                    dragOffset =  detX;
                    clampDragOffset();
                    pressed = true;


                    break;
            }
        }
        return canDrag? true : super.onTouchEvent(event);
    }

    /**
     * Pins dragOffset to ±(centerX - edgeMargin) with the sign kept and redraws in either case;
     * for example, with a range of 375, an offset of 390 becomes 375.
     */
    private void clampDragOffset() {
        float leftRight = (centerX - edgeMargin) - Math.abs(dragOffset);
        if (leftRight >= 0) {
            invalidate();
        } else {
            if (dragOffset > 0) {
                dragOffset = (centerX- edgeMargin);
            } else {
                dragOffset =  -(centerX- edgeMargin);
            }
            invalidate();
        }

    }


    /**
     * The dp value is divided by 3 before the density conversion, so dpToPx(75) yields the pixels
     * for 25 dp.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp/3, getResources().getDisplayMetrics());
    }

    private Bitmap loadBitmap(int resId) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        return bitmap;
    }

    /**
     * The bitmap is recycled only if present and not yet recycled, and a failure is printed rather
     * than thrown.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            try {
                bitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only the dark and light icons, the two that onDetachedFromWindow recycles;
        // pressedIcon is never recycled here.
        if (darkIcon.isRecycled()) {
            darkIcon = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_dark);
        }
        if (lightIcon.isRecycled()) {
            lightIcon = loadBitmap(R.drawable.gh2_cali_hor_drag_icon_light);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(darkIcon);
        recycleBitmap(lightIcon);

    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only EXACTLY specs override the size; other modes keep the current viewWidth and
        // viewHeight as they are.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            viewWidth = widthSpecSize;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            viewHeight = heightSpecSize;
        }

        setMeasuredDimension(viewWidth, viewHeight);

        centerX = viewWidth / 2;
        // edgeMargin changes from its initial 23 to 25 at the first measure, which changes the
        // degree range.
        edgeMargin=dpToPx(25);
        iconStartX = centerX - lightIcon.getWidth() / 2;

        // Reapplying the degree puts the icon at the same angle on the new width, and with
        // ignoreCallback set the following draw does not report it.
        ignoreCallback = true;
        setDegress(degree);


    }

    /**
     * 从外部调用调整云台的方向
     *
     */

    public void adjust(AdjustType type) {
        // Each call moves the degree by 0.1, and none leaves it unchanged. The result is clamped
        // to ±maxDegree, so 9.95 plus 0.1 gives 10. Because updateDegree is false, the next draw
        // keeps this exact degree, and the callback still fires since degreeSetByCode is not set.
        updateDegree = false;

        if (type == AdjustType.add) {
            degree += 0.1;
        } else if (type == AdjustType.reduct) {
            degree -= 0.1;
        }


        // 超出范围时停在边界

        double absDegree = Math.abs(degree);
        double absMax = maxDegree;

        if (absDegree - absMax > 0) {
            degree = degree > 0 ? absMax : -absMax;
        }
        dragOffset = (float) (degree / maxDegree * (centerX - edgeMargin));
        clampDragOffset();
    }

    /**
     * 设置方向(负=左，正=右)
     */

    public void setDegress(double degress) {

        // The degree is not clamped here. The offset is scaled from it, and the following draw
        // recomputes the same degree from the float offset without calling back.
        degreeSetByCode = true;
        degree = degress;
        dragOffset = (float) (degree / maxDegree * (centerX - edgeMargin));
        invalidate();
    }

    public void setmCallBackDegress(DegreeCallback degreeCallback) {
        this.degreeCallback = degreeCallback;
    }


    /**
     * none still re-clamps and re-positions the icon when passed to adjust.
     */
    public enum AdjustType {
        add,
        reduct,
        none,

    }

    public interface DegreeCallback {
        /**
         * 当方向改变时回调
         *
         * @param degree 方向(负=左，正=右)
         */
        void onDegreeChanged(double degree);
    }
}
