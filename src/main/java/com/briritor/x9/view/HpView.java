/*
 * Draws a horizontal meter: an outline rectangle the size of the decoded bitmap and an inner fill
 * rectangle whose left edge moves right as value drops, so the fill shrinks toward the right end.
 * The fill color depends on which quarter of maxValue the value falls in. setMaxValue resets the
 * value to full, setProgress sets it, and both post a redraw.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.briritor.x9.R;

public class HpView extends View {
    /**
     * Provides only the width and height used for layout and drawing; onDraw never draws it.
     */
    private Bitmap bitmap;
    private int padding;
    private Paint paint;
    private int maxValue = 40;
    private int value = maxValue;
    /**
     * Integer division, so a max of 40 gives quarters of 10 while a max of 10 gives 2.
     */
    private int step = maxValue / 4;
    private RectF rect;
    private int level;
    private int color1;
    private int color2;
    private int color3;
    private int color4;
    private int bitmapWidth;
    private int bitmapHeight;
    private int currentColor;
    private int innerWidth;


    public HpView(Context context) {
        super(context);
        init(context);
    }

    public HpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HpView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void init(Context context) {
        rect = new RectF();
        paint = new Paint();
        bitmap = loadBitmap(R.drawable.x9_ir_hp0);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(dpToPx(context, 1));
        paint.setStyle(Paint.Style.FILL);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        padding = dpToPx(context, 3);
        // Inner width between the paddings, which fillWidth repeats in its own formula.
        innerWidth = bitmapWidth - padding * 2;
        color1 = colorOf(R.color.hp1);
        color2 = colorOf(R.color.hp2);
        color3 = colorOf(R.color.hp3);
        color4 = colorOf(R.color.hp4);
        currentColor = color1;
        rect.top = 0;
        rect.left = 0;
        rect.right = bitmapWidth;
        rect.bottom = bitmapHeight;
        postInvalidate();
    }

    private int colorOf(int res) {
        return getResources().getColor(res);
    }

    private Bitmap loadBitmap(int res) {
        return BitmapFactory.decodeResource(getResources(), res);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawFrame(canvas);
        drawFill(canvas);
    }

    public void drawFrame(Canvas canvas) {
        paint.setColor(color1);
        paint.setStyle(Paint.Style.STROKE);
        // A zero corner radius makes this a plain rectangle outline over the full bitmap bounds.
        canvas.drawRoundRect(rect, 0, 0, paint);
    }

    public void drawFill(Canvas canvas) {
        // The level stays from the previous draw when value is outside 0 to maxValue; the initial
        // level 0 matches no case, so the color stays color1.
        updateLevel();
        switch (level) {
            case 1:
                currentColor = color1;
                break;
            case 2:
                currentColor = color2;
                break;
            case 3:
                currentColor = color3;
                break;
            case 4:
                currentColor = color4;
                break;
        }
        paint.setColor(currentColor);
        RectF rectF = new RectF();
        // The left edge is pushed right by the empty part, so the fill occupies the right side.
        rectF.left = padding + fillWidth();
        rectF.top = padding;
        rectF.right = bitmapWidth - padding;
        rectF.bottom = bitmapHeight - padding;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, 0, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取测量模式和尺寸
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth, measuredHeight;

        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            // Non-exact specs take the bitmap size; drawing always uses the bitmap size.
            measuredWidth = bitmapWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            measuredHeight = bitmapHeight;
        }

        // 设置测量结果
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public float fillWidth() {
        // With a bitmap width of 106, padding 3, max 40 and value 30, the empty part is 10 * 100 /
        // 40 = 25, so the fill runs from 28 to 103.
        return (maxValue - value) * (bitmapWidth - padding * 2) * 1.0f / maxValue;
    }

    public int updateLevel() {
        // With a max of 40: value 35 gives level 1, 25 gives level 2, 15 gives level 3, and 5 or 0
        // gives level 4.
        if (step * 3 < value && value <= maxValue) {
            level = 1;
        } else if (step * 2 < value && value <= step * 3) {
            level = 2;
        } else if (step * 1 < value && value <= step * 2) {
            level = 3;
        } else if (step * 0 <= value && value <= step * 1) {
            level = 4;
        }
        return 1;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        this.value = this.maxValue;
        // Value is reset to the new max, so a bar set before this call shows full again.
        this.step = this.maxValue / 4;
        postInvalidate();
    }

    public void setProgress(int progress) {
        this.value = progress;
        postInvalidate();
    }
}
