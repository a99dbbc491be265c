/*
 * Measures tilt relative to a captured reference pose from the accelerometer and magnetometer, and
 * sends a channel pair on every sample. start registers both sensors and sets CONTROL; stop
 * unregisters them. onSensorChanged stores the latest reading and rebuilds the rotation matrix. In
 * mode 1, it computes the rotation relative to referenceMatrix, clamps the angles to ±45 degrees
 * and maps them to 512 ± 512; in any other mode it sends 512. setMode(1) captures the current
 * rotation as the reference, and setListener must be called before the first sample.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.briritor.x9.state.ControlState;

public class OrientationSensor  implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor accelSensor;
    private final Sensor magSensor;
    private X9Presenter listener;
    /**
     * Example: 512 / 45 is about 11.38, so 45 degrees reaches 0 or 1024.
     */
    private final float pwmPerDegree;
    private final int tiltLimitDeg;
    private final int maxAngle;
    private final short centerPwm;
    float[] rotationMatrix;
    /**
     * Snapshot of rotationMatrix taken in setMode(1); angles are measured from it.
     */
    float[] referenceMatrix;
    float[] orientation;
    float[] gravity;
    float[] geomagnetism;
    private ControlState state = ControlState.IDLE;
    private int mode;


    public OrientationSensor(Context ctx) {
        maxAngle = 90;
        centerPwm = 512;//中心值
        rotationMatrix = new float[9];
        referenceMatrix = new float[9];
        orientation = new float[3];
        gravity = new float[3];
        geomagnetism = new float[3];
        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);

        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//加速度
        magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//地磁场

        tiltLimitDeg = 45;
        pwmPerDegree = 512f/ tiltLimitDeg;
    }
    public void setListener(X9Presenter listener){
        this.listener = listener;
    }

    public boolean isIdle() {
        return state == ControlState.IDLE;
    }

    public void start() {
        sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_NORMAL);
        state = ControlState.CONTROL;
    }

    public void stop() {
        if (state != ControlState.IDLE) {
            sensorManager.unregisterListener(this, accelSensor);
            sensorManager.unregisterListener(this, magSensor);
            state = ControlState.IDLE;
        }
    }

    /**
     * Multiplies the transpose of the start matrix by the rotated matrix, which gives the rotation
     * between the two poses. It then reads roll from m[2][1] and m[2][2], and pitch as the arcsine
     * of -m[2][0], written as atan(el / sqrt(1 - el²)). Yaw comes from m[1][0] and m[0][0]. All
     * three are in radians.
     */
    void computeOrientation(float[] startMatrix, float[] rotatedMatrix, float[] outputOrientation) {
        float[][] invdm = new float[3][3];
        float[][] rm = new float[3][3];
        float[][] prod_matrix = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                invdm[j][i] = startMatrix[3 * i + j];
                rm[i][j] = rotatedMatrix[3 * i + j];
            }
        }// invdm: transpose (inverse) of the start matrix
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                prod_matrix[i][j] = 0.0f;
                for (int k = 0; k < 3; k++) {
                    prod_matrix[i][j] += invdm[i][k] * rm[k][j];
                }
            }
        }
        float[][] m = prod_matrix;
        // m:"the product of start and rotated matrices"; assuming start
        // orientation in sensor frame is "level"
        // 计算 x,y,z orientation 角度
        float roll = computeAngle(m[2][1], m[2][2]);
        float el = -m[2][0];
        // negative -- to make x_axis_angle positive for downward
        // "agreement in units" for pitch: radians
        float pitch;
        float ela = (float) Math.sqrt(1 - el * el);
        // When ela is zero, el is ±1. Pitch is then set to ±π/2 directly instead of dividing by
        // zero.
        if (Math.abs(ela) == 0) {
            if (el > 0) {
                pitch = 3.14159F / 2.0F;
            } else {
                pitch = -3.14159F / 2.0F;
            }
        } else {
            pitch = (float) Math.atan(el / ela);
        }
        float yaw = computeAngle(m[1][0], m[0][0]);
        outputOrientation[0] = roll;
        outputOrientation[1] = pitch;
        outputOrientation[2] = yaw;
    }

    /**
     * A quadrant-aware arctangent with π taken as 3.14159. Example: y 1 and x -1 gives atan(-1),
     * which is -0.785, plus π, which is 2.356. When x is 0, it returns ±π/2 by the sign of y, and
     * 0 for y counts as negative.
     */
    float computeAngle(float y, float x) {
        float out = 0.0f;
        if (x > 0) {
            out = (float) Math.atan(y / x);
        } else if (x < 0) {
            out = (float) Math.atan(y / x);
            if (y > 0) {
                out = 3.14159F + out;
            } else {
                out = -3.14159F + out;
            }
        } else {
            if (y > 0) {
                out = 3.14159F / 2.0F;
            } else {
                out = -3.14159F / 2.0F;
            }
        }
        return out;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //getOrientation()前一个参数：旋转矩阵 float[] R 该矩阵是乘以向量后，便能将机器坐标系中的向量转换到世界坐标系。世界坐标系中，x指向东，y指向北，z指向天(朝上)。
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetism = event.values;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;
        }
        // Both arrays start as zeros until their sensors report, and each reading from either
        // sensor rebuilds the matrix from the latest pair.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetism);
        short xChannel, yChannel;
        if ( mode == 1) {
            computeOrientation(referenceMatrix, rotationMatrix, orientation);
            // Output slot 0 drives the x channel, and slot 1, negated, drives the y channel; yaw
            // is computed but only logged.
            int pitch = (int)Math.toDegrees(orientation[0]);
            int roll  = -(int)Math.toDegrees(orientation[1]);
            int yaw = (int)Math.toDegrees(orientation[2]);

            if (Math.abs(pitch) >= tiltLimitDeg) {
                pitch =  pitch > 0 ? tiltLimitDeg : -tiltLimitDeg;
            }
            if (Math.abs(roll) >= tiltLimitDeg) {
                roll = roll > 0 ? tiltLimitDeg : (roll < 0 ? -tiltLimitDeg : roll);
            }

            //range -45 - 45 node pose eval
            float xf = 512.0f + pitch*pwmPerDegree;
            xChannel =(short)xf;
            //上升下降
            float yf = 512.0f + roll*pwmPerDegree;
            yChannel =(short)yf;

            Log.i("istep","  "+xChannel+"  "+yChannel+" "+pitch+" "+roll);
        } else {
            xChannel = centerPwm;
            yChannel = centerPwm;
        }
        // This runs for every accelerometer or magnetometer event, so the controller gets a pair
        // at the rate of both sensors combined.
        listener.setChannelPairReversed(xChannel,yChannel);
    }
    public void setMode(int mode) {
        this.mode = mode;
        if(mode == 1){
            // Cloning fixes the current pose as zero tilt; later rotations do not change the
            // reference.
            referenceMatrix = rotationMatrix.clone();
        }
    }
}
