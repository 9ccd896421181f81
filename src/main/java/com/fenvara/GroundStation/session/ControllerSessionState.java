package com.fenvara.GroundStation.session;

/**
 * All flags start false except altitudeHold, which starts true. batteryPercent stays -1 until a
 * reading exists, so check batteryPercentAvailable before using it.
 */
public class ControllerSessionState {
    /**
     * If the thrust mode warning has been acknowledged
     */
    public boolean thrustModeAcknowledged = false;
    /**
     * Is altitude mode available?
     */
    public boolean altitudeModeAvailable = false;
    /**
     * If altitude hold is currently active
     */
    public boolean altitudeHold = true;

    public boolean c1ButtonPressed = false;
    public boolean videoFeedSwitchButtonPressed = false;

    /**
     * If the battery percent warning has been acknowledged
     */
    public boolean batteryPercentAcknowledged = false;
    /**
     * Is the remote controller battery percent known?
     */
    public boolean batteryPercentAvailable = false;
    /**
     * Remote controller battery percent
     */
    public int batteryPercent = -1;
    /**
     * If the remote controller battery is low
     */
    public boolean batteryLowWarning = false;
}
