/*
 * Turns an error bit field from the flight controller into a list of user-facing FlightError
 * entries. MessageDispatcher writes the field through setErrorFlags. Because errorFlags,
 * initWaitFlag and lastBitIndex are static, every FlightErrorManager instance reads the same
 * values. Each isXxx method tests one bit, and buildErrors checks bits 0 to 30 in ascending order,
 * some only in factory mode. The caller's status flag, a timer on DeviceState's mode and
 * KernelConfig's factory setting decide which errors are added and with which message. Messages
 * come from Android string resources, so buildErrors needs a Context.
 */
package com.briritor.x9.sdkkernel.error;

import android.content.Context;

import com.briritor.x9.R;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.command.X9Command;
import com.briritor.x9.sdkkernel.state.DeviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述     飞行错误管理
 */
public class FlightErrorManager {

    /**
     * Shared by every instance and overwritten wholesale by setErrorFlags; bits 0 to 31 each have
     * an isXxx getter.
     */
    public static long errorFlags = 0; // 错误标志位
    /**
     * Chooses between the two init-wait messages in buildErrors: 0 gives initWait_error and
     * anything else gives initWait_error2; reset() sets it back to 0.
     */
    public static long initWaitFlag = 0;
    /**
     * volatile is what lets the unlocked first null check in getInstance see a fully constructed
     * instance.
     */
    private static volatile FlightErrorManager instance;
    /**
     * Reused by every buildErrors call: it is cleared at the start and returned itself, so a list
     * obtained earlier changes on the next call.
     */
    private List<FlightError> errors;
    /**
     * Time in milliseconds when buildErrors first saw mode D or E; 0 means the timer is not
     * running.
     */
    private long startTime = 0;

    public FlightErrorManager() {
        errors = new ArrayList<>();
    }

    /**
     * Lazily creates one shared instance; the context is not passed on to it.
     */
    public static FlightErrorManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FlightErrorManager.class) {
                if (instance == null) {
                    instance = new FlightErrorManager();
                }
            }
        }
        return instance;
    }

    /**
     * Restarts the mode timer, so the next buildErrors call in mode D or E begins a fresh 2000 ms
     * wait.
     */
    public void resetTimer() {
        startTime = 0;
    }

    /**
     * Every isXxx getter goes through testBit, which also records the bit in lastBitIndex;
     * buildErrors reads that value right after each check to set the message id.
     */
    public boolean isAccError() {
        return testBit(errorFlags, 0) > 0;
    }

    public boolean isAccRootError() {
        return testBit(errorFlags, 1) > 0;
    }

    public boolean isGyroError() {
        return testBit(errorFlags, 2) > 0;
    }

    public boolean isGyroVarError() {
        return testBit(errorFlags, 3) > 0;
    }

    public boolean isReservedError() {
        return testBit(errorFlags, 4) > 0;
    }

    public boolean isBaroError() {
        return testBit(errorFlags, 5) > 0;
    }

    public boolean isCalibrationError() {
        return testBit(errorFlags, 6) > 0;
    }

    public boolean isSixCalibrationError() {
        return testBit(errorFlags, 7) > 0;
    }

    public boolean isAngleError() {
        return testBit(errorFlags, 8) > 0;
    }

    public boolean isBatteryLittleError() {
        return testBit(errorFlags, 9) > 0;
    }

    public boolean isBatteryWeakError() {
        return testBit(errorFlags, 10) > 0;
    }

    public boolean isFcAttitudeError() {
        return testBit(errorFlags, 11) > 0;
    }

    public boolean isFcAttitudeWarning() {
        return testBit(errorFlags, 12) > 0;
    }

    public boolean isMaxHeightError() {
        return testBit(errorFlags, 13) > 0;
    }

    /**
     * buildErrors picks the message text for this bit from initWaitFlag.
     */
    public boolean isInitWaitError() {
        return testBit(errorFlags, 14) > 0;
    }

    public boolean isUltrasonicError() {
        return testBit(errorFlags, 15) > 0;
    }

    public boolean isOpticalFlowError() {
        return testBit(errorFlags, 16) > 0;
    }

    public boolean isOpticalFlowWeekError() {
        return testBit(errorFlags, 17) > 0;
    }

    public boolean isImuTempHighError() {
        return testBit(errorFlags, 18) > 0;
    }

    public boolean isImuTempLowError() {
        return testBit(errorFlags, 19) > 0;
    }

    public boolean isBaroTempHighError() {
        return testBit(errorFlags, 20) > 0;
    }

    public boolean isBaroTempLowError() {
        return testBit(errorFlags, 21) > 0;
    }

    public boolean isUsbError() {
        return testBit(errorFlags, 22) > 0;
    }

    public boolean isCloseError() {
        return testBit(errorFlags, 23) > 0;
    }

    public boolean isBatteryTempHighError() {
        return testBit(errorFlags, 24) > 0;
    }

    public boolean isBatteryTempLowError() {
        return testBit(errorFlags, 25) > 0;
    }

    public boolean isPlaneTempHighIError() {
        return testBit(errorFlags, 26) > 0;
    }

    public boolean isPlaneTempLowError() {
        return testBit(errorFlags, 27) > 0;
    }

    public boolean isSdFullError() {
        return testBit(errorFlags, 28) > 0;
    }

    public boolean isSdWillFullError() {
        return testBit(errorFlags, 29) > 0;
    }

    public boolean isPlaneTempHighError() {
        return testBit(errorFlags, 30) > 0;
    }

    public boolean isSpareError() {
        return testBit(errorFlags, 31) > 0;
    }

    /**
     * Replaces all bits at once; any bit cleared in the new value drops its error on the next
     * buildErrors call.
     */
    public static void setErrorFlags(long flags) {
        errorFlags = flags;
    }

    /***
     * 构建错误
     *
     * @param context 上下文
     * @param status  状态
     * @return 错误列表
     */
    public List<FlightError> buildErrors(Context context, boolean status) {
        // Clearing first makes the result reflect only the current flags and state, not earlier
        // calls.
        errors.clear();
        if (DeviceState.getInstance().isModeDOrE()) {
            // Mode D or E must last more than 2000 ms before the -2 error appears. A first call at
            // 10000 ms starts the timer, a call at 11500 adds nothing, and a call at 12100 adds
            // the error because 2100 > 2000. Later calls in the same mode keep adding it.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - startTime > 2000) {
                FlightError errorE = new FlightError();
                errorE.setErrorMsg(context.getString(R.string.flymodlSwitch2Atti));
                errorE.setNeedVoice(true);
                errorE.setMsgId(-2);
                errors.add(errorE);
            }
        } else {
            // Leaving the mode stops the timer, so a later return waits the full 2000 ms again.
            startTime = 0;
        }
        //禁飞区错误
        if (DeviceState.getInstance().getSubState() == 1) {
            FlightError noFlyError = new FlightError();
            noFlyError.setErrorMsg(context.getString(R.string.x9_error_in_noflyzone));
            noFlyError.setNeedVoice(true);
            noFlyError.setNormal(false);
            noFlyError.setMsgId(-3);
            errors.add(noFlyError);
        }
        // status picks which of two messages is shown; only when status is true is flying
        // disallowed and the error marked abnormal.
        if (isAccError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.accStop_error));
                error.setAllowFly(false);
                error.setNormal(false);
            } else {
                error.setErrorMsg(context.getString(R.string.acc_error_inSkey));
            }
            error.setNeedVoice(true);
            // lastBitIndex is 0 here because isAccError made the last testBit call; any new bit
            // check placed between the test and setMsgId would change the id.
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }
        // Factory-only errors are skipped entirely when KernelConfig.isFactory() is false, even if
        // the bit is set.
        if (KernelConfig.isFactory()) {
            if (isAccRootError()) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.acc_root));
                error.setAllowFly(true);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }
        if (isGyroError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.gyro_StopError));
                error.setNormal(false);
                error.setAllowFly(false);
            } else {
                error.setErrorMsg(context.getString(R.string.gyro_strop_inSky));
            }
            error.setNeedVoice(true);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }
        // Added only when status is true; when status is false this bit is ignored.
        if (isGyroVarError()) {
            if (status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.gyroVar_error));
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }
        // Bit 4 is tested but adds nothing.
        if (isReservedError()) {
            // 保留
        }
        if (isBaroError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.baroStop_error));
                error.setNormal(false);
                error.setAllowFly(false);
            } else {
                error.setErrorMsg(context.getString(R.string.baroStop_error_inSky));
            }
            error.setNeedVoice(true);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }
        if (KernelConfig.isFactory()) {
            if (isCalibrationError()) {
                FlightError error = new FlightError();
                if (status) {
                    error.setErrorMsg(context.getString(R.string.calibration_error));
                } else {
                    error.setErrorMsg(context.getString(R.string.calibration_error_inSky));
                }
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (KernelConfig.isFactory()) {
            if (isSixCalibrationError()) {
                FlightError error = new FlightError();
                if (status) {
                    error.setErrorMsg(context.getString(R.string.six_calibration_error));
                } else {
                    error.setErrorMsg(context.getString(R.string.six_calibration_error_inSky));
                }
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isAngleError()) {
            if (status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.angle_error));
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isBatteryLittleError()) {
            FlightError error = new FlightError();
            // The condition is the reverse of the other checks, so status false selects the inSky
            // message.
            if (!status) {
                error.setErrorMsg(context.getString(R.string.battery_litter_error_inSky));
            } else {
                error.setErrorMsg(context.getString(R.string.battery_litter_error));
            }
            error.setNeedVoice(true);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }

        // Both branches disallow flight; only the message depends on status.
        if (isBatteryWeakError()) {
            FlightError error = new FlightError();
            if (!status) {
                error.setErrorMsg(context.getString(R.string.battery_weak_error_inSky));
                error.setAllowFly(false);
            } else {
                error.setErrorMsg(context.getString(R.string.battery_weak_error));
                error.setAllowFly(false);
            }
            error.setNormal(false);
            error.setNeedVoice(true);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }

        // Bits 11 and 12 both show the fc_attitude message, only when status is false, with ids 11
        // and 12.
        if (isFcAttitudeError()) {
            if (!status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.fc_attitude));
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isFcAttitudeWarning()) {
            if (!status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.fc_attitude));
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isMaxHeightError()) {
            if (!status) {
                FlightError error = new FlightError();
                // frameLength divided by 10 selects the message: 240 gives 24.0, which is below
                // 25, so max_hight is used; 250 gives 25.0, so max_hight1 is used.
                if ((X9Command.frameLength / 10f) < 25) {
                    error.setErrorMsg(context.getString(R.string.max_hight));
                } else {
                    error.setErrorMsg(context.getString(R.string.max_hight1));
                }
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isInitWaitError()) {
            if (status) {
                FlightError error = new FlightError();
                if (initWaitFlag == 0) {
                    error.setErrorMsg(context.getString(R.string.initWait_error));
                } else {
                    error.setErrorMsg(context.getString(R.string.initWait_error2));
                }
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (KernelConfig.isFactory()){
            if (isUltrasonicError()) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.ultrasonicError));
                error.setMsgId(lastBitIndex);
                error.setAllowFly(true);
                errors.add(error);
            }
        }

        if (isOpticalFlowError()) {
            if (!status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.opticalFlowError));
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }
        if (isOpticalFlowWeekError()) {
            if (!status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.opticalFlowWeek));
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }
        if (isImuTempHighError()) {
            if (!status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.imu_temp_hight));
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isImuTempLowError()) {
            if (status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.imu_temp_low));
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (KernelConfig.isFactory()) {
            if (isBaroTempHighError()) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.barometerTemptHight));
                error.setAllowFly(true);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }
        if (isBaroTempLowError()) {
            if (status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.barometerTemptHight_low));
                error.setMsgId(lastBitIndex);
                error.setAllowFly(false);
                errors.add(error);
            }
        }

        // The error is added only when status is true, and its id is 22 from the preceding test.
        if (isUsbError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.usb_error));
                error.setAllowFly(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        // Bits 23, 28 and 29 are added whatever status is.
        if (isCloseError()) {
            FlightError error = new FlightError();
            error.setErrorMsg(context.getString(R.string.close_error));
            error.setAllowFly(true);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }
        // With status false the error is marked abnormal and voiced instead of explicitly allowing
        // flight.
        if (isBatteryTempHighError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.battery_temp_hight));
                error.setAllowFly(true);
            } else {
                error.setErrorMsg(context.getString(R.string.battery_temp_hight_inSky));
                error.setNormal(false);
                error.setNeedVoice(true);
            }
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }
        if (isBatteryTempLowError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.battery_temp_low));
                error.setAllowFly(false);
                error.setNormal(true);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        // The error is marked abnormal in both cases, with voice only when status is false; the
        // last check below follows the same pattern but also disallows flight when status is true.
        if (isPlaneTempHighIError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.planeTemp_hight_I));
            } else {
                error.setErrorMsg(context.getString(R.string.planeTemp_hight_I_inSky));
                error.setNeedVoice(true);
            }
            error.setNormal(false);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }

        if (isPlaneTempLowError()) {
            if (status) {
                FlightError error = new FlightError();
                error.setErrorMsg(context.getString(R.string.planTemp_low));
                error.setAllowFly(false);
                error.setNormal(false);
                error.setMsgId(lastBitIndex);
                errors.add(error);
            }
        }

        if (isSdFullError()) {
            FlightError error = new FlightError();
            error.setErrorMsg(context.getString(R.string.sd_full));
            error.setMsgId(lastBitIndex);
            errors.add(error);

        }

        if (isSdWillFullError()) {
            FlightError error = new FlightError();
            error.setErrorMsg(context.getString(R.string.sd_will_full));
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }


        if (isPlaneTempHighError()) {
            FlightError error = new FlightError();
            if (status) {
                error.setErrorMsg(context.getString(R.string.planeTemp_hight));
                error.setAllowFly(false);
            } else {
                error.setErrorMsg(context.getString(R.string.planeTemp_hight_inSky));
                error.setNeedVoice(true);
            }
            error.setNormal(false);
            error.setMsgId(lastBitIndex);
            errors.add(error);
        }


        return errors;
    }

    /**
     * Written by every testBit call, including those from hasBatteryError and the getters, so it
     * holds whichever bit any caller tested last.
     */
    static int lastBitIndex = -1;

    // 位测试
    public static long testBit(long num, int bit) {
        lastBitIndex = bit;
        // For bits 0 to 30 this gives 0 or 1. With num 5 (binary 101) and bit 2, 4 & 5 = 4, and
        // shifting right by 2 gives 1; with bit 1, 2 & 5 = 0.
        long ts = ((1 << bit) & num) >> bit;
        return Math.abs(ts);
    }

    /**
     * Clears all flags, the init-wait selector and the mode timer; the errors list stays as it is
     * until the next buildErrors call clears it.
     */
    public void reset() {
        errorFlags = 0;
        initWaitFlag = 0;
        resetTimer();
    }

    /**
     * True when bit 9 or 10 is set; || skips the bit 10 test when bit 9 is set, so lastBitIndex
     * ends as 9 or 10.
     */
    public boolean hasBatteryError() {
        return isBatteryLittleError() || isBatteryWeakError();
    }
}
