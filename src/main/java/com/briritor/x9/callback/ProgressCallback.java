/*
 * Progress callback: a percentage when a function changes, and region progress given as a
 * completed count, current index, region and mode.
 */
package com.briritor.x9.callback;

import com.briritor.x9.model.ModeType;
import com.briritor.x9.model.Region;

/**
 * 进度相关回调
 */
public interface ProgressCallback {
    void onFunctionChanged(int percent);

    void onProgress(int completedRegion, int currentIndex, Region region, ModeType mode);
}
