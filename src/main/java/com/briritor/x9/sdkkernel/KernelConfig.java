package com.briritor.x9.sdkkernel;

/**
 * Configuration options of the SDK kernel.
 */
public class KernelConfig {
    /*
	 * Current work mode.
	 */
    static WorkMode workMode = WorkMode.Online;
    public static int defaultLevel = 3;
    public static int defaultStep = 1;
    /**
     * This has no range check and is 0 until set. It is a plain static field, so writes from
     * another thread have no visibility guarantee.
     */
    public static int currentMode;

    /**
     * Whether the current work mode is Factory.
     *
     * @return true in factory mode
     */
    public static boolean isFactory() {
        return workMode.equals(WorkMode.Factory);
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(int currentMode) {
        KernelConfig.currentMode = currentMode;
    }

    /**
     * Work modes of the SDK.
     */
    public enum WorkMode {
        Online,
        Factory
    }

}
