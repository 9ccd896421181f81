/*
 * Plain mutable holder for one snapshot of drone telemetry, made of public fields plus the int
 * codes that interpret them. Fields default to zero or false, except distanceToWall, which starts
 * at -1 to match DISTANCE_TO_WALL_NOT_AVAILABLE. The FLAG_ and LED_MODE_FLAG_ constants are single
 * bits that combine into an int mask and are tested with a bitwise AND. The other constant groups
 * are plain enumerations that each restart at 0, so a value's meaning depends on the field that
 * holds it.
 */
package com.fenvara.GroundStation.transmission.data;

public class FlinkTelemetryData {

    public static final int DISTANCE_TO_WALL_NOT_AVAILABLE = -1;

    /**
     * Plain codes 0 to 6 rather than bits, so compare them by equality, not by masking.
     */
    public static final int AIRCRAFT_STATUS_EMERGENCY_LANDING = 0;
    public static final int AIRCRAFT_STATUS_DISARMED = 1;
    public static final int AIRCRAFT_STATUS_RIGHTING_UP = 2;
    public static final int AIRCRAFT_STATUS_FLYING = 3;
    public static final int AIRCRAFT_STATUS_ARMING_DELAY = 4;
    public static final int AIRCRAFT_STATUS_RIGHTING_UP_THRUST = 5;
    public static final int AIRCRAFT_STATUS_NAV_MAGNETO_CALIB = 6;


    /**
     * Flags are declared out of bit order; this block takes bits 1 to 15 and leaves bit 0 unused,
     * so check the bit number against every existing constant before adding one.
     */
    public static final int FLAG_BATTERY_VOLTAGE_LOW           = 1 << 8;
    public static final int FLAG_RECORDING_ERROR               = 1 << 9;
    public static final int FLAG_NO_FLIGHT_TIME_LEFT           = 1 << 10;
    public static final int FLAG_MAGNETOMETER_CALIB_FAILURE    = 1 << 11;
    public static final int FLAG_BATTERY_ERROR                 = 1 << 12;
    public static final int FLAG_BATTERY_LEVEL_CRITICAL        = 1 << 13;
    public static final int FLAG_BATTERY_LEVEL_LOW             = 1 << 14;
    public static final int FLAG_LOST_CALIBRATION              = 1 << 15;
    public static final int FLAG_MOTOR_COM_FAILURE             = 1 << 5;
    public static final int FLAG_OPTICAL_FLOW_SENSOR_BROKEN    = 1 << 7;
    public static final int FLAG_PAYLOAD_COM_ERROR             = 1 << 3;
    public static final int FLAG_PAYLOAD_TEMP_WARNING          = 1 << 6;
    public static final int FLAG_LIGHTING_TEMP_WARNING         = 1 << 1;
    public static final int FLAG_IMU_WARMING_UP                = 1 << 2;
    public static final int FLAG_IQ_FIRMWARE_UPDATING          = 1 << 4;

    /**
     * No constant here assigns bits 16 to 18 or 24 to 25.
     */
    public static final int FLAG_BATTERY_WARNING      = 1 << 22;
    public static final int FLAG_PRO_SPEED_MODE       = 1 << 23;
    public static final int FLAG_MOTOR_HOURS_WARNING  = 1 << 20;
    public static final int FLAG_MOTOR_OVERHEATING  =   1 << 21;
    public static final int FLAG_RAD_SENSOR_DATA_BAD = 1 << 19;


    public  static final int FLAG_CAM_NOT_WORKING           = 1 << 28;
    public static final int FLAG_THERMAL_CAM_NOT_WORKING = 1 << 27;
    public  static final int FLAG_CAM_WRITING_TO_FILE       = 1 << 26;
    public static final int FLAG_LOG_SD_CARD_TOO_SLOW       = 1 << 29;
    public static final int FLAG_PROPULSION_FAILURE = 1 << 30;
    /**
     * 1 << 31 is Integer.MIN_VALUE, a negative int, so test it with (mask & FLAG_HIGH_VIBRATIONS)
     * != 0 and not with > 0.
     */
    public static final int FLAG_HIGH_VIBRATIONS = 1 << 31;

    /**
     * 101 is one above the top of a 0 to 100 percentage scale, so it cannot be mistaken for a real
     * percentage.
     */
    public static final int BATT_INDETERMINATE = 101;





    public static final int CTRL_MODE_ATTITUDE                      = 0;
    public static final int CTRL_MODE_ATTITUDE_MANUAL               = 1;
    public static final int CTRL_MODE_SPORT                         = 2;
    public static final int CTRL_MODE_SPORT_MANUAL                  = 3;
    public static final int CTRL_MODE_OPTI_FLOW                     = 4;
    public static final int CTRL_MODE_OPTI_FLOW_DRONE_DISABLED      = 5;
    public static final int CTRL_MODE_PHOTOGRAMMETRY                = 6;
    public static final int CTRL_MODE_PHOTOGRAMMETRY_ATTITUDE       = 7;
    public static final int CTRL_MODE_PHOTOGRAMMETRY_OPTI_FLOW_DRONE_DISABLED     = 8;

    /**
     * These codes are indices, not sizes: CAM_SD_CARD_16 is 0 and CAM_SD_CARD_128 is 3.
     */
    public static final int CAM_SD_CARD_16           = 0;
    public static final int CAM_SD_CARD_32           = 1;
    public static final int CAM_SD_CARD_64           = 2;
    public static final int CAM_SD_CARD_128          = 3;
    public static final int CAM_SD_CARD_TOO_SMALL   = 4;
    public static final int CAM_SD_CARD_TOO_BIG     = 5;


    public static final int CARD_STATUS_ABSENT = 0;
    public static final int CARD_STATUS_OK = 1;
    public static final int CARD_STATUS_FULL = 2;
    public static final int CARD_STATUS_CORRUPT = 3;


    public static final int CAMERA_MODE_AUTO          = 0;
    public static final int CAMERA_MODE_MAN_L_ISO     = 1;
    public static final int CAMERA_MODE_MAN_H_ISO     = 2;

    public static final int CAMERA_REC_STOPPED = 0;
    public static final int CAMERA_REC_RECORDING = 1;

    public static final int CAMERA_WB_MODE_AUTO = 0;
    public static final int CAMERA_WB_MODE_SUNNY = 1;
    public static final int CAMERA_WB_MODE_CLOUDY = 2;
    public static final int CAMERA_WB_MODE_TUNGSTEN = 3;
    public static final int CAMERA_WB_MODE_FLUORESCENT = 4;
    public static final int CAMERA_WB_MODE_CUSTOM_1 = 5;
    public static final int CAMERA_WB_MODE_CUSTOM_2 = 6;
    public static final int CAMERA_WB_MODE_CUSTOM_3 = 7;

    /**
     * LED flags occupy bits 0 to 2 and combine; for example, front and right on gives 1 | 4 = 5.
     */
    public static final int LED_MODE_FLAG_FRONT_LED_ON = 1;
    public static final int LED_MODE_FLAG_LEFT_LED_ON = 1 << 1;
    public static final int LED_MODE_FLAG_RIGHT_LED_ON = 1 << 2;

    public static final int STABILISATION_MODE_FLAG_ON = 1;

    public int altitudeCm;
    /**
     * Starts at -1 rather than 0, so a snapshot that was never filled reads as not available
     * instead of as a wall at zero distance.
     */
    public int distanceToWall = -1;

    public float radSensorMeasurement;
    public float radSensorCumulated;

    public int flightState;
    public int droneControlMode;

    public boolean headingAvailable;
    public int heading;

    public int cameraMode;
    public float cameraEV;
    public int cameraExposureTime;
    public int cameraIso;
    public int cameraPitch;
    public int cameraRecordingStatus;
    public int cameraRecordingTime;
    public int errorFlags;

    public int hmiSelection;
    public boolean isLedStrobingOn;
    public int batteryPercent;

    public int remainingFlightTime;

    public int avionicsSDCardStatus;
    public int logSDCardStatus;
    public int cameraSDCardStatus;
    public int timeSinceLastTakeoff;
    public float remainingCamSdCardCapacity;
    public int current;
    public int voltage;

    public int camSdCardType;
    public int cameraWhiteBalanceMode;
    public boolean isAutoCloseUpFeatureOn;
    public boolean batteryLevelFlagsAvailable;
    public boolean isCloseUpLedAutoOn;

    public boolean proModeFlagAvailable;

    public boolean distanceLockAvailable;
    public int distanceLockCm;

    public boolean isVideoFeedSourceAnalog;
    public boolean cameraHighExpTimeWarning;
    public boolean cameraSourceFeedIsThermal;
    public boolean isCameraVideoFeedOn;

    public boolean isCameraHdmiError;
    public boolean isDistanceLockVirtualWallModeEnabled;

    public int ledPower;
    public int ledMode;
    public int timeSinceBatteryChange;
    public int poiEventsCounter;
    public int radSensorMeasurementState;
}
