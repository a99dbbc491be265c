package com.briritor.x9.presenter;

import android.content.Context;

import com.briritor.kernel.base.BasePresenter;
import com.briritor.kernel.protocol.message.SdkMessage;
import com.briritor.x9.callback.IntCallback;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;

/**
 * Tells the calibration ready screen, from each telemetry packet (FlightInfo, g4 c2), whether a
 * calibration can start: 0 ready (on the ground), 1 busy (not on the ground), 2 sensor error
 * (accelerometer or gyroscope fault). Only changes are reported.
 */
public class ReadyPresenter extends BasePresenter {
    private final Context context;
    private IntCallback callback;
    private int state = -1;

    public ReadyPresenter(Context context) {
        this.context = context;
    }

    public void registerListener(IntCallback callback) {
        this.callback = callback;
        init();
    }

    public void release() {
        destroy();
    }

    @Override
    public void onDataResult(int cmdSet, int cmdId, SdkMessage message) {
        if (cmdSet != X9Command.groupOneCmd4 || cmdId != 2) {
            return;
        }
        FlightErrorManager errors = FlightErrorManager.getInstance(context);
        int now = ControlState.getState() != ControlState.groundState ? 1
                : errors.isAccError() || errors.isGyroError() ? 2 : 0;
        if (now != state) {
            state = now;
            callback.onStateChanged(now);
        }
    }
}
