/*
 * Two-method callback: a tick notification and a view handed over for marquee handling.
 */
package com.briritor.x9.callback;

import android.view.View;

public interface ViewCallback {
    void onTick();

    /**
     * View 创建完成回调
     */
    void applyMarquee(View view);
}
