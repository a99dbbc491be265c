/*
 * Four control phases: idle, calibration, control confirmation and control.
 */
package com.briritor.x9.state;

/**
 * 控制状态枚举
 */
public enum ControlState {
    IDLE, CALIBRATION, CONTROL_CONFIRM, CONTROL
}
