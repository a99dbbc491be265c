package com.briritor.gh2.ui;

/**
 * Shows the joystick speeds the gimbal reports.
 */
public interface RockerView {
    void showRocker(byte horizontal, byte vertical);
}
