/*
 * Stores raw integer yaw, pitch and roll readings along with mode, status flags, a count and a
 * preview bitmap. Each angle setter also derives a degree value, so the float fields always follow
 * the last raw value passed in.
 */
package com.briritor.gh2.presenter;

import android.graphics.Bitmap;

public class AttitudeState {
    private int yaw;
    private int pitch;
    private int roll;
    private byte mode = 0;
    private boolean enabled = false;
    /**
     * Degree values are written only by the matching int setters and stay 0.0 until the first
     * call.
     */
    private float yawDegrees;
    private float pitchDegrees;
    private float rollDegrees;
    private boolean locked = false;
    private boolean connected = false;
    private boolean calibrated = false;
    private int count = 0;
    private Bitmap preview;

    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public int getYaw() {
        return yaw;
    }

    public void setYaw(int yaw) {
        this.yaw = yaw;
        // Scales the raw value so that 32768 maps to 180 degrees: raw 16384 gives 90.0 and raw
        // -8192 gives -45.0.
        yawDegrees = (float)yaw * 180.0f / 32768.0f;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
        pitchDegrees = (float)pitch * 180.0f / 32768.0f;
    }

    public int getRoll() {
        return roll;
    }

    public void setRoll(int roll) {
        this.roll = roll;
        rollDegrees = (float)roll * 180.0f / 32768.0f;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getYawDegrees() {
        return yawDegrees;
    }

    public float getPitchDegrees() {
        return pitchDegrees;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isSelected() {
        // Returns the field named calibrated, which setSelected writes.
        return calibrated;
    }

    public void setSelected(boolean calibrated) {
        this.calibrated = calibrated;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
