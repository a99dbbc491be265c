/*
 * Value callback with ten notifications: two remote values, the signal level, a FlightError list
 * with a long flags word, an SDK info string, flip and fly-mode changes, battery percent, headless
 * state, takeoff enablement and a refresh signal.
 */
package com.briritor.x9.callback;

import com.briritor.x9.presenter.SignalStatusPresenter;
import com.briritor.x9.sdkkernel.error.FlightError;

import java.util.List;

/**
 * 值相关回调
 */
public interface ListCallback {
    void onRemoteValues(int first, int second);

    void onSignalLevel(SignalStatusPresenter.SignalLevel status);

    void onWarningList(List<FlightError> errors, long flags);

    void onSdkInfo(String error);

    void onFlipStateChanged(boolean success);

    void onFlyModeChanged(int level);

    void setBatteryPercent(int value);

    void onHeadlessChanged(boolean state);

    void setTakeoffEnabled(boolean flag);

    void onRefresh();
}
