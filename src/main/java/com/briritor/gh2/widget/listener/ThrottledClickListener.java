package com.briritor.gh2.widget.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes on a click only when the given interval has gone by since the last
 * one it passed on.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private final long interval;
    private long lastClick = -1;

    public ThrottledClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick < 0 || now - lastClick >= interval) {
            lastClick = now;
            onThrottledClick(v);
        }
    }

    protected abstract void onThrottledClick(View v);
}
