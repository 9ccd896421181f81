/*
 * Holds one telemetry snapshot as mutable public fields grouped by subsystem, most groups with an
 * availability flag that stays false until a producer sets it. FlinkTelemetryToTelemetryTranslater
 * fills a fresh instance for each update and never writes the service, radio channel and general
 * warning fields or camStoppedRecording, so those keep the defaults declared here. Values such as
 * flightState and batteryLevelWarning keep their defaults only on instances no translator has
 * filled. Listeners read the fields directly, and toString lists them on one line for logging.
 */
package com.fenvara.GroundStation.transmission.telemetry;

/** Class to represent generic telemetry data */
public class TelemetryData {

    //region Constants
    public static final int SOURCE_VISIBLE  = 0;
    /**
     * Values for cameraFeed; translate picks one from the source's thermal flag.
     */
    public static final int SOURCE_THERMAL  = 1;
    /**
     * Values for batteryLevelWarning, ordered by severity from 0 to 2.
     */
    public static final int BATTERY_LEVEL_NO_WARNING = 0;
    public static final int BATTERY_LEVEL_LOW = 1;
    public static final int BATTERY_LEVEL_CRITICAL = 2;
    /**
     * Values for the three card status fields, which translate fills with the source's status
     * numbers without mapping them.
     */
    public static final int CARD_STATUS_ABSENT = 0;
    public static final int CARD_STATUS_OK = 1;
    public static final int CARD_STATUS_FULL = 2;
    public static final int CARD_STATUS_CORRUPT = 3;
    //endregion

    /** Remaining time before service needs to be done */
    public long remainingTimeBeforeService = 0;

    /** Flag reporting a service is overdue */
    public boolean serviceDueWarning = false;

    /** Flag reporting a warning when a specified radio channel has been chosen manually when performing channel scan */
    public boolean manualRadioChannelWarning = false;

    // General warnings
    public boolean generalWarningsAvailable = false;


    // Battery data
    public boolean batteryDataAvailable = false;
    /**
     * Set by translate when batteryPercent equals the source's indeterminate marker.
     */
    public boolean isBatteryIndeterminate = false;
    /**
     * The -1 defaults on the five battery numbers remain only on instances no translator has
     * filled, since translate writes all five.
     */
    public float batteryPercent = -1;
    public int batteryVoltage = -1;
    public int batteryCurrent = -1;
    public int batteryUptime = -1;
    public int batteryFlightTime = -1;
    /**
     * Each boolean from here to isRadSensorDataBad mirrors one errorFlags bit in translate.
     */
    public boolean isBatteryWarning = false;
    public boolean isThermalCamNotWorking = false;
    public boolean isCameraNotWorking = false;
    public boolean isLogSDCardTooSlow = false;
    public boolean isPropulsionFailing= false;
    public boolean isBatteryError = false;
    public boolean isMagnetometerCalibrationFailed = false;
    public boolean isRestrictedFlightTimeDepleted = false;
    public boolean isHighVibrationOccurring = false;
    public boolean isRecordingError = false;
    public boolean isProSpeedModeOn = false;
    public boolean isBatteryVoltageLow = false;
    public boolean isOpticalFlowSensorBroken = false;
    public boolean isRadSensorDataBad = false;
    // Warnings
    public boolean payloadTempWarning = false;
    public boolean motorComFailure = false;
    public boolean iqFirmwareUpdating = false;
    public boolean payloadComError = false;
    public boolean imuWarmingUp = false;
    public boolean lightingTempWarning = false;
    public boolean camWrittingToFile = false;
    public boolean camStoppedRecording = false; //no telemetry flag for this one
    public boolean motorOverheating = false;
    public boolean motorHoursWarning = false;



    /** One of the battery level warning constants */
    public int batteryLevelWarning = BATTERY_LEVEL_NO_WARNING;

    // General STATUS
    public int flightState = 1;

    // Camera data
    public boolean cameraDataAvailable = false;
    /**
     * Camera fields hold raw source values; only cameraFeed is mapped onto the constants above.
     */
    public int cameraIso = 0;
    public int cameraExp = 0;
    public int cameraMode = 0;
    public float cameraPitch = 0f;
    public int cameraWBMode = 0;
    public int cameraRecordingMode = 0;
    public float cameraEv = 0f;
    public int cameraRecordingTime = 0;
    public int cameraFeed = SOURCE_VISIBLE;
    public boolean isCameraVideoFeedOn = false;
    public boolean isCameraHdmiError = false;
    public boolean isVideoFeedSourceAnalog = false;

    // Memory cards
    public int droneCardStatus = CARD_STATUS_ABSENT;
    /**
     * cameraCardStatus starts at CARD_STATUS_OK while the other two start at CARD_STATUS_ABSENT.
     */
    public int cameraCardStatus    = CARD_STATUS_OK;
    public int avionicsCardStatus = CARD_STATUS_ABSENT;

    // LED data
    public boolean ledDataAvailable = false;
    /**
     * LED fields and poiCounter are copied unchanged by translate.
     */
    public int ledMode = 0;
    public int ledPower = 0;
    public boolean isLedStrobingOn = false;
    public boolean isAutoCloseUpFeatureOn = false;
    public boolean isCloseUpLedAutoOn = false;

    /**
     * Altitude is stored in metres, converted from centimetres by translate, for example 1234 cm
     * to 12.34.
     */
    public boolean altitudeAvailable = false;
    public float altitudeMeters = 0f;

    // Heading
    public boolean headingAvailable = false;
    /**
     * Written only when headingAvailable is true, so a 0 here is not proof of a reading.
     */
    public float heading = 0f;

    public int poiCounter = 0; // Point Of Interest

    // Distance Lock
    public boolean distanceLockAvailable = false;
    public boolean isDistanceLockVirtualWallModeEnabled = false;
    public int distanceLockCm = 0;
    /**
     * distanceToWall starts at -1 while distanceLockCm starts at 0; translate overwrites both.
     */
    public int distanceToWall = -1;

    // Control mode
    public int droneControlMode;

    // Camera SD card and radiation sensor
    public float remainingCamSdCardCapacity;
    /**
     * These fields and droneControlMode have no initializer, so they read 0 until filled.
     */
    public int camSdCardType;
    /**
     * Radiation readings are copied unchanged; isRadSensorDataBad comes from a separate errorFlags
     * bit.
     */
    public float radSensorMeasurement;
    public float radSensorCumulated;
    public int radSensorMeasurementState;

    /**
     * Labels match the field names except isRadSensorDataBad, printed as isRadSensorDataWarning,
     * and radSensorMeasurementState, printed as radMeasurementState.
     */
    @Override
    public String toString() {
        return "TelemetryData{" +
                "remainingTimeBeforeService=" + remainingTimeBeforeService +
                ", serviceDueWarning=" + serviceDueWarning +
                ", manualRadioChannelWarning=" + manualRadioChannelWarning +
                ", generalWarningsAvailable=" + generalWarningsAvailable +
                ", batteryDataAvailable=" + batteryDataAvailable +
                ", isBatteryIndeterminate=" + isBatteryIndeterminate +
                ", batteryPercent=" + batteryPercent +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryCurrent=" + batteryCurrent +
                ", batteryUptime=" + batteryUptime +
                ", batteryFlightTime=" + batteryFlightTime +
                ", isBatteryWarning=" + isBatteryWarning +
                ", isThermalCamNotWorking=" + isThermalCamNotWorking +
                ", isCameraNotWorking=" + isCameraNotWorking +
                ", isLogSDCardTooSlow=" + isLogSDCardTooSlow +
                ", isPropulsionFailing=" + isPropulsionFailing +
                ", isBatteryError=" + isBatteryError +
                ", isMagnetometerCalibrationFailed=" + isMagnetometerCalibrationFailed +
                ", isRestrictedFlightTimeDepleted=" + isRestrictedFlightTimeDepleted +
                ", isHighVibrationOccurring=" + isHighVibrationOccurring +
                ", isRecordingError=" + isRecordingError +
                ", isProSpeedModeOn=" + isProSpeedModeOn +
                ", isBatteryVoltageLow=" + isBatteryVoltageLow +
                ", isOpticalFlowSensorBroken=" + isOpticalFlowSensorBroken +
                ", isRadSensorDataWarning=" + isRadSensorDataBad +
                ", batteryLevelWarning=" + batteryLevelWarning +
                ", flightState=" + flightState +
                ", cameraDataAvailable=" + cameraDataAvailable +
                ", cameraIso=" + cameraIso +
                ", cameraExp=" + cameraExp +
                ", cameraMode=" + cameraMode +
                ", cameraPitch=" + cameraPitch +
                ", cameraWBMode=" + cameraWBMode +
                ", cameraRecordingMode=" + cameraRecordingMode +
                ", cameraEv=" + cameraEv +
                ", cameraRecordingTime=" + cameraRecordingTime +
                ", cameraFeed=" + cameraFeed +
                ", droneCardStatus=" + droneCardStatus +
                ", cameraCardStatus=" + cameraCardStatus +
                ", avionicsCardStatus=" + avionicsCardStatus +
                ", ledDataAvailable=" + ledDataAvailable +
                ", ledMode=" + ledMode +
                ", ledPower=" + ledPower +
                ", isLedStrobingOn=" + isLedStrobingOn +
                ", isAutoCloseUpFeatureOn=" + isAutoCloseUpFeatureOn +
                ", isCloseUpLedAutoOn=" + isCloseUpLedAutoOn +
                ", altitudeAvailable=" + altitudeAvailable +
                ", altitudeMeters=" + altitudeMeters +
                ", headingAvailable=" + headingAvailable +
                ", heading=" + heading +
                ", poiCounter=" + poiCounter +
                ", distanceLockAvailable=" + distanceLockAvailable +
                ", isDistanceLockVirtualWallModeEnabled=" + isDistanceLockVirtualWallModeEnabled +
                ", distanceLockCm=" + distanceLockCm +
                ", distanceToWall=" + distanceToWall +
                ", payloadTempWarning=" + payloadTempWarning +
                ", droneControlMode=" + droneControlMode +
                ", motorComFailure=" + motorComFailure +
                ", iqFirmwareUpdating=" + iqFirmwareUpdating +
                ", payloadComError=" + payloadComError +
                ", camStoppedRecording=" + camStoppedRecording +
                ", imuWarmingUp=" + imuWarmingUp +
                ", lightingTempWarning=" + lightingTempWarning +
                ", camWrittingToFile=" + camWrittingToFile +
                ", motorOverheating=" + motorOverheating +
                ", motorHoursWarning=" + motorHoursWarning +
                ", remainingCamSdCardCapacity=" + remainingCamSdCardCapacity +
                ", camSdCardType=" + camSdCardType +
                ", radSensorMeasurement=" + radSensorMeasurement +
                ", radSensorCumulated=" + radSensorCumulated +
                ", radMeasurementState=" + radSensorMeasurementState +
                '}';
    }

}
