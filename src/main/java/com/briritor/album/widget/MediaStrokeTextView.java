package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.briritor.widget.StrokeTextView;

/**
 * Outlined text over album thumbnails and live video (durations, record time).
 */
public class MediaStrokeTextView extends StrokeTextView {

    public MediaStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
