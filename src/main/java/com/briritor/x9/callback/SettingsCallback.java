/*
 * Settings callback for device errors, the delete result, refreshing delete enablement and TF card
 * state changes.
 */
package com.briritor.x9.callback;

/**
 * 设置项回调
 */
public interface SettingsCallback {
    void onDeviceError(int first, int second);

    void onDeleteResult(boolean enabled);

    void updateDeleteEnabled();

    void onTfCardStateChanged(boolean state);
}
