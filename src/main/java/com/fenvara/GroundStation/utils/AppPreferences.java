package com.fenvara.GroundStation.utils;

/**
 * Centralized location for the preference values used by the app.
 */
public class AppPreferences {

    // Make constructor private to avoid this class being instantiated
    private AppPreferences() { }

    /**
     * Unit system codes: each MAX constant is one past the last code, so valid codes run from 0 to
     * MAX - 1.
     */
    public static final int UNIT_SYSTEM_METRIC = 0;
    public static final int UNIT_SYSTEM_IMPERIAL = 1;
    public static final int UNIT_SYSTEM_MAX = 2;

    public enum RadUnit {
        REM, SV
    }

    public static final int IR_TARGET_HIDE = 0;
    public static final int IR_TARGET_BRACKETS = 1;
    public static final int IR_TARGET_FRAME = 2;
    public static final int IR_TARGET_MAX = 3;

}
