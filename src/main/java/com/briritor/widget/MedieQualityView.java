package com.briritor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the live video's quality (picture height and frames per second). It hides itself when
 * no report came for 3 seconds.
 */
public class MedieQualityView extends TextView {
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public MedieQualityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaQuality(int size, int fps) {
        setText(size + "P " + fps + "fps");
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, 3000);
    }

    public void removeMessage() {
        removeCallbacks(hide);
    }
}
