package com.briritor.x9.sdkkernel.config;

/**
 * Flight modes of the telemetry's mode byte (FlightInfo), and the last one the main screen was
 * told of.
 */
public class FlightMode {
    public static final int GROUND = 0;
    public static final int VPU_FIRST = 1;
    public static final int VPU_SECOND = 2;
    public static final int VPU_THIRD = 3;
    public static final int VPU_FOURTH = 4;
    public static final int ATTI_FIRST = 5;
    public static final int ATTI_SECOND = 6;

    public static int currentMode = GROUND;
}
