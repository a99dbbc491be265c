/*
 * Posts a "grid_line_refresh" event on the default EventBus whenever the window's visible display
 * frame changes size, checked on each global layout pass of the watched view.
 */
package com.briritor.gh2.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.briritor.gh2.event.KeyValuePair;
import org.greenrobot.eventbus.EventBus;

/**
 * 全局控件布局监听器，监听控件的宽高变化
 */
public class LayoutChangeWatcher {

    public static void attach(View view) {
        // The watcher is referenced only by the listener it registers, which keeps it alive with
        // the view's tree observer.
        new LayoutChangeWatcher(view);
    }

    private View view;
    private ViewGroup.LayoutParams layoutParams;
    private int lastHeight;
    private int lastWidth;

    private LayoutChangeWatcher(View view) {
        this.view = view;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged(getVisibleHeight(), getVisibleWidth());
            }
        });
        layoutParams = this.view.getLayoutParams();
    }

    private void onLayoutChanged(int currentHeight, int currentWidth) {
        // The last size starts at 0x0, so the first nonzero frame posts once. Later, an unchanged
        // 1080x1920 posts nothing, while a shrink to 1080x1200 posts and is remembered.
        if (currentHeight != lastHeight || currentWidth != lastWidth) {
            EventBus.getDefault().post(new KeyValuePair<>("grid_line_refresh",""));
            lastHeight = currentHeight;
            lastWidth = currentWidth;
        }
    }

    private int getVisibleHeight() {
        // Measures the window's visible area, not the view's own bounds.
        Rect rect = new Rect();
        //获取屏幕在窗口中的可见区域
        view.getWindowVisibleDisplayFrame(rect);
        //获取屏幕的高度
        return rect.bottom - rect.top;
    }

    private int getVisibleWidth() {
        Rect rect = new Rect();
        //获取屏幕在窗口中的可见区域
        view.getWindowVisibleDisplayFrame(rect);
        //获取屏幕的宽度
        return rect.right - rect.left;
    }

}
