/*
 * Draws a filled circle in the middle of the view, coloured by one of three download states.
 * setDownloadState stores the state and invalidates the view, so the next onDraw picks the colour
 * from it.
 */
package com.briritor.album.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round badge on a camera thumbnail whose colour tells the download state.
 */
public class DownloadStateView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DownloadState state = DownloadState.DOWNLOADING;

    public enum DownloadState {
        DOWNLOADING, PAUSE, DOWNLOAD_FAIL
    }

    public DownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDownloadState(DownloadState state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // DOWNLOADING and PAUSE each have their own colour. Every other value, DOWNLOAD_FAIL or a
        // null state, falls through to the last colour.
        paint.setColor(state == DownloadState.DOWNLOADING ? 0xFFFF581E : state == DownloadState.PAUSE ? 0xFF9E9E9E : 0xFFE53935);
        // The radius is half the smaller side, so the circle fits inside the view. A 40×30 view
        // gets radius 15, touching top and bottom only.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
