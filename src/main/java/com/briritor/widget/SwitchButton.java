/*
 * A custom on/off switch view that keeps its state in toggleOn, redraws on every change, and draws
 * a pill-shaped track with a round white knob. Taps go through performClick, which flips the state
 * and notifies the listener.
 */
package com.briritor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a click flips it and tells the {@link OnSwitchListener}; setSwitchState sets
 * it from code without telling, unless asked to.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn;
    private OnSwitchListener listener;

    public interface OnSwitchListener {
        void onSwitchChanged(View view, boolean isOn);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A plain View only calls performClick from a touch when it is clickable, so without this
        // taps would never flip the switch.
        setClickable(true);
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    public boolean getToggleOn() {
        return toggleOn;
    }

    public void setSwitchState(boolean on) {
        setSwitchState(on, false);
    }

    public void setSwitchState(boolean on, boolean notify) {
        toggleOn = on;
        invalidate();
        if (notify && listener != null) {
            listener.onSwitchChanged(this, on);
        }
    }

    @Override
    public boolean performClick() {
        // Click listeners see the state before the click, as they send its inverse.
        boolean handled = super.performClick();
        setSwitchState(!toggleOn, true);
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // The default size is 48 by 26 dp, and resolveSize still honours exact or at-most specs;
        // at density 2 this asks for 96 by 52 px.
        setMeasuredDimension(resolveSize((int) (48 * d), widthMeasureSpec), resolveSize((int) (26 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        rect.set(0, 0, getWidth(), h);
        paint.setColor(toggleOn ? 0xFFFF581E : 0xFF9E9E9E);
        // A corner radius of half the height makes both ends of the track semicircles.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        // With h = 52 the knob has radius 23 and sits at x = 26 when off or width − 26 when on,
        // leaving a 3 px rim of track colour.
        canvas.drawCircle(toggleOn ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
    }
}
