package com.fenvara.GroundStation.session;

/**
 * Each acknowledgement flag starts false, so a new instance has no warning acknowledged.
 */
public class MissionState {
    /**
     * Whether the device temperature warning has been acknowledged
     */
    public boolean deviceTemperatureWarningAcknowledged = false;
    /**
     * Whether the internal storage warning has been acknowledged
     */
    public boolean internalStorageWarningAcknowledged = false;
    /**
     * Whether the robot camera storage warning has been acknowledged
     */
    public boolean robotCameraStorageWarningAcknowledged = false;
}
