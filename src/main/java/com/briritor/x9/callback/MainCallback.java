/*
 * Main-screen callback carrying the recording time, three camera status values, send timeouts with
 * their bus event, play stage changes and a preview result flag.
 */
package com.briritor.x9.callback;

import com.briritor.kernel.connect.BusEvent;
import com.briritor.x9.ui.activity.X9MainActivity;

/**
 * 主界面回调
 */
public interface MainCallback {
    void onRecordingTime(int code);

    void onCameraStatus(int first, int second, int third);

    void onSendTimeOut(int first, int second, BusEvent event);

    void onPlayStageChanged(X9MainActivity.PlayStage state);

    void onPreviewResult(boolean flag);
}
