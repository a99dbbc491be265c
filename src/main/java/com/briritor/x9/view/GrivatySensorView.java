/*
 * Draws a gauge on a fixed dp-based square: four grey 80 degree arcs with 10 degree gaps at 12, 3,
 * 6 and 9 o'clock, a short tick in each gap, a movable indicator circle, a center dot and two
 * degree labels. setSensorValues stores the two label values and moves the indicator by an offset
 * from the center, keeping it within arcRadius. When calibrated, colors switch to red and the
 * progress value fills the arcs clockwise from the top, one quarter per 25 points. Layout sizes
 * are computed once in init and do not follow the measured size.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.callback.CaliCallback;

public class GrivatySensorView extends View implements CaliCallback {
    private Paint paint;
    private String degreeSymbol = "°";
    private RectF outerRect;
    private RectF arcRect;
    private Rect textRect;

    private int viewWidth;
    private int viewHeight;
    private float ringOffset;
    private float ringSize;

    private int grayColor;
    private int midGrayColor;
    private int whiteColor;
    private int redColor;
    private int dimRed;
    private int bgColor;

    private int leftValue = 0;
    private int rightValue = 0;
    private float indicatorX;
    private float indicatorY;
    private float arcRadius;

    /**
     * The int constants below are in dp and pass through toPx before use.
     */
    private final int padding = 20;
    private final int tickSpace = 15;
    private final int sideMargin = 60;
    private final int tickGap = 10;
    private final int textSizeDp = 16;
    private final int ringDiameterDp = 187;
    private final int strokeDp = 1;
    private final int tickLenDp = 5;
    private final int thinStrokeDp = 3;
    private final int indicatorRadiusDp = 12;
    private final int centerDotRadiusDp = 6;
    private int progress;
    private boolean calibrated = false;
    float lastX = 0;
    float lastY = 0;
    int lastState = 0;

    public GrivatySensorView(Context context) {
        super(context);
        init();
    }

    public GrivatySensorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GrivatySensorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // At density 1 this is 40 + 120 + 187 = 347 px for both sides.
        viewWidth = 2 * toPx(padding) + 2 * toPx(sideMargin) + toPx(ringDiameterDp);
        viewHeight = viewWidth;
        ringSize = toPx(ringDiameterDp);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        bgColor = colorOf(R.color.grivatysensorbgcolor);
        grayColor = colorOf(R.color.grivatysensorwhite30);
        midGrayColor = colorOf(R.color.grivatysensorwhite50);
        whiteColor = colorOf(R.color.grivatysensorwhite100);
        redColor = colorOf(R.color.grivatysensorff4c31);
        dimRed = colorOf(R.color.grivatysensorff4c31_50);
        paint.setColor(grayColor);
        paint.setTextSize(toPx(textSizeDp));
        outerRect = new RectF(0, 0, viewWidth, viewHeight);
        // Centers the ring: at density 1 the offset is (347 - 187) / 2 = 80, so the ring spans 80
        // to 267.
        ringOffset = (viewWidth - ringSize) / 2;
        arcRect = new RectF(ringOffset, ringOffset, ringSize + ringOffset, ringSize + ringOffset);
        textRect = new Rect();
        indicatorX = viewWidth / 2f;
        indicatorY = viewWidth / 2f;
        // Keeps the indicator ring inside the arc ring: at density 1, 93.5 - 12 - 3 = 78.5 px.
        arcRadius = getCenterIndex() - getMaxDistance() - toPx(thinStrokeDp);
    }

    private int colorOf(int res) {
        return getResources().getColor(res);
    }

    public int toPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 12 dp at density 2.75 is 33.5
        // and becomes 33.
        return (int) (dp * density + 0.5f);
    }

    @Override
    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setAlreadyCali(boolean isAlready) {
        // No redraw is requested, so the new colors appear on the next draw.
        calibrated = isAlready;
    }

    @Override
    public float getCenterIndex() {
        return ringSize / 2f;
    }

    @Override
    public float getMaxDistance() {
        return toPx(indicatorRadiusDp);
    }

    public void moveIndicator(float x, float y) {
        double per = Math.sqrt(Math.pow(Math.abs(x), 2) + Math.pow(Math.abs(y), 2));
        // With arcRadius 78.5, an offset of (30, 40) has length 50 and is used as is; (60, 80) has
        // length 100 and is pinned to the circle in the same direction.
        if (per > arcRadius) {
            setIndicatorAngle(angleOf(x, y));
        } else {
            indicatorY = viewWidth / 2f + y;
            indicatorX = viewWidth / 2f + x;
        }
        invalidate();
    }

    @Override
    public void setSensorValues(float x, float y, float sensorLeftValue, float sensorRightValue) {
        leftValue = (int) sensorLeftValue;
        rightValue = (int) sensorRightValue;
        moveIndicator(x, y);
    }

    public double angleOf(float x, float y) {
        float radius = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // Gives the direction angle from 0 to 180 degrees, then 360 minus that when y is negative;
        // the result is 90 minus that angle so setIndicatorAngle can use sine for x and cosine for
        // y.
        double angle = (float) Math.acos(x / radius);
        angle = Math.toDegrees(angle);
        if (y < 0) angle = 360 - angle;
        return (90 - angle);
    }

    public void setIndicatorAngle(double angle) {
        // For (60, 80) the angle is about 36.87, which places the indicator about 47.1 right and
        // 62.8 below the center, the original offset scaled to 78.5.
        float y = (float) (viewWidth / 2f + arcRadius * Math.cos(angle * Math.PI / 180));
        float x = (float) (viewWidth / 2f + arcRadius * Math.sin(angle * Math.PI / 180));
        indicatorY = y;
        indicatorX = x;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset because drawIndicator leaves the paint in FILL style.
        paint.setStyle(Paint.Style.STROKE);
        drawArcs(canvas);
        drawIndicator(canvas);
        // Labels come after the indicator so the text is drawn with the FILL style and zero stroke
        // it leaves.
        drawLabels(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        paint.setColor(calibrated ? redColor : whiteColor);
        paint.setStrokeWidth(toPx(thinStrokeDp));
        canvas.drawCircle(indicatorX, indicatorY, toPx(indicatorRadiusDp), paint);
        // A stroke width of 0 draws a hairline.
        paint.setStrokeWidth(toPx(0));
        paint.setColor(calibrated ? redColor : midGrayColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, toPx(centerDotRadiusDp), paint);
    }

    private void drawLabels(Canvas canvas) {
        paint.setStrokeWidth(toPx(0));
        paint.setColor(calibrated ? dimRed : midGrayColor);
        String leftText = leftValue + degreeSymbol;
        String rightText = rightValue + degreeSymbol;

        paint.getTextBounds(leftText, 0, leftText.length(), textRect);
        // The left value is drawn right of the ring past its tick, vertically centered on the
        // ring.
        canvas.drawText(leftText, ringOffset + ringSize + toPx(tickSpace) + toPx(tickGap), ringOffset + ringSize / 2 + textRect.height() / 2, paint);
        paint.getTextBounds(rightText, 0, rightText.length(), textRect);
        // The right value is centered horizontally above the ring, past its tick.
        canvas.drawText(rightText, ringOffset + ringSize / 2 - textRect.width() / 2, ringOffset - toPx(tickSpace) - toPx(tickGap), paint);

    }

    private void drawTicks(Canvas canvas, int colorWhite) {
        // Ticks turn red as the fill reaches them: top from quarter 0, right from 1, bottom from
        // 2, left only at 3; -1 leaves all grey.
        paint.setColor(colorWhite == 3 ? redColor : grayColor);
        canvas.drawLine(ringOffset - toPx(tickSpace), ringOffset + ringSize / 2f, ringOffset, ringOffset + ringSize / 2, paint);
        paint.setColor(colorWhite >= 0 ? redColor : grayColor);
        canvas.drawLine(ringOffset + ringSize / 2f, ringOffset - toPx(tickSpace), ringOffset + ringSize / 2f, ringOffset, paint);
        paint.setColor(1 <= colorWhite ? redColor : grayColor);
        canvas.drawLine(ringOffset + ringSize, ringOffset + ringSize / 2, ringOffset + ringSize + toPx(tickSpace), ringOffset + ringSize / 2, paint);
        paint.setColor(2 <= colorWhite ? redColor : grayColor);
        canvas.drawLine(ringOffset + ringSize / 2f, ringOffset + ringSize, ringOffset + ringSize / 2, ringOffset + ringSize + toPx(tickSpace), paint);
    }

    private void drawArcs(Canvas canvas) {
        paint.setStrokeWidth(toPx(strokeDp));
        paint.setColor(grayColor);
        paint.setStyle(Paint.Style.STROKE);
        // Canvas angles run clockwise from 3 o'clock, so these arcs cover 275 to 355, 5 to 85, 95
        // to 175 and 185 to 265.
        canvas.drawArc(arcRect, 275, 80, false, paint);
        canvas.drawArc(arcRect, 5, 80, false, paint);
        canvas.drawArc(arcRect, 95, 80, false, paint);
        canvas.drawArc(arcRect, 185, 80, false, paint);

        int colorWhite = -1;
        if (calibrated) {
            // Progress 37 gives quarter 1 and remainder 12; values outside 0 to 100 leave the
            // quarter at -1, so no red arc is drawn.
            int diffValue = progress % 25;
            if (0 <= progress && progress < 25) {
                colorWhite = 0;
            } else if (25 <= progress && progress < 50) {
                colorWhite = 1;
            } else if (50 <= progress && progress < 75) {
                colorWhite = 2;
            } else if (45 <= progress && progress <= 100) {
                colorWhite = 3;
            }
            // Dividing by 24 makes the largest remainder, 24, a full 80 degrees; a remainder of 12
            // gives 40.
            float sweepAngle = 80f * diffValue / 24;
            // At 100 the remainder is 0, so the last arc is forced full.
            if (progress == 100) sweepAngle = 80;
            paint.setColor(redColor);
            switch (colorWhite) {
                case 0:
                    canvas.drawArc(arcRect, 275, sweepAngle, false, paint);
                    break;
                case 1:
                    canvas.drawArc(arcRect, 275, 80, false, paint);
                    if (sweepAngle != 0)
                        canvas.drawArc(arcRect, 5, sweepAngle, false, paint);
                    break;
                case 2:
                    canvas.drawArc(arcRect, 275, 80, false, paint);
                    canvas.drawArc(arcRect, 5, 80, false, paint);
                    canvas.drawArc(arcRect, 95, sweepAngle, false, paint);
                    break;
                case 3:
                    canvas.drawArc(arcRect, 275, 80, false, paint);
                    canvas.drawArc(arcRect, 5, 80, false, paint);
                    canvas.drawArc(arcRect, 95, 80, false, paint);
                    if (sweepAngle != 0)
                        canvas.drawArc(arcRect, 185, sweepAngle, false, paint);
                    break;
            }
        }
        // Ticks are drawn after the arcs with the stroke width set above.
        drawTicks(canvas, colorWhite);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取测量模式和尺寸
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth, measuredHeight;

        // Non-exact specs get the dp-based size; drawing always uses that size even when the
        // measured size differs.
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = viewWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = viewHeight;
        }

        // 设置测量结果
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
