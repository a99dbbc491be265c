/*
 * Turns phone tilt into a pair of channel values once the user has held the phone level. After
 * bind and setListener, startCalibration registers the orientation and accelerometer sensors. Each
 * orientation sample then goes through processSample, which acts on state. In CALIBRATION, holding
 * within 3 degrees runs a 3-second animator and any tilt resets it. Reaching 100 marks the phone
 * calibrated and moves to CONTROL_CONFIRM, and tilting again returns to CALIBRATION. In CONTROL,
 * clamped angles map around 512 and go to the controller. bind must come before registerSensors or
 * resetProgress, because both use its view and text.
 */
package com.briritor.x9.presenter;

import com.briritor.kernel.base.BasePresenter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.callback.CaliCallback;
import com.briritor.x9.model.ModeType;
import com.briritor.x9.state.ControlState;

public class GravityCalibrator extends BasePresenter implements SensorEventListener {
    private final Context context;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private Sensor accelSensor;
    private X9Presenter controller;
    /**
     * The latest accelerometer values, read only in the CONTROL state.
     */
    private float[] lastAccel;
    private final int centerValue;
    private int mode;
    private boolean calibrating;
    private int tiltLimit;
    /**
     * 512 divided by tiltLimit, so ±45 degrees spans 0 to 1024 around the centre of 512.
     */
    private float pixelsPerUnit;
    /**
     * View units per degree of tilt, set in bind.
     */
    private float scale;
    private boolean calibrated;
    private CaliCallback calibrationView;
    private TextView statusText;
    private ControlState state = ControlState.IDLE;
    private ValueAnimator animator;
    private CalibrationListener listener;

    public ControlState getState() {
        return state;
    }

    public void enterControlMode() {
        state = ControlState.CONTROL;
    }

    /**
     * unregisterSensors checks state, so it must run before state becomes IDLE, or the listener
     * would stay registered. setListener must have supplied the controller.
     */
    public void stopCalibration() {
        unregisterSensors();
        state = ControlState.IDLE;
        controller.setControlMode(ModeType.ENTITY);
        calibrating = calibrated = false;
        resetProgress();
    }

    public interface CalibrationListener {
        void onCalibrationDone();
    }


    public GravityCalibrator(Context context, CalibrationListener listener) {
        centerValue  = 90;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.listener = listener;
        // The listener reads context, statusText and calibrationView only when it fires, so those
        // can be assigned after this call.
        setupAnimator();
        this.context = context;
    }

    public void setupAnimator() {
        animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                // The animated value reaches 100 only at the end of the run. At that point
                // calibration is marked done and confirmation is awaited.
                if (value == 100) {
                    calibrated = true;
                    state = ControlState.CONTROL_CONFIRM;
                    statusText.setText(context.getString(R.string.drone_gravity_tip2));
                }else{
                    statusText.setText(context.getString(R.string.drone_gravitying));
                }
                calibrationView.setAlreadyCali(true);
                calibrationView.setCurrentProgress(value);
            }
        });
        // The phone must stay level for about 3000 ms for calibration to complete.
        animator.setDuration(3000);
    }

    public void startAnimator() {
        // Starting only when the animator is idle keeps repeated stable samples from restarting
        // the 3-second count.
        if (animator == null || !animator.isRunning()) {
            animator.start();
        }
    }

    public void resetProgress() {
        if (animator != null) {
            animator.cancel();
        }
        calibrationView.setCurrentProgress(0);
        calibrationView.setAlreadyCali(false);
        calibrated = false;
        statusText.setText(context.getString(R.string.drone_gravity_tip));
    }


    public void bind(CaliCallback view, TextView txt) {
        calibrationView  = view;
        statusText = txt;
        // Example: a centre index of 300 and a max distance of 120 give 180 / 90, which is 2 view
        // units per degree.
        scale = (float) (calibrationView.getCenterIndex() - calibrationView.getMaxDistance()) / 90;
        tiltLimit = 45;
        // 512 / 45 is about 11.38 per degree.
        pixelsPerUnit = 512f / tiltLimit;
    }

    public void setListener(X9Presenter controller) {
        this.controller = controller;
    }

    public void registerSensors() {
        statusText.setText(context.getString(R.string.drone_gravity_tip));
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterSensors() {
        // In IDLE, no listener is assumed to be registered, so nothing is unregistered.
        if (state != ControlState.IDLE) {
            sensorManager.unregisterListener(this);
        }
    }

    public void startCalibration(boolean doGravity) {
        state = ControlState.CALIBRATION;
        // If doGravity is false, CALIBRATION samples neither update the view nor drive the
        // animator.
        calibrating = doGravity;
        registerSensors();
    }

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                float[] motion = event.values;
                // The value at index 1 is negated to give pitch, and the value at index 2 gives
                // roll; both are truncated to whole degrees.
                final int pitch = -(int)motion[1];
                final int roll = (int)motion[2];
                processSample(pitch * scale, roll * scale, pitch, roll);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // The event's array is kept as it arrives, without a copy.
                lastAccel = event.values;
                break;
            default:
                break;
        }
    }

    public void processSample(float pitch, float roll, int rawPitch, int rawRoll) {
        switch (state) {
            case CALIBRATION:
                if (calibrating) {
                    calibrationView.setSensorValues(pitch, roll, rawPitch, rawRoll);
                    if (isStable(rawPitch, rawRoll)) {//角度不超过3度,调平成功
                        startAnimator();
                    } else {
                        resetProgress();
                    }
                }
                break;
            case CONTROL_CONFIRM:
                if (!isStable(rawPitch, rawRoll)) {//角度如果大于3度,则改变状态，重新调平飞机
                    state = ControlState.CALIBRATION;
                }
                break;
            case CONTROL:
                if (calibrating) {
                    calibrationView.setSensorValues(pitch, roll, rawPitch, rawRoll);
                }
                // Both axes are clamped to ±tiltLimit before mapping.
                if (Math.abs(rawPitch) > tiltLimit) {
                    rawPitch = pitch > 0 ? tiltLimit : -tiltLimit;
                }
                if (Math.abs(rawRoll) > tiltLimit) {
                    rawRoll = rawRoll > 0 ? tiltLimit : -tiltLimit;
                }

                if (lastAccel != null) {
                    //z 轴加速度为负时，改用 y 轴加速度作为俯仰输入
                    if (!(lastAccel[2] >= 0.0F)) {
                        float accelY = lastAccel[1];
                        // The int cast applies before ×10. accelY 3.7 gives 30, and the ±4.5 cap
                        // gives ±40, both within tiltLimit.
                        rawPitch = (int) (Math.abs(accelY) > 4.5 ? Math.signum(accelY) * 4.5F : accelY) * 10;
                    }
                //行车方向pwm  x轴
                short xChannel = (short) (512 + rawPitch * pixelsPerUnit);
                //俯仰pwm  Y轴
                short yChannel = (short) (512 + rawRoll * pixelsPerUnit);
                // Any mode other than 1 sends the centre value on both channels.
                if(this.mode  != 1){
                    xChannel = 512;
                    yChannel = 512;
                }
                    // Values are sent on every orientation sample while in CONTROL.
                    controller.setChannelPairReversed(xChannel, yChannel);
                }
            default:
                break;
        }
    }

    public boolean isStable(int pitch, int roll) {//角度不超过3度视为平稳
        return Math.abs(pitch) <= 3 && Math.abs(roll) <= 3;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * True from the end of the animator run until resetProgress or stopCalibration clears it.
     */
    public boolean isCalibrated() {
        return calibrated;
    }
}
