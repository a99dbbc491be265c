/*
 * Draws a vertical battery icon over a background bitmap: a white outline of a small cap above a
 * taller body, then fill bands for the charge given to setPercent. The outline and fills share one
 * Paint and one coordinate space, shifted by offsetX and offsetY. In that space the cap spans y 0
 * to capHeight and the body spans capHeight to bodyBottom. From 90 percent up, the body is full
 * and the cap fills in 10 steps. Below 90, the cap stays empty and the body fills in 90 steps,
 * drawn red at 20 percent or less. At 0, only the outline is drawn. Sizes are written in dp and
 * converted to pixels once, in init.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.briritor.x9.R;

public class BatteryView extends View {

    private Bitmap background;
    private Paint paint;
    // 电池轮廓线宽
    private float strokeWidth = 0.8f;
    // 低电量颜色变红阈值
    private int lowThreshold = 70;
    // 低电量颜色
    private int lowColor = Color.argb(255, 255, 44, 44);
    // 空色块颜色
    private int emptyColor = Color.argb(25, 255, 255, 255);
    // 满色块颜色
    private int fillColor = Color.argb(255, 255, 255, 255);
    // 电池盖的高、宽
    private float capHeight = 1f, capWidth = 2f;
    // 电池盖的偏移
    private float capOffset = 1.66f;
    // 电池身宽、高
    private float bodyWidth = 5.3f, bodyHeight = 8f;
    // 电池身底部坐标
    private float bodyBottom;
    // 绘制偏移
    private float offsetX = 8f, offsetY = 6.0f;
    // 电池百分比
    private int percent;
    // 空色块步长
    private float capStep;
    // 满色块步长
    private float bodyStep;
    // 电池盖内色块步数
    private int capSteps = 10;
    // 电池盖内色块阈值, 不小于此值时绘制电池盖内色块
    private int upperThreshold = 90;

    public BatteryView(Context context) {
        super(context);
        init(context, null);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // 初始化Paint
        paint = new Paint();
        paint.setAntiAlias(true);
        // strokeWidth is applied as pixels; it is not converted from dp like the sizes below.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // 加载电池背景
        background = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg);
        // 调整 dp-> px
        offsetY = dpToPx(offsetY);
        // Each size is converted in place, so init must run only once per instance or the values
        // would be scaled twice.
        offsetX = dpToPx(offsetX);
        capHeight = dpToPx(capHeight);
        bodyHeight = dpToPx(bodyHeight);

        capWidth = dpToPx(capWidth);
        capOffset = dpToPx(capOffset);
        bodyWidth = dpToPx(bodyWidth);
        // bodyBottom is the body's bottom edge in the translated space, one capHeight plus the
        // body height down from the top of the cap.
        bodyBottom = capHeight + bodyHeight;
        // 计算电池空、满色块逐级步长系数
        capStep = capHeight / capSteps;
        // The range 90 to 100 percent maps onto the cap in capSteps = 10 slices, and 0 to 90 maps
        // onto the body in 90 slices. Each percent point therefore moves the fill edge by one
        // step.
        bodyStep = bodyHeight / upperThreshold;
    }

    private float dpToPx(float dp) {
        // Converts using the display's density, e.g. 8 dp becomes 16 px at density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void draw(Canvas canvas) {
        // This overrides draw, not onDraw, so the background and battery land on top of whatever
        // super.draw renders. The background uses the shared paint, whose colour at this point is
        // opaque on every path, since each draw ends on white, fillColor or lowColor.
        super.draw(canvas);
        // 绘制电池背景
        canvas.drawBitmap(background, 0, 0, paint);
        // 设置offset
        canvas.translate(offsetX, offsetY);
        // The translate is never undone, so the outline and every fill below are placed relative
        // to the offset.
        drawOutline(canvas);
        // 绘制电池电量
        if (percent != 0) {
            // For example, 95 percent leaves the top half of the cap empty and fills the whole
            // body, while 45 percent leaves the cap empty and fills the lower half of the body.
            if (percent >= upperThreshold) {
                drawUpperFill(canvas);
                // 绘制电池身满色块
                drawBodyFull(canvas);
            } else {
                // 绘制电池盖内背景
                drawCap(canvas);
                drawBodyFill(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always takes the background bitmap's own pixel
        // size.
        setMeasuredDimension(background.getWidth(), background.getHeight());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新挂载时重新加载已回收的背景
        if (background == null || background.isRecycled()) {
            // Detaching recycles the bitmap, so it has to be decoded again before the next draw.
            background = BitmapFactory.decodeResource(getResources(), R.drawable.battery_bg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled background is decoded again in onAttachedToWindow before the view is used
        // again.
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
    }

    private void drawBodyFill(Canvas canvas) {
        // 获取电池身空色块底部高度
        int emptySteps = upperThreshold - percent;
        // For example, 45 percent gives 45 empty steps, so the empty band ends halfway down the
        // body and the lower half is filled.
        float emptyBottom = capHeight + emptySteps * bodyStep;
        RectF rectf = new RectF();
        rectf.set(0, capHeight, bodyWidth, emptyBottom);

        // 绘制电池背景空色块
        paint.setColor(emptyColor);
        // Each drawing method sets its own colour and style, because the shared paint keeps
        // whatever the previous method left.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
        // emptySteps of at least 70 means 20 percent or less. At 20 percent, 70 steps draws
        // lowColor; at 21 percent, 69 steps draws fillColor.
        if (emptySteps >= lowThreshold) {
            // 绘制电池身低电量色块
            rectf = new RectF();
            rectf.set(0, emptyBottom, bodyWidth, bodyBottom);
            paint.setColor(lowColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectf, paint);
        } else {
            // 绘制电池身满色块
            rectf = new RectF();
            rectf.set(0, emptyBottom, bodyWidth, bodyBottom);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(rectf, paint);
        }
    }

    private void drawBodyFull(Canvas canvas) {
        // The fill runs from the top of the body to its bottom, with no empty band.
        float emptyBottom = capHeight;
        // 绘制电池身满
        RectF rectf = new RectF();
        rectf.set(0, emptyBottom, bodyWidth, bodyBottom);
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
    }

    private void drawCap(Canvas canvas) {
        // 绘制电池盖内背景
        RectF rectf = new RectF();
        // Only the inside of the cap is tinted, with the faint emptyColor, on the path below
        // upperThreshold.
        rectf.set(capOffset, 0, capOffset + capWidth, capHeight);
        paint.setColor(emptyColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
    }

    private void drawUpperFill(Canvas canvas) {
        // 获取电池顶部高度
        int emptySteps = 100 - percent;
        // For example, 95 percent gives 5 empty steps, so emptyBottom is half of capHeight; 100
        // percent gives 0 steps, so the whole cap is filled.
        float emptyBottom = 0.0f + emptySteps * capStep;
        RectF rectf = new RectF();
        rectf.set(capOffset, 0, capOffset + capWidth, emptyBottom);
        // 绘制电池盖内空色块
        paint.setColor(emptyColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
        rectf = new RectF();
        rectf.set(capOffset, emptyBottom, capOffset + capWidth, capHeight);
        // 绘制电池盖内满色块
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectf, paint);
    }

    private void drawOutline(Canvas canvas) {
        Path path = new Path();
        // The path starts at the cap's top-left corner and runs clockwise around the cap and body,
        // back to where it started.
        path.moveTo(capOffset, 0);
        path.lineTo(capWidth + capOffset, 0);
        path.lineTo(capWidth + capOffset, capHeight);
        path.lineTo(bodyWidth, capHeight);
        path.lineTo(bodyWidth, bodyHeight + capHeight);
        path.lineTo(0, bodyHeight + capHeight);
        path.lineTo(0, capHeight);
        path.lineTo(capOffset, capHeight);
        path.lineTo(capOffset, 0);
        // White stroke is set again here because the fill methods leave the paint in FILL style
        // with other colours.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }

    /**
     * 设置电池剩余电量
     * 
     * @param percent
     *            电池电量百分比
     */
    public void setPercent(int percent) {
        // The value is stored and a redraw is requested; draw reads it to choose between the
        // empty, cap and body fill paths.
        this.percent = percent;
        invalidate();
    }
}
