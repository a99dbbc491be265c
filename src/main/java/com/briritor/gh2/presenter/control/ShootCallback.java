package com.briritor.gh2.presenter.control;

import com.briritor.gh2.presenter.AttitudeState;

import java.util.ArrayList;

/**
 * Receives shooting state from a presenter. isReady is asked before recording starts and before a
 * status poll is sent.
 */
public interface ShootCallback {

    void onStatus(int yaw, int pitch, int roll);

    void onTime(int itemIndex, long timeLimit);

    void onRecordStart(long timeLimit, double speed, boolean clockwise);

    void onItems(ArrayList<AttitudeState> items);

    void onProgress(boolean reset, int position, float factor);

    void onFlagF(boolean present);

    void onFlagG(boolean present);

    void onFlagH(boolean present);

    void onStart();

    void onRecording();

    void onPause();

    boolean isReady();

    void onStop();

    void onFinish();
}
