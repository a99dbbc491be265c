/*
 * A VideoView that fills the space its parent gives it instead of keeping the video's aspect
 * ratio. The listener and key methods only pass through to VideoView.
 */
package com.briritor.gh2.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class CustomVideoPlayView extends VideoView {
    public CustomVideoPlayView(Context context) {
        super(context);
    }

    public CustomVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with a minimum of 0 returns the spec size for EXACTLY and AT_MOST, and 0
        // when the spec is UNSPECIFIED. The video's own size never affects the measurement.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
