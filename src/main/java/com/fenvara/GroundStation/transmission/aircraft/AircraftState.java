/*
 * Plain mutable holder for aircraft state other than telemetry: protocol and robot identity from
 * the handshake, mode and restriction settings, and user acknowledgement flags for warnings. Its
 * only logic is toString. LocalAircraftStateManager fills it on the robot-ready connection state,
 * the base manager edits it in place afterwards, and every state listener receives the same
 * instance.
 */
package com.fenvara.GroundStation.transmission.aircraft;

/**
 * Combination of aircraft state flags coming from the aircraft.
 */
public class AircraftState {

    /**
     * Intended values for controlsMode; updateControlsMode stores whatever int it receives without
     * checking it against these.
     */
    public static final int CONTROLS_MODE_1 = 0;
    public static final int CONTROLS_MODE_2 = 1;

    /**
     * Names for the mode argument of updateSpeedControlMode, which is stored in speedChoice.
     */
    public static final int SPEED_CONTROL_MODE_NORMAL = 0;
    public static final int SPEED_CONTROL_MODE_TRAINING_1 = 1;
    public static final int SPEED_CONTROL_MODE_TRAINING_2 = 2;

    // ========== Connection status ==========
    public int protocolMajorVersion;
    /**
     * The three version parts, like the robot fields below, are copied from the handshake data on
     * each robot-ready event.
     */
    public int protocolMinorVersion;
    public int protocolRevVersion;

    public String robotID;
    public String robotFwVersion;
    public int robotFwUpgradeability;

    /**
     * On a robot-ready event both times are passed to RobotServiceUtils to set serviceDueWarning
     * and remainingTimeBeforeService.
     */
    public long robotTotalFlightTime;
    public long robotLastServiceTime;

    public boolean isMainController;

    /**
     * When this is true on a robot-ready event, manualRadioChannelWarning is raised.
     */
    public boolean isRadioChannelModeManualOnMaster;

    public int deviceTemperatureStatus;

    // ========== Generic handshake data ==========
    public boolean magnetometerStatusKnown;
    /**
     * updateMagnetometerStatus changes this value but not magnetometerStatusKnown; likewise the
     * controls and speed updates leave their Known flags unchanged.
     */
    public boolean magnetometerStatus;

    public boolean controlsModeKnown;
    public int controlsMode;

    public boolean speedControlModeKnown;
    public int speedChoice;
    public int speedProfile;

    public boolean flightTimeRestrictedStatusKnown;
    public boolean flightTimeRestricted;
    public int restrictedFlightTimeLeft;

    /**
     * Both are set only by the state manager: invalidateRestrictedStatus sets outdated,
     * updateRestrictedStatus clears both, and updateRestrictedStatusWithError clears outdated and
     * sets error.
     */
    public boolean restrictedStatusOutdated;
    public boolean restrictedStatusError;

    public boolean batteryResistanceKnown;
    public int batteryResistance;

    // ========== Runtime state ==========

    public boolean logSDCardAcknowledged = false;

    /**
     * Acknowledgement flags start false. updateUserRelatedAircraftState copies a fixed subset of
     * them from a caller's state, and a robot-ready event resets the unreliable battery, log SD
     * card, slow write speed and thermal camera flags.
     */
    public boolean payloadTempAcknowledged = false;
    public boolean camStoppedRecordingAcknowledged = false;
    public boolean lightingTempAcknowledged = false;

    /**
     * Neither of these two is among the flags that updateUserRelatedAircraftState copies.
     */
    public boolean batteryWarningAcknowledged = false;
    public boolean recordingWarningAcknowledged = false;

    public boolean motorHoursAcknowledged = false;
    public boolean batteryCyclesAcknowledged = false;

    public boolean radDataBadAcknowledge = false;
    /**
     * Lifetime dose and sensor type are copied from the handshake data on each robot-ready event.
     */
    public float radLifetimeDose;
    public int radSensorType;

    public boolean opticalFlowSensorBrokenAcknowledged = false;
    public boolean slowLogSDCardWriteSpeedAcknowledged = false;
    public boolean unreliableBatteryLevelAcknowledged = false;
    public boolean thermalCameraProblemAcknowledged = false;
    public boolean cameraProblemAcknowledged = false;
    public boolean outdatedAvionicsAcknowledged = false;
    /**
     * The two outdated-avionics flags and assistCtrlModeAcknowledged are not changed by
     * updateUserRelatedAircraftState.
     */
    public boolean outdatedAvionicsGoToManualAcknowledged = false;
    public boolean assistCtrlModeAcknowledged = false;

    /**
     * Starts at 0. A robot-ready event sets it to -1 when no service reminder is due, and
     * otherwise to the time computed by RobotServiceUtils.
     */
    public long remainingTimeBeforeService = 0;
    public boolean serviceDueWarning = false;
    /**
     * Cleared on every robot-ready event and copied from the caller's state by
     * updateUserRelatedAircraftState.
     */
    public boolean serviceDueWarningAcknowledged = false;

    public boolean manualRadioChannelWarning = false;
    public boolean manualRadioChannelWarningAcknowledged = false;

    public boolean cameraSDCardMissingAcknowledged = false;

    public boolean incompatibleCameraSDCardAcknowledged = false;

    public boolean generalWarningsAvailable = false;

    /**
     * Reset to 0f on every robot-ready event and otherwise set through
     * updateUserRelatedAircraftState.
     */
    public float localHeadingOffset = 0f;

    @Override
    public String toString() {
        // Builds a single-line dump of name=value pairs with string fields in single quotes,
        // listing the acknowledgement fields first and then the connection and handshake data.
        return "AircraftState{" +
                ", logSDCardAcknowledged=" + logSDCardAcknowledged +
                ", slowLogSDCardWriteSpeedAcknowledged=" + slowLogSDCardWriteSpeedAcknowledged +
                ", unreliableBatteryLevelAcknowledged=" + unreliableBatteryLevelAcknowledged +
                ", payloadTempAcknowledged=" + payloadTempAcknowledged +
                ", lightingTempAcknowledged=" + lightingTempAcknowledged +
                ", motorHoursAcknowledged=" + motorHoursAcknowledged +
                ", batteryCyclesAcknowledged=" + batteryCyclesAcknowledged +
                ", camStoppedRecordingAcknowledged=" + camStoppedRecordingAcknowledged +
                ", thermalCameraProblemAcknowledged=" + thermalCameraProblemAcknowledged +
                ", cameraProblemAcknowledged=" + cameraProblemAcknowledged +
                ", outdatedAvionicsAcknowledged=" + outdatedAvionicsAcknowledged +
                ", outdatedAvionicsGoToManualAcknowledged=" + outdatedAvionicsGoToManualAcknowledged +
                ", opticalFlowSensorBrokenAcknowledged=" + opticalFlowSensorBrokenAcknowledged +
                ", remainingTimeBeforeService=" + remainingTimeBeforeService +
                ", serviceDueWarning=" + serviceDueWarning +
                ", serviceDueWarningAcknowledged=" + serviceDueWarningAcknowledged +
                ", manualRadioChannelWarning=" + manualRadioChannelWarning +
                ", manualRadioChannelWarningAcknowledged=" + manualRadioChannelWarningAcknowledged +
                ", cameraSDCardMissingAcknowledged=" + cameraSDCardMissingAcknowledged +
                ", incompatibleCameraSDCardAcknowledged=" + incompatibleCameraSDCardAcknowledged +
                ", radDataBadAcknowledge=" + radDataBadAcknowledge +
                ", generalWarningsAvailable=" + generalWarningsAvailable +
                ", localHeadingOffset=" + localHeadingOffset +

                ", protocolMajorVersion=" + protocolMajorVersion +
                ", protocolMinorVersion=" + protocolMinorVersion +
                ", protocolRevVersion=" + protocolRevVersion +

                ", robotID='" + robotID + '\'' +
                ", robotFwVersion='" + robotFwVersion + '\'' +
                ", robotFwUpgradeability=" + robotFwUpgradeability +
                ", robotTotalFlightTime=" + robotTotalFlightTime +
                ", robotLastServiceTime=" + robotLastServiceTime +

                ", isMainController=" + isMainController +

                ", isRadioChannelModeManualOnMaster=" + isRadioChannelModeManualOnMaster +

                ", deviceTemperatureStatus=" + deviceTemperatureStatus +

                ", magnetometerStatusKnown=" + magnetometerStatusKnown +
                ", magnetometerStatus=" + magnetometerStatus +

                ", controlsModeKnown=" + controlsModeKnown +
                ", controlsMode=" + controlsMode +

                ", speedControlModeKnown=" + speedControlModeKnown +
                ", speedChoice=" + speedChoice +
                ", speedProfile=" + speedProfile +

                ", flightTimeRestrictedStatusKnown=" + flightTimeRestrictedStatusKnown +
                ", flightTimeRestricted=" + flightTimeRestricted +
                ", restrictedFlightTimeLeft=" + restrictedFlightTimeLeft +
                ", restrictedStatusOutdated=" + restrictedStatusOutdated +
                ", restrictedStatusError=" + restrictedStatusError +

                ", batteryResistanceKnown=" + batteryResistanceKnown +
                ", batteryResistance=" + batteryResistance +

                ", radLifetimeDose=" + radLifetimeDose +
                ", radSensorType=" + radSensorType +
                '}';
    }
}
