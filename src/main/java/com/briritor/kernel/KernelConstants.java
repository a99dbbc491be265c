package com.briritor.kernel;

/**
 * Flags shared across screens, and preference keys. A key read under several names has one value.
 */
public class KernelConstants {
    /** Set once the x9 beginner guide was skipped or completed. */
    public static final String BEGINNER_GUIDE_DONE = "beginner_guide_done";
    public static final String KEY_BEGINNER_GUIDE_DONE = BEGINNER_GUIDE_DONE;
    /** Set when the guide is opened from the settings, so it returns there instead of opening the main screen. */
    public static final String BEGINNER_GUIDE_FROM_MAIN = "beginner_guide_from_main";
    public static final String KEY_BACK_TO_MAIN = BEGINNER_GUIDE_FROM_MAIN;
    public static final String beginnerGuideKey = BEGINNER_GUIDE_FROM_MAIN;
    /** "true" when the rear camera records the high profile, which offers the extra resolution. */
    public static final String supportHighProfileKey = "support_high_profile";
    public static final String KEY_RESOLUTION_FLAG = supportHighProfileKey;
    public static final String resolutionZeroFlagKey = supportHighProfileKey;
    public static final String resolutionZeroEnabledKey = supportHighProfileKey;

    /** gh2 state shared between screens. */
    public static boolean inUpgradeFlow = false;
    public static boolean upgradeIdle = true;
    public static boolean deviceInfoReady = false;
    public static boolean trackingStopped = false;
    public static boolean skipReconnect = false;
    public static boolean skipVersionReport = false;

    /** Product options of this build. */
    private static final boolean FILTER_BY_NAME = false;
    private static final boolean FORCE_YUV_PREVIEW = false;
    private static final boolean HIDE_DYNAMIC_DELAY = false;
    private static final boolean MKEY_SUPPORTED = true;

    public static boolean filterByName() {
        return FILTER_BY_NAME;
    }

    public static boolean forceYuvPreview() {
        return FORCE_YUV_PREVIEW;
    }

    public static boolean hideDynamicDelay() {
        return HIDE_DYNAMIC_DELAY;
    }

    public static boolean isMKeySupported() {
        return MKEY_SUPPORTED;
    }
}
