package com.briritor.x9.presenter;

import android.os.Handler;
import android.os.Looper;

import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.x9.common.listener.Callback;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.command.CommandFactory;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.config.UavStatus;

/**
 * Runs one calibration on the drone. Start and stop are g4 c12 {@code 04 0C 00 type} (type 3
 * level, 1 six directions, 0 stop). Once the drone has acknowledged the start, the stage in byte 5
 * of each heartbeat reply (UavStatus) is passed on: level progress 1..100, or six-direction step
 * 1..6 then 7 for all six; 0xFF is a failure. getState: 0 idle, 1 started, 2 running, 3 done.
 * The acknowledgement arrives off the main thread, so running is set through the main looper, after
 * the heartbeats read before it, which still carry the previous calibration's stage.
 */
public class CalibrationPresenter extends BasePresenter {
    private final Callback callback;
    private final int type;
    private int state;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CalibrationPresenter(Callback callback, int type) {
        this.callback = callback;
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void startCalibration() {
        state = 1;
        sendCommand(new CommandFactory(this).buildTypeFrame(type));
    }

    public void stopCalibration() {
        if (state == 1 || state == 2) {
            sendCommand(new CommandFactory().buildTypeFrame(0));
        }
        state = 0;
        ControlState.calibrationProgress = -1;
    }

    public void release() {
        destroy();
    }

    @Override
    public void onPersonalDataCallBack(int cmdSet, int cmdId, SdkMessage message) {
        if (cmdSet == X9Command.groupOneCmd4 && cmdId == 12) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == 1) {
                        state = 2;
                    }
                }
            });
        }
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, SdkMessage message) {
        if (state != 2 || cmdSet != X9Command.groupOneCmd1 || cmdId != 8) {
            return;
        }
        int stage = ((UavStatus) message).getPacketData()[5] & 0xFF;
        if (stage == 0xFF) {
            finish(false);
        } else if (stage > 0) {
            if (type == KernelConfig.defaultLevel) {
                ControlState.calibrationProgress = stage;
            }
            callback.onSelected(stage);
            if (stage >= (type == KernelConfig.defaultStep ? 7 : 100)) {
                finish(true);
            }
        }
    }

    private void finish(boolean success) {
        state = 3;
        ControlState.calibrationProgress = -1;
        callback.onResult(success, null);
    }
}
