package com.briritor.gh2.presenter.control;

import com.briritor.gh2.presenter.AttitudeState;

import java.util.ArrayList;

/**
 * Receives motion time-lapse state from its presenter. canAddPoint is asked before recording starts
 * and before a status poll is sent.
 */
public interface ShootCallback {

    void onAddPointRequest(int yaw, int pitch, int roll);

    void onZoomChanged(int currentLevel, long timeInterval);

    void onStartDelayRecord(long timeLimit, double interval, boolean clockwise);

    void onPointsChanged(ArrayList<AttitudeState> items);

    void onDelayProgress(boolean reset, int position, float progress);

    void onClearPointsRequest(boolean present);

    void setDelayAudioOn(boolean present);

    void setAudioStopped(boolean present);

    void showDelayTimer();

    void showForbidLayout();

    void backToPointSetting();

    boolean canAddPoint();

    void requestStopRecord();

    void onHomePointTimeout();
}
