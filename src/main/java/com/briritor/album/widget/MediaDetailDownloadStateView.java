package com.briritor.album.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download state badge of the detail screen.
 */
public class MediaDetailDownloadStateView extends DownloadStateView {

    public MediaDetailDownloadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
