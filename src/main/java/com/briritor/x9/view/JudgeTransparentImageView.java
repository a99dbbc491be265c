/*
 * An ImageView that leaves a touch-down unconsumed when it lands on a fully transparent pixel of
 * the view's own drawing cache, so the event can go on to views beneath it. Other touches get
 * normal ImageView handling. The two-argument constructor and every attach enable the cache, and
 * detach disables it.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 屏蔽透明区域响应的ImageView
 */
public class JudgeTransparentImageView extends AppCompatImageView {
    public JudgeTransparentImageView(Context context) {
        super(context);
    }

    public JudgeTransparentImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This constructor enables the drawing cache, and every attach to a window enables it
        // again. Until then getDrawingCache below may give null, which the null check tolerates.
        setDrawingCacheEnabled(true);
    }

    public JudgeTransparentImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Event coordinates are view-local and truncated to int, so they index the cache
            // bitmap, which holds the view's rendered pixels.
            int x = (int) event.getX();
            int y = (int) event.getY();

            Bitmap bitmap = getDrawingCache();

            if(bitmap!=null){//这里一定要做非空判断

                int pixel = bitmap.getPixel(x, y);
                // Returning false on ACTION_DOWN also means the rest of this gesture is not
                // delivered to this view.
                if (Color.alpha(pixel) == 0) {//不透明度为0
                    //透明色
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setDrawingCacheEnabled(false);
    }
}
