package com.briritor.x9.sdkkernel;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.model.Constants;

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
    /** Preference (store Constants.shareName) with the drone's address for UDP, TCP and video. */
    public static final String DEVICE_HOST_KEY = "x9DeviceHost";
    public static final String DEFAULT_DEVICE_HOST = "192.168.40.1";

    public static String getDeviceHost() {
        return PreferenceStore.getByName(Constants.shareName).getString(DEVICE_HOST_KEY, DEFAULT_DEVICE_HOST);
    }

    /** Whether the drone's system version, and so its mode, is known. */
    public static boolean isReady() {
        return currentMode != 0;
    }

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
