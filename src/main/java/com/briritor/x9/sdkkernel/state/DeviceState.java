/*
 * Holds the device state, sub-state and mode for the whole process, reached through a lazily
 * created singleton; FlightInfo.unpack feeds it the state and mode. checkAll decides whether
 * flight is allowed, and the mode predicates compare the mode against ControlState constants.
 */
package com.briritor.x9.sdkkernel.state;

import android.content.Context;

import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.config.ControlState;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.sdkkernel.error.FlightErrorManager;

import java.util.List;

public class DeviceState {
    public static DeviceState instance;
    private int state;
    private int subState;
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public static DeviceState getInstance() {
        if (instance == null) {
            synchronized (DeviceState.class) {
                if (instance == null) {
                    instance = new DeviceState();
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean checkAll(Context mcontext) {
        boolean allowFlag = false;
        // From mode 1056 on, outside factory mode, flight is allowed only when the state is 1 and
        // the sub-state is 0. Otherwise the FlightErrorManager error list decides: a null or empty
        // list allows flight, null entries are skipped, and any error whose isAllowFly is false
        // blocks it.
        if (KernelConfig.getCurrentMode()>= 1056 && !KernelConfig.isFactory()) {
            allowFlag = state == 1 && subState == 0;
        } else {
            List<FlightError> flightErrors = FlightErrorManager.getInstance(mcontext).buildErrors(mcontext, mode == ControlState.MODE_A);
            if (flightErrors == null || flightErrors.size() == 0) {
                return true;
            }
            allowFlag = true;
            for (FlightError error : flightErrors) {
                if (error != null)
                    allowFlag &= error.isAllowFly();
            }
        }
        return allowFlag;
    }


    public boolean isModeDOrE() {
        return mode == ControlState.MODE_D || mode == ControlState.MODE_E;
    }

    public boolean isNotBasicMode() {
        return mode != ControlState.MODE_A && mode != ControlState.MODE_B && mode != ControlState.MODE_C;
    }

    public int getSubState() {
        return subState;
    }

    public void setSubState(int subState) {
        this.subState = subState;
    }
}
