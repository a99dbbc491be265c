package com.briritor.kernel;

/**
 * Flags shared across screens, and preference keys.
 */
public class KernelConstants {
    /** Set once the x9 beginner guide was skipped or completed. */
    public static final String BEGINNER_GUIDE_DONE = "beginner_guide_done";
}
