package com.briritor.gh2.presenter;

import com.briritor.gh2.ui.DelayVideoCallback;

/**
 * Callbacks for AttitudeState updates, mode changes, lock and enabled state, disconnection and
 * refresh, plus setDelayView for passing in a DelayVideoCallback view.
 */
public interface GimbalListener {
    void onAttitudeChanged(AttitudeState attitude,int gh2DicSwitch);
    void onModeChanged(byte cameraMode,int gh2DicSwitch);
    void setDelayView(DelayVideoCallback view);
    void onDisconnect();
    void setEnabled(boolean enabled);
    void onLockChanged(boolean locked);
    void onRefresh();
}
