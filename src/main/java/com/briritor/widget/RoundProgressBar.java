package com.briritor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress ring with its percent always shown.
 */
public class RoundProgressBar extends DownRoundProgress {

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        enbaleDrawDigital(true);
    }
}
