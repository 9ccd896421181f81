package com.fenvara.GroundStation;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.StorageSpaceChecker;
import com.fenvara.GroundStation.sensing.TemperatureReader;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.session.MissionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.RobotStorageReadingUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.fenvara.GroundStation.utils.Wrapper2Params;
import com.fenvara.GroundStation.warnings.DebugWarningsEnum;
import com.fenvara.GroundStation.warnings.WarningsEnum;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Presenter for the piloting screen. It collects connection, telemetry, aircraft, storage, sensor
 * and motor updates and turns them into warning state on a weakly held view.
 */
public class PilotingPresenter extends BasePresenter<MainContract.TheView> implements
        ConnectionStateChangeListener,
        VideoFramesListener,
        OnAircraftDataUpdateListener,
        TemperatureReadingUseCase.TemperatureListener,
        StorageSpaceCheckingUseCase.LimitedInternalStorageListener,
        SDKRegistrationManager.RegistrationStatusUpdateListener,
        FlightNamingRecorder.FlightNamingChangeListener,
        CameraRecResolutionUseCase.CameraRecResolutionHandler,
        SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener,
        BatteryBmsStatusUseCase.BatteryBmsStatusHandler, MainContract.ThePresenter {

    /** State of aircraft during the currently performed mission. */
    private AircraftState mCurrentAircraftState;
    /** Last changed telemetry data. */
    private TelemetryData mCurrentTelemetryData;
    /** Current source state */
    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    /** State of controller and its current session. */
    private ControllerSessionState mControllerSessionState;
    /** State of current mission. */
    private MissionState mMissionState;
    /** Is the telemetry data unreliable? */
    private boolean mIsTelemetryDataUnreliable = false;
    /** Is signal too weak? */
    private boolean mSignalTooWeak = false;
    /** Countdown before sensor info may be asked for again */
    private int mAskOfSensorInfoTimer;
    /** Have we already asked for sensor info? */
    private boolean mAskedOfSensorsInfo;
    /** Internal storage fill state (OK/LOW) */
    public int mInternalStorageStatus;
    /** Was the drone flying last time we got a telemetry. */
    private boolean mIsDroneFlying;
    /** List of motors that have been flying over 25 hours. */
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver25h;
    /** List of motors that have been flying over 23 hours. */
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver23h;
    /** Battery cycle count for the 35 cycles warning, -1 if none. */
    private int mBatteryWarning35Cycles;
    /** Battery cycle count for the 40 cycles error, -1 if none. */
    private int mBatteryWarning40Cycles;

    /** Whether debug warning flags override the real state */
    private boolean mTweakWarnings;

    /**
     * Debug warning flags are only read when mTweakWarnings is true. Each flag forces its matching
     * state before that warning is evaluated.
     */
    private HashSet<DebugWarningsEnum> mCustomWarningFlags;

    private SourceSelectUseCase mSourceSelectUseCase;

    private RobotStorageReadingUseCase mRobotStorageReadingUseCase;

    private SensorsDiagnosisUseCase mSensorsDiagnoseUseCase;
    /** View (weak reference) for displaying information */
    private WeakReference<MainContract.TheView> mView;
    /** Is there a camera HDMI error? */
    private boolean mIsCameraHdmiError;
    /** Is radSensor disconnected */
    private boolean mRadSensorDisconnected;

    /**
     * Recomputes every warning's visibility, text, icon, severity and closeability from the
     * current state on each call. Warnings whose conditions are false are hidden explicitly,
     * except where noted.
     */
    private void updateWarnings() {
        // Without an attached view nothing is evaluated, so debug overrides are not applied
        // either.
        if (mView == null) return;
        MainContract.TheView view = mView.get();

        if (view == null) return;

        // Debug overrides write into the stored telemetry object itself, so every check after this
        // point, including later passes, sees the forced value.
        if (mTweakWarnings && mCurrentTelemetryData != null
                && mCustomWarningFlags.contains(DebugWarningsEnum.CRITICALLY_LOW_BATTERY))
            mCurrentTelemetryData.batteryLevelWarning = 2;

        // Battery level warning 1 means low and 2 means critical. Any other value hides the
        // warning.
        boolean showLowBatteryWarning = mCurrentTelemetryData != null &&
                (mCurrentTelemetryData.batteryLevelWarning == 1 ||
                        mCurrentTelemetryData.batteryLevelWarning == 2);
        view.setWarningVisibility(WarningsEnum.WARNING_LOW_BATTERY, showLowBatteryWarning);
        if (showLowBatteryWarning) {
            // Critical uses the critical text with severity 2, and low uses the low text with
            // severity 1.
            String message = (mCurrentTelemetryData.batteryLevelWarning == 2)
                    ? view.getTheContext().getString(R.string.warning_battery_level_critical)
                    : view.getTheContext().getString(R.string.warning_battery_level_low);
            int level = (mCurrentTelemetryData.batteryLevelWarning == 2)
                    ? 2
                    : 1;
            view.setWarningText(WarningsEnum.WARNING_LOW_BATTERY, message);
            view.setWarningSeverity(WarningsEnum.WARNING_LOW_BATTERY, level);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null
                && mCustomWarningFlags.contains(DebugWarningsEnum.CRITICALLY_LOW_VOLT))
            mCurrentTelemetryData.isBatteryVoltageLow = true;

        boolean showLowBatteryVoltageWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isBatteryVoltageLow;
        view.setWarningVisibility(WarningsEnum.WARNING_LOW_BATTERY_VOLTAGE, showLowBatteryVoltageWarning);

        // The indeterminate battery warning is not shown for robot models that report battery BMS
        // info, or when no robot model is assigned.
        boolean indeterminateBatteryErrorWarning = mCurrentTelemetryData != null && mCurrentAircraftState != null &&
                mCurrentTelemetryData.isBatteryIndeterminate &&
                !mCurrentAircraftState.unreliableBatteryLevelAcknowledged &&
                RobotModelHolder.isRobotAssigned() &&
                RobotModelHolder.getRobotModel() != null &&
                !RobotModelHolder.getRobotModel().hasBatteryBmsInfo(); //not shown for robots reporting battery BMS info
        view.setWarningVisibility(WarningsEnum.WARNING_INDETERMINATE_BATTERY, indeterminateBatteryErrorWarning);

        if (mTweakWarnings && mControllerSessionState != null
                && mCustomWarningFlags.contains(DebugWarningsEnum.CONTROLLER_BATTERY))
            mControllerSessionState.batteryLowWarning = true;

        // Controller battery percent -1 means no reading. The warning also requires the percentage
        // to be available and not yet acknowledged.
        boolean lowControllerBatteryWarning = mControllerSessionState != null &&
                mControllerSessionState.batteryPercentAvailable &&
                mControllerSessionState.batteryLowWarning &&
                mControllerSessionState.batteryPercent != -1 &&
                !mControllerSessionState.batteryPercentAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_LOW_CONTROLLER_BATTERY, lowControllerBatteryWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.BATTERY_WARNING))
            mCurrentTelemetryData.isBatteryWarning = true;

        boolean showBatteryWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isBatteryWarning &&
                !mCurrentAircraftState.batteryWarningAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_BATTERY_WARNING, showBatteryWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null) {
            // The overrides are applied in order, so when several flags are set the last one wins:
            // missing beats error, and error beats full.
            if (mCustomWarningFlags.contains(DebugWarningsEnum.AVIONICS_SD_CARD_FULL))
                mCurrentTelemetryData.avionicsCardStatus = 2;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.AVIONICS_SD_CARD_ERROR))
                mCurrentTelemetryData.avionicsCardStatus = 3;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.AVIONICS_SD_CARD_MISSING))
                mCurrentTelemetryData.avionicsCardStatus = 0;
        }

        boolean showAvionicsCardWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.cameraDataAvailable &&
                mCurrentTelemetryData.avionicsCardStatus != 1;
        view.setWarningVisibility(WarningsEnum.WARNING_AVIONICS_SD_CARD, showAvionicsCardWarning);
        if (showAvionicsCardWarning) {
            String message = "";
            int displayIconCode = 0;
            // Status 1 means no warning. Any value other than 0, 2 or 3 leaves the message empty
            // and the icon code 0.
            if (mCurrentTelemetryData.avionicsCardStatus == 0) {
                message = view.getTheContext().getString(R.string.warning_avionics_sd_card_missing);
                displayIconCode = 7;
            } else if (mCurrentTelemetryData.avionicsCardStatus == 2) {
                message = view.getTheContext().getString(R.string.warning_avionics_sd_card_full);
                displayIconCode = 8;
            } else if (mCurrentTelemetryData.avionicsCardStatus == 3) {
                message = view.getTheContext().getString(R.string.warning_avionics_sd_card_corrupt);
                displayIconCode = 9;
            }
            view.setWarningText(WarningsEnum.WARNING_AVIONICS_SD_CARD, message);
            view.setWarningIcon(WarningsEnum.WARNING_AVIONICS_SD_CARD, displayIconCode);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null) {
            if (mCustomWarningFlags.contains(DebugWarningsEnum.LOG_SD_CARD_FULL))
                mCurrentTelemetryData.droneCardStatus = 2;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.LOG_SD_CARD_ERROR))
                mCurrentTelemetryData.droneCardStatus = 3;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.LOG_SD_CARD_MISSING))
                mCurrentTelemetryData.droneCardStatus = 0;
        }

        boolean showLogCardWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.cameraDataAvailable &&
                mCurrentTelemetryData.droneCardStatus != 1 &&
                !mCurrentAircraftState.logSDCardAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_LOG_SD_CARD, showLogCardWarning);
        if (showLogCardWarning) {
            String message = "";
            int displayIconCode = 0;
            int severity = 1;
            if (mCurrentTelemetryData.droneCardStatus == 0) {
                message = view.getTheContext().getString(R.string.warning_log_sd_card_missing);
                displayIconCode = 7;
                severity = 2;
            } else if (mCurrentTelemetryData.droneCardStatus == 2) {
                message = view.getTheContext().getString(R.string.warning_log_sd_card_full);
                displayIconCode = 8;
                severity = 1;
            } else if (mCurrentTelemetryData.droneCardStatus == 3) {
                message = view.getTheContext().getString(R.string.warning_log_sd_card_corrupt);
                displayIconCode = 9;
                severity = 2;
            }
            view.setWarningText(WarningsEnum.WARNING_LOG_SD_CARD, message);
            view.setWarningIcon(WarningsEnum.WARNING_LOG_SD_CARD, displayIconCode);
            view.setWarningSeverity(WarningsEnum.WARNING_LOG_SD_CARD, severity);
            // The log card warning can be closed except when the card is missing. A missing card
            // also uses severity 2, as does a corrupt card.
            view.setWarningCloseable(WarningsEnum.WARNING_LOG_SD_CARD, mCurrentTelemetryData.droneCardStatus != 0);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null) {
            if (mCustomWarningFlags.contains(DebugWarningsEnum.CAMERA_SD_CARD_FULL))
                mCurrentTelemetryData.cameraCardStatus = 2;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.CAMERA_SD_CARD_ERROR))
                mCurrentTelemetryData.cameraCardStatus = 3;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.CAMERA_SD_CARD_MISSING))
                mCurrentTelemetryData.cameraCardStatus = 0;
        }
        // This is computed after the camera card overrides so that they affect the full, issue and
        // low-storage checks below.
        boolean isCamCardProblem = mCurrentTelemetryData != null &&
                                   mCurrentTelemetryData.cameraDataAvailable &&
                                   mCurrentTelemetryData.cameraCardStatus != 1;

        boolean showCameraMissingWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.cameraDataAvailable &&
                !mCurrentAircraftState.cameraSDCardMissingAcknowledged &&
                mCurrentTelemetryData.cameraCardStatus == 0;
        view.setWarningVisibility(WarningsEnum.WARNING_ICON_SD_CAM_ABSENT, showCameraMissingWarning);

        // Unlike the missing-card icon, the full and issue icons ignore acknowledgement and do not
        // need an aircraft state.
        boolean showCameraFullWarning = isCamCardProblem &&
                                        mCurrentTelemetryData.cameraCardStatus == 2;
        view.setWarningVisibility(WarningsEnum.WARNING_ICON_SD_CAM_FULL, showCameraFullWarning);

        boolean showCameraCardErrorWarning =isCamCardProblem &&
                                        mCurrentTelemetryData.cameraCardStatus == 3;
        view.setWarningVisibility(WarningsEnum.WARNING_ICON_SD_CAM_ISSUE, showCameraCardErrorWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null
                && mCustomWarningFlags.contains(DebugWarningsEnum.INCOMPATIBLE_CAM_SD_CARD))
            mCurrentTelemetryData.camSdCardType = 1;

        // Card types 2 and 3 are the compatible ones
        boolean camCardCompatible = mCurrentTelemetryData != null &&
                (mCurrentTelemetryData.camSdCardType == 2 ||
                        mCurrentTelemetryData.camSdCardType == 3);
        // This is only shown when the card status is 1 (no card problem) but the card type is not
        // 2 or 3, and only for robot models that report camera card capacity.
        boolean showIncompatibleCamCardWarning =
                RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasCameraSdCardCapacityInfo() &&
                mCurrentTelemetryData != null && mCurrentTelemetryData.cameraCardStatus == 1 &&
                        !camCardCompatible &&
                mCurrentAircraftState != null && !mCurrentAircraftState.incompatibleCameraSDCardAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_CAM_SD_CARD_INCORRECT_SIZE, showIncompatibleCamCardWarning);

        boolean robotHasLowCameraStorage = mRobotStorageReadingUseCase != null &&
                mRobotStorageReadingUseCase.robotHasLowCameraStorageSpace();
        if (mTweakWarnings && mCustomWarningFlags.contains(DebugWarningsEnum.CAMERA_SD_CARD_ALMOST_FULL)) {
            robotHasLowCameraStorage = true;
        }
        // The low-storage warning is suppressed whenever a card problem or an incompatible card is
        // already reported, and it is shown only in flight state 1.
        boolean showLowRobotStorageSpaceWarning = robotHasLowCameraStorage &&
                !isCamCardProblem && camCardCompatible &&
                !mMissionState.robotCameraStorageWarningAcknowledged &&
                mCurrentTelemetryData != null &&
                mCurrentTelemetryData.flightState == 1;

        view.setWarningVisibility(WarningsEnum.WARNING_LOW_ROBOT_CAMERA_STORAGE_SPACE, showLowRobotStorageSpaceWarning);
        if (showLowRobotStorageSpaceWarning) {
            String message = view.getTheContext().getString(R.string.warning_low_robot_camera_storage_space,
                    mRobotStorageReadingUseCase.getRecommendedFreeCameraSpaceGb());
            view.setWarningText(WarningsEnum.WARNING_LOW_ROBOT_CAMERA_STORAGE_SPACE, message);
        }

        // The thrust mode warning shows whenever altitude hold is off, until it is acknowledged.
        boolean showLowThrustWarning = mControllerSessionState != null &&
                !mControllerSessionState.altitudeHold &&
                !mControllerSessionState.thrustModeAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_THRUST_MODE, showLowThrustWarning);


        boolean hasOpticalFlowSensors = RobotModelHolder.isRobotAssigned() &&
                RobotModelHolder.getRobotModel().hasOpticalFlowSensors();

        // The assist warning applies only to models with optical flow sensors, with altitude hold
        // on, in flight state 1, and with a control mode other than 4 or 5.
        boolean showNotInAssistWarning = hasOpticalFlowSensors &&
                mCurrentAircraftState != null &&
                !mCurrentAircraftState.assistCtrlModeAcknowledged &&
                mControllerSessionState != null && mControllerSessionState.altitudeHold &&
                mCurrentTelemetryData != null &&
                mCurrentTelemetryData.droneControlMode != 4 &&
                mCurrentTelemetryData.droneControlMode != 5 &&
                mCurrentTelemetryData.flightState == 1;
        view.setWarningVisibility(WarningsEnum.WARNING_NOT_IN_ASSIST, showNotInAssistWarning);

        if (mTweakWarnings && mCurrentAircraftState != null && mCustomWarningFlags.contains(DebugWarningsEnum.SERVICE_OVERDUE))
            mCurrentAircraftState.serviceDueWarning = true;

        // The service warning is only for assigned robots without battery BMS info, and it needs
        // an aircraft state.
        boolean serviceDueWarning = mCurrentAircraftState != null &&
                mCurrentAircraftState.serviceDueWarning &&
                !mCurrentAircraftState.serviceDueWarningAcknowledged &&
                RobotModelHolder.isRobotAssigned() &&
                !RobotModelHolder.getRobotModel().hasBatteryBmsInfo(); // only for robots without battery BMS info
        view.setWarningVisibility(WarningsEnum.WARNING_SERVICE_DUE, serviceDueWarning);
        if (serviceDueWarning) {
            String message;
            int severity;
            // A positive remaining time means service is due soon, at severity 0. Zero or negative
            // means overdue, and the value is negated so the duration is shown as positive; for
            // example, -3600 is formatted as 3600 seconds.
            if (mCurrentAircraftState.remainingTimeBeforeService > 0) {
                message = view.getTheContext().getString(R.string.next_service_soon_instructions,
                        DisplayUtils.secondsToHHMMEx2(mCurrentAircraftState.remainingTimeBeforeService));
                severity = 0;
            } else {
                message = view.getTheContext().getString(R.string.next_service_overdue_instructions,
                        DisplayUtils.secondsToHHMMEx2(-mCurrentAircraftState.remainingTimeBeforeService));
                severity = 1;
            }

            view.setWarningText(WarningsEnum.WARNING_SERVICE_DUE, message);
            view.setWarningSeverity(WarningsEnum.WARNING_SERVICE_DUE, severity);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.THERMAL_CAMERA_ERROR))
            mCurrentTelemetryData.isThermalCamNotWorking = true;

        boolean showThermalCamErrorWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isThermalCamNotWorking &&
                !mCurrentAircraftState.thermalCameraProblemAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_THERMAL_CAM_ISSUE, showThermalCamErrorWarning);

        if (mTweakWarnings && mCurrentAircraftState != null && mCustomWarningFlags.contains(DebugWarningsEnum.MANUAL_TRANSMISSION))
            mCurrentAircraftState.manualRadioChannelWarning = true;

        boolean showManualChannelWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentAircraftState.manualRadioChannelWarning &&
                !mCurrentAircraftState.manualRadioChannelWarningAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_MANUAL_RADIO_CHANNEL, showManualChannelWarning);


        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.SD_CARD_SLOW))
            mCurrentTelemetryData.isLogSDCardTooSlow = true;

        boolean showSlowSDCardWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isLogSDCardTooSlow &&
                !mCurrentAircraftState.slowLogSDCardWriteSpeedAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_SLOW_SD_CARD, showSlowSDCardWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.PROP_SYSTEM_FAILURE))
            mCurrentTelemetryData.isPropulsionFailing = true;

        boolean showPropulsionFailureWarning = mCurrentTelemetryData != null &&
                mCurrentTelemetryData.isPropulsionFailing;
        view.setWarningVisibility(WarningsEnum.WARNING_PROPULSION_FAILURE, showPropulsionFailureWarning);

        if (mTweakWarnings && mCurrentAircraftState != null && mCustomWarningFlags.contains(DebugWarningsEnum.TABLET_TEMP_HIGH))
            mCurrentAircraftState.deviceTemperatureStatus = TemperatureReader.TABLET_TEMPERATURE_CRITICAL;

        // A high temperature warning hides once acknowledged for the mission, but a critical one
        // shows regardless of acknowledgement.
        boolean showTabletTemperatureWarning = mCurrentAircraftState != null &&
                mCurrentAircraftState.deviceTemperatureStatus != TemperatureReader.TABLET_TEMPERATURE_OK &&
                (!mMissionState.deviceTemperatureWarningAcknowledged ||
                        mCurrentAircraftState.deviceTemperatureStatus == TemperatureReader.TABLET_TEMPERATURE_CRITICAL);
        view.setWarningVisibility(WarningsEnum.WARNING_DEVICE_TEMPERATURE, showTabletTemperatureWarning);
        if (showTabletTemperatureWarning) {
            String message = "";
            int severity = 1;
            // Any status other than high or critical that still reaches here gets an empty message
            // with severity 1.
            if (mCurrentAircraftState.deviceTemperatureStatus == TemperatureReader.TABLET_TEMPERATURE_HIGH) {
                message = view.getTheContext().getString(R.string.warning_hot_device);
            } else if (mCurrentAircraftState.deviceTemperatureStatus == TemperatureReader.TABLET_TEMPERATURE_CRITICAL) {
                message = view.getTheContext().getString(R.string.warning_hot_device_critical);
                severity = 2;
            }

            view.setWarningText(WarningsEnum.WARNING_DEVICE_TEMPERATURE, message);
            view.setWarningSeverity(WarningsEnum.WARNING_DEVICE_TEMPERATURE, severity);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.BATTERY_ERROR))
            mCurrentTelemetryData.isBatteryError = true;

        boolean showBatteryErrorWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isBatteryError;
        view.setWarningVisibility(WarningsEnum.WARNING_BATTERY_ERROR, showBatteryErrorWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.MAGNETOMETER_CALIB_FAILURE))
            mCurrentTelemetryData.isMagnetometerCalibrationFailed = true;

        boolean showMagnetometerCalibrationFailedWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isMagnetometerCalibrationFailed;
        view.setWarningVisibility(WarningsEnum.WARNING_MAGNETOMETER_CALIB_FAILED, showMagnetometerCalibrationFailedWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.ALLOWED_FLIGHT_TIME))
            mCurrentTelemetryData.isRestrictedFlightTimeDepleted = true;

        boolean showRestrictedFlightTimeWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isRestrictedFlightTimeDepleted;
        view.setWarningVisibility(WarningsEnum.WARNING_RESTRICTED_FLIGHT_TIME_ELAPSED, showRestrictedFlightTimeWarning);


        if (mTweakWarnings && mCurrentAircraftState != null && mCustomWarningFlags.contains(DebugWarningsEnum.OLD_FIRMWARE))
            mCurrentAircraftState.robotFwUpgradeability = 4;

        // The firmware warnings are only evaluated for source 0. For any other source their
        // visibility is left as it was last set.
        if (mSourceSelectUseCase.getCurrentSource() == 0) {
            boolean showFirmwareUpgradeWarning = mCurrentAircraftState != null &&
                    !mCurrentAircraftState.outdatedAvionicsAcknowledged &&
                    (mCurrentAircraftState.robotFwUpgradeability == 1 ||
                            mCurrentAircraftState.robotFwUpgradeability == 2);
            view.setWarningVisibility(WarningsEnum.WARNING_OUTDATED_AIRCRAFT_FW, showFirmwareUpgradeWarning);

            boolean showFirmwareSeniorUpgradeWarning = mCurrentAircraftState != null &&
                    !mCurrentAircraftState.outdatedAvionicsGoToManualAcknowledged &&
                    mCurrentAircraftState.robotFwUpgradeability == 4;
            view.setWarningVisibility(WarningsEnum.WARNING_OUTDATED_AIRCRAFT_FW_GO_TO_MAN, showFirmwareSeniorUpgradeWarning);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.VIDEO_RECORDING_ERROR))
            mCurrentTelemetryData.isRecordingError = true;

        boolean showRecordingErrorWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isRecordingError &&
                !mCurrentAircraftState.recordingWarningAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_RECORDING_ERROR, showRecordingErrorWarning);

        if (showRecordingErrorWarning) {
            // The recording error can be closed only when low camera storage explains it, and the
            // text changes to match.
            view.setWarningCloseable(WarningsEnum.WARNING_RECORDING_ERROR, robotHasLowCameraStorage);

            view.setWarningText(WarningsEnum.WARNING_RECORDING_ERROR, robotHasLowCameraStorage ? view.getTheContext().getString(R.string.warning_recording_fail_due_to_sd_card) : view.getTheContext().getString(R.string.warning_recording_fail));
        }

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.HEADING_CALIBRATION))
            mCurrentTelemetryData.flightState = 6;

        boolean showCalibrationInProgressWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.flightState == 6;
        view.setWarningVisibility(WarningsEnum.WARNING_CALIBRATION_IN_PROGRESS, showCalibrationInProgressWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.HIGH_VIBRATION))
            mCurrentTelemetryData.isHighVibrationOccurring = true;

        boolean showHighVibrationsWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.isHighVibrationOccurring;
        view.setWarningVisibility(WarningsEnum.WARNING_HIGH_VIBRATIONS, showHighVibrationsWarning);

        if (mTweakWarnings && mCustomWarningFlags.contains(DebugWarningsEnum.LOW_ANDROID_STORAGE))
            mInternalStorageStatus = StorageSpaceChecker.INTERNAL_STORAGE_LOW;

        // This reads the public internal-storage status field, which the override can force to
        // low.
        boolean showInternalStorageWarning = mInternalStorageStatus == StorageSpaceChecker.INTERNAL_STORAGE_LOW &&
                !mMissionState.internalStorageWarningAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_INTERNAL_STORAGE, showInternalStorageWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.PRO_MODE_ENGAGED))
            mCurrentTelemetryData.isProSpeedModeOn = true;

        // && binds tighter than ||, so pro speed mode alone is enough, or flight state 3 combined
        // with control mode 2 or 3.
        boolean showProModeWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                (mCurrentTelemetryData.isProSpeedModeOn ||
                        mCurrentTelemetryData.flightState == 3 &&
                                (mCurrentTelemetryData.droneControlMode == 2 ||
                                        mCurrentTelemetryData.droneControlMode == 3));
        view.setWarningVisibility(WarningsEnum.WARNING_PRO_MODE, showProModeWarning);

        if (mTweakWarnings && mCustomWarningFlags.contains(DebugWarningsEnum.WEAK_SIGNAL))
            mSignalTooWeak = true;

        boolean showSignalTooWeakWarning = mSignalTooWeak;
        // The signal text is chosen on every pass, even while the warning is hidden. Flight state
        // 3 selects the weak-signal text, and every other state selects the other text.
        if (mCurrentTelemetryData != null && mCurrentTelemetryData.flightState == 3) {
            view.setWarningText(WarningsEnum.WARNING_BAD_SIGNAL, view.getTheContext().getResources().getString(R.string.warning_weak_signal));
        } else {
            view.setWarningText(WarningsEnum.WARNING_BAD_SIGNAL, view.getTheContext().getResources().getString(R.string.warning_too_strong_signal));
        }

        view.setWarningVisibility(WarningsEnum.WARNING_BAD_SIGNAL, showSignalTooWeakWarning);

        boolean showOpticalFlowSensorLostWarning = mCurrentTelemetryData != null
                && mCurrentTelemetryData.isOpticalFlowSensorBroken
                && mCurrentTelemetryData.flightState == 1
                && mCurrentAircraftState != null
                && !mCurrentAircraftState.opticalFlowSensorBrokenAcknowledged
                && mCurrentSourceStateUseCase.getConnectionState() == 4;
        // The diagnosis is requested on the first pass that shows the broken sensor, and the timer
        // is set to 50 and then drops to 49 in the same pass. It reaches -1 on pass 51, which
        // clears the flag, so pass 52 requests the diagnosis again while the problem persists.
        if (showOpticalFlowSensorLostWarning) {
            // Ask for a sensors diagnosis once, then again after 50 updates if the problem persists
            if (!mAskedOfSensorsInfo) {
                mAskedOfSensorsInfo = true;
                mAskOfSensorInfoTimer = 50;
                mSensorsDiagnoseUseCase.askSensorsDiagnosis();
            }
            mAskOfSensorInfoTimer--;
            if (mAskOfSensorInfoTimer < 0) {
                mAskedOfSensorsInfo = false;
            }
        } else {
            // This method only ever hides the broken-sensor error. Leaving the condition resets
            // the timer, so the next occurrence triggers an immediate diagnosis request.
            mAskedOfSensorsInfo = false;
            mAskOfSensorInfoTimer = 0;
            view.setWarningVisibility(WarningsEnum.ERROR_OF_SENSOR_BROKEN, false);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null &&
            mCustomWarningFlags.contains(DebugWarningsEnum.PAYLOAD_COMMUNICATION_ERROR))
            mCurrentTelemetryData.payloadComError = true;

        boolean showPayloadCommError = mCurrentTelemetryData != null &&
                                       mCurrentAircraftState != null &&
                                       mCurrentTelemetryData.payloadComError;
        view.setWarningVisibility(WarningsEnum.ERROR_PAYLOAD_COM, showPayloadCommError);

        if (mTweakWarnings && mCurrentTelemetryData != null &&
            mCustomWarningFlags.contains(DebugWarningsEnum.PAYLOAD_TEMP_HIGH))
            mCurrentTelemetryData.payloadTempWarning = true;

        boolean showDeviceHot = mCurrentTelemetryData != null &&
                                mCurrentAircraftState != null &&
                                mCurrentTelemetryData.payloadTempWarning &&
                                !mCurrentAircraftState.payloadTempAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_PAYLOAD_TEMP, showDeviceHot);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.STORING_PICTURES))
            mCurrentTelemetryData.camWrittingToFile = true;

        boolean showCamWrittingToFileWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.camWrittingToFile
                ;
        view.setWarningVisibility(WarningsEnum.INFO_CAM_WRITTING_TO_FILE, showCamWrittingToFileWarning);

        // The ready indicator is only updated at connection state 4. Otherwise it keeps its last
        // state.
        if (mCurrentSourceStateUseCase != null && mCurrentSourceStateUseCase.getConnectionState() == 4)
            view.showCameraAndAircraftReady(showCamWrittingToFileWarning, mIsDroneFlying);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.CAMERA_ERROR))
            mCurrentTelemetryData.isCameraNotWorking = true;

        boolean showCameraErrorWarning = mCurrentTelemetryData != null &&
                                         mCurrentAircraftState != null &&
                                         mCurrentTelemetryData.isCameraNotWorking &&
                                         !mCurrentAircraftState.cameraProblemAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_CAM_ISSUE, showCameraErrorWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null &&
            mCustomWarningFlags.contains(DebugWarningsEnum.MOTOR_COMMUNICATION_ERROR))
            mCurrentTelemetryData.motorComFailure = true;

        boolean showMotorCommunicationFailure = mCurrentTelemetryData != null &&
                                                mCurrentAircraftState != null &&
                                                mCurrentTelemetryData.motorComFailure;
        view.setWarningVisibility(WarningsEnum.ERROR_MOTOR_COM_FAILURE, showMotorCommunicationFailure);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.FIRMWARE_UPDATING))
            mCurrentTelemetryData.iqFirmwareUpdating = true;

        boolean showIQUpdatingWarning = mCurrentTelemetryData != null &&
                                        mCurrentAircraftState != null &&
                                        mCurrentTelemetryData.iqFirmwareUpdating;
        view.setWarningVisibility(WarningsEnum.INFO_IQ_FW_UPDATING, showIQUpdatingWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null &&
            mCustomWarningFlags.contains(DebugWarningsEnum.MOTOR_OVERHEATING))
            mCurrentTelemetryData.motorOverheating = true;

        boolean showMotorOverheatingWarning = mCurrentTelemetryData != null &&
                                              mCurrentAircraftState != null &&
                                              mCurrentTelemetryData.motorOverheating;
        view.setWarningVisibility(WarningsEnum.WARNING_MOTOR_OVERHEATING, showMotorOverheatingWarning);

        // The override forces the flag and replaces the over-25h list with a single 93600-second
        // motor, so the list no longer holds real readings afterwards.
        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.MOTOR_HOURS_ERROR)) {
            mCurrentTelemetryData.motorHoursWarning = true;
            mMotorsFlightTimeOver25h.clear();
            mMotorsFlightTimeOver25h.add(new Wrapper2Params<>("Front Left", 93600L));
        }
        boolean showMotorHoursError = mCurrentTelemetryData != null &&
                                      mCurrentAircraftState != null &&
                                      mCurrentTelemetryData.motorHoursWarning &&
                                      !mCurrentAircraftState.motorHoursAcknowledged;
        // The full-screen warning is requested on every pass while the condition holds, not only
        // when it first becomes true.
        if (showMotorHoursError) {
            displayFullScreenMotorRedWarning(mCurrentAircraftState);
        }

        // The override replaces the list with one 86400-second motor, which yields a 3600-second
        // remainder and a count of 1 in the message.
        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.MOTOR_HOURS_WARNING)) {
            mMotorsFlightTimeOver23h.clear();
            mMotorsFlightTimeOver23h.add(new Wrapper2Params<>("Front Left", 86400L));
        }
        boolean showMotorWarning = mCurrentAircraftState != null &&
                                   !mMotorsFlightTimeOver23h.isEmpty() &&
                                   !mCurrentAircraftState.motorHoursAcknowledged;
        if (showMotorWarning) {
            // The list is known to be non-empty here because showMotorWarning checks it, so
            // Collections.max does not throw. The comparator orders entries by flight time, so the
            // motor with the longest time is named.
            Wrapper2Params<String, Long> maxMotorData =
                    Collections.max(mMotorsFlightTimeOver23h, (o1, o2) -> {
                        if (o1.getParam2() > o2.getParam2()) return 1;
                        if (o1.getParam2() < o2.getParam2()) return -1;
                        return 0;
                    });

            // Remaining time counts down from 90000 seconds, which is 25 hours. For example, 86400
            // leaves 3600, giving a count of 1, and 88000 leaves 2000, giving 0 because the
            // division truncates. A motor above 90000 gives a negative count.
            long remainingTime = 90000L - maxMotorData.getParam2();
            String message = String.format(mView.get().getTheContext().getResources()
                    .getString(R.string.warning_motor_23h), maxMotorData.getParam1());
            message += mView.get().getTheContext().getResources().getQuantityString(R.plurals.warning_motor_23h_second_phrase,
                    (int) remainingTime / 3600, (int) remainingTime / 3600);

            view.setWarningText(WarningsEnum.WARNING_MOTOR_HOURS_WARNING, message);
        }
        view.setWarningVisibility(WarningsEnum.WARNING_MOTOR_HOURS_WARNING, showMotorWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.BATTERY_CYCLES_WARNING)) {
            mBatteryWarning35Cycles = 37;
            mBatteryWarning40Cycles = -1;
        }
        // The 35-cycle warning requires the 40-cycle value to be -1, so the two cycle warnings
        // never show from the same values.
        boolean showBatteryWarning35Cycles = mCurrentAircraftState != null &&
                mBatteryWarning35Cycles != -1 &&
                mBatteryWarning40Cycles == -1 &&
                !mCurrentAircraftState.batteryCyclesAcknowledged;
        if (showBatteryWarning35Cycles) {
            // For example, 37 cycles gives 40 - 37 = 3 cycles left in the plural phrase.
            int cyclesLeft = 40 - mBatteryWarning35Cycles;
            String message = mView.get().getTheContext().getResources().getString(R.string.warning_battery_35_cycles);
            message += mView.get().getTheContext().getResources().getQuantityString(R.plurals.warning_battery_35_cycles_second_phrase,
                    cyclesLeft, cyclesLeft);
            view.setWarningText(WarningsEnum.WARNING_BATTERY_35_CYCLES, message);
        }
        view.setWarningVisibility(WarningsEnum.WARNING_BATTERY_35_CYCLES, showBatteryWarning35Cycles);

        // This override runs after the 35-cycle check. With both flags set, the 35-cycle warning
        // is shown and then the error is also raised in the same pass.
        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.BATTERY_CYCLES_ERROR)) {
            mBatteryWarning40Cycles = 41;
            mBatteryWarning35Cycles = -1;
        }
        // The cycle error follows only from the two counters, with no acknowledgement check, so it
        // is requested on every pass while they stay set.
        boolean showBatteryCyclesError = mCurrentAircraftState != null &&
                mBatteryWarning35Cycles == -1 &&
                mBatteryWarning40Cycles != -1;
        if (showBatteryCyclesError) {
            displayFullScreenBatteryWarning(mCurrentAircraftState);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null &&
            mCustomWarningFlags.contains(DebugWarningsEnum.DRONE_INITIALIZING))
            mCurrentTelemetryData.imuWarmingUp = true;

        boolean showInitializingWarning = mCurrentTelemetryData != null &&
                                          mCurrentAircraftState != null &&
                                          mCurrentTelemetryData.imuWarmingUp;
        view.setWarningVisibility(WarningsEnum.INFO_IMU_WARMING_UP, showInitializingWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.LIGHTING_HOT))
            mCurrentTelemetryData.lightingTempWarning = true;

        boolean showLightTempWarning = mCurrentTelemetryData != null &&
                                       mCurrentAircraftState != null &&
                                       mCurrentTelemetryData.lightingTempWarning &&
                                       !mCurrentAircraftState.lightingTempAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_LIGHTING_TEMP, showLightTempWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.RAD_BAD_DATA))
            mCurrentTelemetryData.isRadSensorDataBad = true;

        // Once bad rad sensor data has been received, the warning stays on
        if (!mRadSensorDisconnected) {
            if (RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasRadSensor() &&
                mCurrentTelemetryData != null && mCurrentTelemetryData.isRadSensorDataBad) {
                mRadSensorDisconnected = true;
            }
        }
        view.setWarningVisibility(WarningsEnum.WARNING_RAD_DATA_BAD, mRadSensorDisconnected);

        view.setWarningVisibility(WarningsEnum.ERROR_TELEMETRY_UNRELIABLE, mIsTelemetryDataUnreliable);


        // Like the rad sensor flag, the override leaves the HDMI error flag set after the pass.
        if(mTweakWarnings && mCustomWarningFlags.contains(DebugWarningsEnum.HDMI_ERROR))
            mIsCameraHdmiError = true;

        view.setWarningVisibility(WarningsEnum.ERROR_CAMERA_HDMI, mIsCameraHdmiError);
    }
}
