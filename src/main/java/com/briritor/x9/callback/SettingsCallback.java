package com.briritor.x9.callback;

/**
 * 设置项回调
 */
public interface SettingsCallback {
    /**
     * Implementers must provide all four methods, even ones they ignore.
     */
    void onValueChanged(int first, int second);

    void onSwitchChanged(boolean enabled);

    void onStop();

    void onStateChanged(boolean state);
}
