package com.briritor.x9.sdkkernel.config;

/**
 * Drone state shared by the screens: what the last telemetry and replies reported, and the values
 * it is compared with. Modes are FlightMode's; getState is on the ground (groundState) or not,
 * read from the telemetry's mode.
 */
public class ControlState {
    public static final int MODE_A = FlightMode.GROUND;
    /** A takeoff is done once the mode is none of A, B, C (isNotBasicMode), so hover is not B. */
    public static final int MODE_B = FlightMode.VPU_THIRD;
    public static final int MODE_C = FlightMode.VPU_SECOND;
    public static final int MODE_D = FlightMode.ATTI_FIRST;
    public static final int MODE_E = FlightMode.ATTI_SECOND;
    public static final int groundMode = FlightMode.GROUND;
    public static final int defaultMode = FlightMode.GROUND;
    public static final int hoverMode = FlightMode.VPU_FIRST;
    public static final int groundState = FlightMode.GROUND;

    /** Control readiness of the drone; nothing in the link reports another value yet. */
    public static final int STATE_READY = 0;
    public static final int READY = STATE_READY;
    public static final int initialState = STATE_READY;
    public static final int normalState = STATE_READY;
    public static int currentState = STATE_READY;
    public static final int idleMode = 0;
    public static int activeMode = idleMode;
    public static final int tfCardReady = 0;
    public static int tfCardState = tfCardReady;
    /** Progress 0..100 of a running compass calibration, -1 when none runs. */
    public static int calibrationProgress = -1;

    /** Telemetry: mode byte, 1 while a flip or move runs, humidity, temperature. */
    public static int currentMode;
    public static int actionRunning;
    public static int humidityValue;
    public static int temperatureValue;
    /** Result of the last value command (FcFlagMsg); -1 while one is sent. */
    public static int mcuStatus;
    public static int valueState;

    public static int getState() {
        return currentMode;
    }
}
