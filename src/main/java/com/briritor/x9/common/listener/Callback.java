package com.briritor.x9.common.listener;

/**
 * Calibration steps: the step now shown, then the end result with its message.
 */
public interface Callback {
    void onSelected(int index);

    void onResult(boolean result, String message);
}
