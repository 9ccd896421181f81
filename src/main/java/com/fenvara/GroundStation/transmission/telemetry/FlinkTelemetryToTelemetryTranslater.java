/*
 * Builds a new TelemetryData from one FlinkTelemetryData in a single static pass: fields are
 * copied, altitude and heading are rescaled, and the errorFlags bit field is unpacked into
 * separate booleans. Battery, camera, altitude and LED sections are always marked available, while
 * heading and distance lock availability are copied from the source. The battery warning level
 * comes from errorFlags bits when the source reports them present, and from percentage thresholds
 * otherwise. Fields it never writes keep the TelemetryData defaults.
 */
package com.fenvara.GroundStation.transmission.telemetry;

import com.fenvara.GroundStation.transmission.data.FlinkTelemetryData;

/** Class to convert Flink telemetry to generic telemetry; conveniency class */
public class FlinkTelemetryToTelemetryTranslater {

    /**
     * Thresholds are exclusive: a percent below 25 but not below 10 gives BATTERY_LEVEL_LOW, so
     * exactly 25 gives no warning.
     */
    private static final int BATT_WARNING_LOW = 25; // 25% low battery
    private static final int BATT_WARNING_CRITICAL = 10; // 10% critical battery

    /**
     * Private constructor; only the static translate is meant to be used.
     */
    private FlinkTelemetryToTelemetryTranslater() { }

    /**
     * Reads fields of telemetry without a null check, so a null argument throws
     * NullPointerException.
     */
    public static TelemetryData translate(FlinkTelemetryData telemetry) {
        TelemetryData parsedTelemetry = new TelemetryData();

        // Battery Data
        parsedTelemetry.batteryDataAvailable = true;
        // Battery current, voltage and times are copied without unit conversion.
        parsedTelemetry.batteryCurrent = telemetry.current;
        parsedTelemetry.batteryPercent = telemetry.batteryPercent;
        parsedTelemetry.batteryVoltage = telemetry.voltage;
        parsedTelemetry.batteryFlightTime = telemetry.timeSinceLastTakeoff;
        parsedTelemetry.batteryUptime = telemetry.timeSinceBatteryChange;
        // Compared with the source's own indeterminate marker; the warning logic below still runs
        // on the same percent value.
        parsedTelemetry.isBatteryIndeterminate = (telemetry.batteryPercent == FlinkTelemetryData.BATT_INDETERMINATE);

        if (telemetry.batteryLevelFlagsAvailable) {
            // Critical is tested before low, so flags holding both bits, such as 0x6000, give
            // BATTERY_LEVEL_CRITICAL.
            if ((telemetry.errorFlags & 0x2000) != 0) {
                parsedTelemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_CRITICAL;
            }
            else if ((telemetry.errorFlags & 0x4000) != 0) {
                parsedTelemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_LOW;
            }
            else {
                parsedTelemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_NO_WARNING;
            }
        }
        else {
            // Fallback when the flags are not provided: 9 gives critical, 24 gives low, and 25 or
            // more gives no warning.
            if (telemetry.batteryPercent < BATT_WARNING_CRITICAL) {
                parsedTelemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_CRITICAL;
            }
            else if (telemetry.batteryPercent < BATT_WARNING_LOW) {
                parsedTelemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_LOW;
            }
            else {
                parsedTelemetry.batteryLevelWarning = TelemetryData.BATTERY_LEVEL_NO_WARNING;
            }
        }

        parsedTelemetry.flightState = telemetry.flightState;

        // This and each flag below test one bit of errorFlags independently, so any combination
        // can be set at once.
        parsedTelemetry.isProSpeedModeOn = (telemetry.errorFlags & 0x800000) != 0;

        // Errors
        parsedTelemetry.isBatteryWarning = (telemetry.errorFlags & 0x400000) != 0;
        parsedTelemetry.isThermalCamNotWorking = (telemetry.errorFlags & 0x8000000) != 0;
        parsedTelemetry.isCameraNotWorking = (telemetry.errorFlags & 0x10000000) != 0;
        parsedTelemetry.isLogSDCardTooSlow = (telemetry.errorFlags & 0x20000000) != 0;
        parsedTelemetry.isPropulsionFailing = (telemetry.errorFlags & 0x40000000) != 0;
        parsedTelemetry.isBatteryError = (telemetry.errorFlags & 0x1000) != 0;
        parsedTelemetry.isMagnetometerCalibrationFailed = (telemetry.errorFlags & 0x800) != 0;
        parsedTelemetry.isRestrictedFlightTimeDepleted = (telemetry.errorFlags & 0x400) != 0;
        parsedTelemetry.isRecordingError = (telemetry.errorFlags & 0x200) != 0;
        parsedTelemetry.isBatteryVoltageLow = (telemetry.errorFlags & 0x100) != 0;
        parsedTelemetry.isHighVibrationOccurring = (telemetry.errorFlags & 0x80000000) != 0;
        parsedTelemetry.isOpticalFlowSensorBroken = (telemetry.errorFlags & 0x80) != 0;
        parsedTelemetry.isRadSensorDataBad = (telemetry.errorFlags & 0x80000) != 0;
        // Warnings
        parsedTelemetry.payloadTempWarning = (telemetry.errorFlags & 0x40) != 0;
        parsedTelemetry.motorComFailure = (telemetry.errorFlags & 0x20) != 0;
        parsedTelemetry.iqFirmwareUpdating = (telemetry.errorFlags & 0x10) != 0;
        parsedTelemetry.payloadComError = (telemetry.errorFlags & 8) != 0;
        parsedTelemetry.imuWarmingUp = (telemetry.errorFlags & 4) != 0;
        parsedTelemetry.lightingTempWarning = (telemetry.errorFlags & 2) != 0;
        parsedTelemetry.camWrittingToFile = (telemetry.errorFlags & 0x4000000) != 0;
        parsedTelemetry.motorOverheating = (telemetry.errorFlags & 0x200000) != 0;
        parsedTelemetry.motorHoursWarning = (telemetry.errorFlags & 0x100000) != 0;

        // Camera Data
        parsedTelemetry.cameraDataAvailable = true;
        // Camera values pass through unchanged; only cameraFeed is derived.
        parsedTelemetry.cameraIso = telemetry.cameraIso;
        parsedTelemetry.cameraExp = telemetry.cameraExposureTime;
        parsedTelemetry.cameraMode = telemetry.cameraMode;
        parsedTelemetry.cameraPitch = telemetry.cameraPitch;
        parsedTelemetry.cameraWBMode = telemetry.cameraWhiteBalanceMode;
        parsedTelemetry.cameraEv = telemetry.cameraEV;
        parsedTelemetry.cameraRecordingMode = telemetry.cameraRecordingStatus;
        parsedTelemetry.cameraRecordingTime = telemetry.cameraRecordingTime;
        // Card statuses are copied as raw numbers and are not mapped onto the TelemetryData
        // CARD_STATUS constants.
        parsedTelemetry.droneCardStatus = telemetry.logSDCardStatus;
        parsedTelemetry.cameraCardStatus = telemetry.cameraSDCardStatus;
        parsedTelemetry.avionicsCardStatus = telemetry.avionicsSDCardStatus;
        // A thermal source maps to SOURCE_THERMAL, anything else to SOURCE_VISIBLE.
        parsedTelemetry.cameraFeed = telemetry.cameraSourceFeedIsThermal ?
                                     TelemetryData.SOURCE_THERMAL :
                                     TelemetryData.SOURCE_VISIBLE;
        parsedTelemetry.isCameraVideoFeedOn = telemetry.isCameraVideoFeedOn;
        parsedTelemetry.isCameraHdmiError = telemetry.isCameraHdmiError;
        parsedTelemetry.isVideoFeedSourceAnalog = telemetry.isVideoFeedSourceAnalog;

        // Altitude
        parsedTelemetry.altitudeAvailable = true;
        // Centimetres to metres in float arithmetic, so 1234 becomes 12.34 rather than being
        // truncated to 12.
        parsedTelemetry.altitudeMeters = telemetry.altitudeCm / 100f;

        // Heading
        parsedTelemetry.headingAvailable = telemetry.headingAvailable;
        if (telemetry.headingAvailable) {
            // Raw heading is divided by 10000, so 1800000 becomes 180.0; when unavailable, heading
            // keeps its default of 0.
            parsedTelemetry.heading = telemetry.heading / 10000f;
        }

        // LED data
        parsedTelemetry.ledDataAvailable = true;
        parsedTelemetry.ledMode = telemetry.ledMode;
        parsedTelemetry.ledPower = telemetry.ledPower;
        parsedTelemetry.isLedStrobingOn = telemetry.isLedStrobingOn;
        parsedTelemetry.isAutoCloseUpFeatureOn = telemetry.isAutoCloseUpFeatureOn;
        parsedTelemetry.isCloseUpLedAutoOn = telemetry.isCloseUpLedAutoOn;
        parsedTelemetry.poiCounter = telemetry.poiEventsCounter;

        // Distance lock
        parsedTelemetry.distanceLockAvailable = telemetry.distanceLockAvailable;
        // These values are copied whatever distanceLockAvailable says.
        parsedTelemetry.isDistanceLockVirtualWallModeEnabled = telemetry.isDistanceLockVirtualWallModeEnabled;
        parsedTelemetry.distanceLockCm = telemetry.distanceLockCm;
        parsedTelemetry.distanceToWall = telemetry.distanceToWall;

        // Drone control mode
        parsedTelemetry.droneControlMode = telemetry.droneControlMode;

        // Camera SD card and radiation sensor
        parsedTelemetry.remainingCamSdCardCapacity = telemetry.remainingCamSdCardCapacity;
        // Copied without change, as are the radiation readings after it.
        parsedTelemetry.camSdCardType = telemetry.camSdCardType;
        parsedTelemetry.radSensorMeasurement = telemetry.radSensorMeasurement;
        parsedTelemetry.radSensorCumulated = telemetry.radSensorCumulated;
        parsedTelemetry.radSensorMeasurementState = telemetry.radSensorMeasurementState;

        // A new object per call, so listeners receiving it share no state with earlier updates.
        return parsedTelemetry;
    }
}
