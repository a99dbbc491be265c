/*
 * Calibration callback: the listener receives four sensor readings, a progress value and a
 * calibrated flag, and supplies two float values on request.
 */
package com.briritor.x9.callback;

/**
 * 校准相关回调
 */
public interface CaliCallback {
    void setSensorValues(float first, float second, float third, float fourth);

    float getCenterIndex();

    float getMaxDistance();

    void setAlreadyCali(boolean alreadyCali);

    void setCurrentProgress(int progress);
}
