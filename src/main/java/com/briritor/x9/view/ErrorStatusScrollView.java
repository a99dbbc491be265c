/*
 * A HorizontalScrollView whose scrollTo only passes the call to the superclass, so it scrolls
 * exactly like its parent class.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 错误信息状态 滚动控件
 */

public class ErrorStatusScrollView extends HorizontalScrollView {
    public ErrorStatusScrollView(Context context) {
        super(context);

    }

    public ErrorStatusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
