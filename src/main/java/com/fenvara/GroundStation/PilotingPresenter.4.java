package com.fenvara.GroundStation;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.session.MissionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.AircraftStateUpdateUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceHandshakeDataUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.ResetAircraftAltitudeUseCase;
import com.fenvara.GroundStation.usecases.ResetAircraftHeadingUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.utils.Router;
import com.fenvara.GroundStation.warnings.WarningsEnum;
import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * The view is held only through a WeakReference, so every view access checks both mView and
 * mView.get() for null. When either is missing, the UI step is skipped.
 */
public class PilotingPresenter extends BasePresenter<MainContract.TheView>
        implements ConnectionStateChangeListener,
        VideoFramesListener,
        OnAircraftDataUpdateListener,
        TemperatureReadingUseCase.TemperatureListener,
        StorageSpaceCheckingUseCase.LimitedInternalStorageListener,
        SDKRegistrationManager.RegistrationStatusUpdateListener,
        FlightNamingRecorder.FlightNamingChangeListener,
        CameraRecResolutionUseCase.CameraRecResolutionHandler,
        SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener,
        BatteryBmsStatusUseCase.BatteryBmsStatusHandler,
        MainContract.ThePresenter {
    private static final String TAG;

    private WeakReference<MainContract.TheView> mView;
    private MotorStatusUseCase mMotorStatusUseCase;
    private BatteryBmsStatusUseCase mBatteryBmsStatusUseCase;
    private AircraftStateUpdateUseCase mAircraftStateUpdateUseCase;
    private ResetAircraftHeadingUseCase mResetAircraftHeadingUseCase;
    private ResetAircraftAltitudeUseCase mResetAircraftAltitudeUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    private CurrentSourceHandshakeDataUseCase mCurrentSourceHandshakeDataUseCase;
    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    private FlightRecorder mFlightRecorder;

    private MissionState mMissionState;

    private ControllerSessionState mControllerSessionState;

    private TelemetryData mCurrentTelemetryData;

    private AircraftState mCurrentAircraftState;
    /**
     * While false, updateFlightPreparationSection returns without touching the view.
     */
    private boolean mActivityIsInteracting = false;
    private boolean mSettingsVisible = false;
    private boolean mVideoIsActive;
    private boolean mVideoIsShown;

    private boolean mBackupRecorderEnabled = false;

    /**
     * A value of 4 or above counts as aircraft ready in updateFlightPreparationSection.
     */
    private int mRobotConnectionState = 0;

    private boolean mDroneIsArmed = false;

    private boolean mVideoRecordingInProgress;
    private boolean mIsDroneFlying;

    /**
     * STARTED_MANUALLY keeps the flight preparation elements hidden and puts the start/stop button
     * under the manual branch.
     */
    private enum CameraStartType {
        STOPPED, // the camera is stopped
        STARTED_AUTOMATICALLY, // the camera was started by the app
        STARTED_MANUALLY // the camera was started by the user
    }

    private CameraStartType mCameraStartType;
    /**
     * These flags gate the diagnostic requests in updateFlightPreparationSection; while false,
     * each call with a ready aircraft asks again.
     */
    private boolean mIsMotorHoursAsked;
    private boolean mIsBatteryCyclesAsked;

    /**
     * Only a connection state of exactly 4 enables the display. Any other value, including one
     * above 4, goes to disableDataDisplay, which just refreshes drone data.
     */
    private void initDataDisplayIfPossible() {
        if (mCurrentSourceStateUseCase.getConnectionState() == 4) {
            enableDataDisplay();
        } else {
            disableDataDisplay();
        }
    }

    private void enableDataDisplay() {
        initAfterHandshakeDone();
    }

    /**
     * Does nothing below connection state 4. Robot model and payloads are stored only when
     * handshake data exists; otherwise RobotModelHolder keeps its previous values.
     */
    private void initAfterHandshakeDone() {
        if (mCurrentSourceStateUseCase.getConnectionState() >= 4) {
            if (mCurrentSourceHandshakeDataUseCase.getHandshakeData() != null) {
                RobotModelHolder.setRobotModel(mCurrentSourceHandshakeDataUseCase.getHandshakeData().robotModel);
                RobotModelHolder.setPayloads(mCurrentSourceHandshakeDataUseCase.getHandshakeData().hasRadSensor);
            }

            if (mView != null) {
                MainContract.TheView view = mView.get();

                if (view != null) {
                    // The lambda holds a strong reference to the view until it runs on the UI
                    // thread.
                    this.runOnUiThread(() -> view.setConnectionProgressBarVisibility(false));
                }
            }

            // The feed state is reset only while the drone is not armed, so an armed drone keeps
            // its current feed.
            if (!mDroneIsArmed) {
                this.runOnUiThread(this::resetCamFeedState);
            }

            startCameraAutomaticallyIfNeeded();
            updateFlightPreparationSection();

            //Start the backup recorder for flight states 2 to 5
            if (mCurrentTelemetryData != null) {
                // For example, flightState 3 with the backup recorder enabled, no recorder yet and
                // the client reporting false creates one recorder. mIsDroneFlying is set for any
                // of states 2 to 5, even when the recorder conditions fail.
                if (mCurrentTelemetryData.flightState == 2 ||
                    mCurrentTelemetryData.flightState == 3 ||
                    mCurrentTelemetryData.flightState == 4 ||
                    mCurrentTelemetryData.flightState == 5) {

                    // Boolean.FALSE.equals starts the recorder only on an explicit false, so a
                    // null result from isClientConnected never starts it. The mFlightRecorder null
                    // check keeps one recorder across repeated handshakes.
                    if (mBackupRecorderEnabled && mFlightRecorder == null
                            && Boolean.FALSE.equals(GroundStationManager.getWiflinkClient().isClientConnected())) {
                        mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
                        mVideoRecordingInProgress = true;
                    }
                    mIsDroneFlying = true;
                }
            }

            // A manager that lacks a product instance or an air link ends the method here, before
            // the HDMI settings. A null manager passes this check, but the instanceof test below
            // is false for null, so the HDMI settings are skipped too.
            SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
            if (sdkManager != null) {
                if (sdkManager.getProductInstance() == null) return;
                if (sdkManager.getAirLink() == null) return;

            }

            // Only on the DJI manager, the secondary display mode is sent from inside the
            // bandwidth callback after a 2000 ms sleep. This keeps the two settings in order and 2
            // s apart. The sleep blocks whichever thread runs the callback. If the sleep throws,
            // the error is logged and the second setting is still sent.
            if (sdkManager instanceof DjiSDKManagerImpl) {
                GroundStationManager.getRemoteControllerHDSettings()
                    .setBandwidthAllocationForHDMIVideoInputPort(e -> {
                        Timber.tag(TAG).v("HDMI Bandwidth allocation result code: " + e);
                        try {
                            //wait between setting these two settings
                            Thread.sleep(2000);
                        } catch (Exception e1) {
                            Timber.tag(TAG).e("GroundStationManager.getRemoteControllerHDSettings().setBandwidthAllocationForHDMIVideoInputPort() " + e1.getMessage());
                        }
                        GroundStationManager.getRemoteControllerHDSettings()
                            .setSecondaryVideoDisplay(r -> Timber.tag(TAG).v("Secondary display mode result code: " + r));
                    });
            }
        }
    }

    private void disableDataDisplay() {
        updateDroneData();
    }

    @Override
    public void updateFlightPreparationSection() {
        // Nothing is touched while the activity is not interacting or the view is gone.
        if (!mActivityIsInteracting) {
            return;
        }
        if (mView == null) {
            return;
        }
        final MainContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        //Flight state
        final boolean aircraftArmedOrArming;
        if (mCurrentTelemetryData != null) {
            // Any flightState other than 1 counts as armed or arming. With no telemetry yet the
            // aircraft is treated as on the ground.
            aircraftArmedOrArming = mCurrentTelemetryData.flightState != 1;
        } else {
            aircraftArmedOrArming = false;
        }

        //Aircraft readiness
        final boolean aircraftReady = mRobotConnectionState >= 4;

        //Ask for motor and battery diagnostics once the aircraft is ready
        if (aircraftReady) {
            // The listener is registered before the request is sent, so the reply has a receiver.
            // The request repeats on every update while mIsMotorHoursAsked is false.
            if (mMotorStatusUseCase != null && !mIsMotorHoursAsked) {
                mMotorStatusUseCase.setMotorsDiagnoseListener(this);
                mMotorStatusUseCase.askMotorsDiagnosis();
            }

            if (mBatteryBmsStatusUseCase != null && !mIsBatteryCyclesAsked) {
                // Called on every update with a ready aircraft while mIsBatteryCyclesAsked is
                // false.
                mBatteryBmsStatusUseCase.addListener(this);
            }
        }

        Timber.tag(TAG).d(String.format("updateFlightPreparationSection -> drone is armed:%s, aircraftArmedOrArming:%s, aircraftReady:%s, mSettingsVisible:%s, mVideoIsActive:%s, mVideoIsShown:%s",
                mDroneIsArmed, aircraftArmedOrArming, aircraftReady, mSettingsVisible, mVideoIsActive, mVideoIsShown));

        // Aircraft on the ground, settings hidden and camera not started manually
        if (!aircraftArmedOrArming && !mSettingsVisible && mCameraStartType != CameraStartType.STARTED_MANUALLY) {
            view.showFlightPreparationElements(aircraftReady);
            view.setStartStopCameraButtonVisibility(aircraftReady && mVideoIsActive);
        } else { // Drone is armed or settings shown or camera started manually
            view.hideFlightPreparationElements();
            // An open settings panel hides the button in every flight state.
            if (mSettingsVisible) { // If settings panel is shown => We disable the StartStopCam button
                view.setStartStopCameraButtonVisibility(false);
            } else {
                view.setStartStopCameraButtonVisibility(aircraftReady && !aircraftArmedOrArming
                        && mCameraStartType == CameraStartType.STARTED_MANUALLY);
            }
        }
    }

    /**
     * Acts only while the drone is not armed. The start type goes back to STOPPED only if the view
     * is still alive, but stopCamera runs either way.
     */
    private void resetFlightPreparationSectionState() {
        Timber.tag(TAG).d("resetFlightPreparationSectionState -> drone is armed:" + mDroneIsArmed);
        if (mView == null) {
            return;
        }
        final MainContract.TheView view = mView.get();

        if (!mDroneIsArmed) {
            if (view != null) {
                view.setStartStopCameraState(false, true, false);
                mCameraStartType = CameraStartType.STOPPED;
            }
            stopCamera(); // Ensure the camera is stopped
        }
    }

    private void recenterCompass() {
        if (mCurrentAircraftState == null || mCurrentTelemetryData == null) {
            return; //do nothing
        }

        // Only source 0 counts as direct control; with any other source no command is sent.
        boolean directControl = mSourceSelectUseCase.getCurrentSource() == 0;

        //Compass re-centering only supported for protocol 1.0 and above
        boolean supportsFeature = mCurrentAircraftState.protocolMajorVersion >= 1;

        // The result of the reset is ignored.
        if (supportsFeature && directControl) {
            //send reset command
            mResetAircraftHeadingUseCase.resetHeading(success -> {
            });
        }
    }

    private void resetAltitude() {
        if (mCurrentAircraftState == null || mCurrentTelemetryData == null) {
            return; //do nothing
        }

        boolean directControl = mSourceSelectUseCase.getCurrentSource() == 0;

        //Altitude reset only supported for protocol 1.1 and above
        boolean supportsFeature = mCurrentAircraftState.protocolMajorVersion >= 1 &&
                mCurrentAircraftState.protocolMinorVersion >= 1;

        if (supportsFeature && directControl) {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    // The animation starts before the command is sent and does not depend on its
                    // result.
                    view.animateAltitudeText();
                }
            }
            //send reset command
            mResetAircraftAltitudeUseCase.resetAltitude(success -> {
            });
        }
    }

    @Override
    public void triggerWarningAction(WarningsEnum we) {
        // With mView null the whole method does nothing. With a collected view,
        // settingsButtonPressed still runs but no navigation happens.
        if (mView != null) {
            MainContract.TheView view = mView.get();

            // Outdated aircraft firmware
            if (we == WarningsEnum.WARNING_OUTDATED_AIRCRAFT_FW) {
                if (view != null) {
                    Router.goToFirmwareTransferScreen(view.getTheContext());
                }
            } else if (we == WarningsEnum.ERROR_OF_SENSOR_BROKEN || we == WarningsEnum.WARNING_MOTOR_OVERHEATING || we == WarningsEnum.WARNING_MOTOR_HOURS_WARNING) {
                settingsButtonPressed();
                if (view != null) {
                    view.navigateToSettingsMaintenanceFragment();
                }
            } else if (we == WarningsEnum.WARNING_BATTERY_WARNING || we == WarningsEnum.WARNING_BATTERY_ERROR || we == WarningsEnum.WARNING_BATTERY_35_CYCLES) {
                settingsButtonPressed();
                if (view != null) {
                    view.navigateToBatteryFragment();
                }
            }
        }
    }

    /**
     * Acknowledgements of aircraft warnings follow one pattern: set the flag on the shared
     * aircraft state, pass the state to updateUserRelatedState, then refresh the drone data.
     * Without an aircraft state only the refresh happens.
     */
    @Override
    public void acknowledgeIndeterminateBattery() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.unreliableBatteryLevelAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeLogSDCard() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.logSDCardAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeSlowLogSDCard() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.slowLogSDCardWriteSpeedAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeThrustMode() {
        // Controller session flags are set in place and only the controller data is refreshed; no
        // use case is called.
        if (mControllerSessionState != null) {
            mControllerSessionState.thrustModeAcknowledged = true;
        }
        updateControllerData();
    }


    @Override
    public void acknowledgeRcBatteryLow() {
        if (mControllerSessionState != null) {
            mControllerSessionState.batteryPercentAcknowledged = true;
        }

        updateControllerData();
    }

    @Override
    public void acknowledgeThermalCamIssue() {
        if (mCurrentAircraftState != null) {
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
            mCurrentAircraftState.thermalCameraProblemAcknowledged = true;
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeServiceWarning() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.serviceDueWarningAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeManualRadioChannel() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.manualRadioChannelWarningAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeCameraIssue() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.cameraProblemAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgePayloadTemp() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.payloadTempAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeCamStoppedRecording() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.camStoppedRecordingAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeLightingTemp() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.lightingTempAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeMotorHours() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.motorHoursAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeBatteryWarning() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.batteryWarningAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeRecordingError() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.recordingWarningAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeCameraSDCardMissingWarning() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.cameraSDCardMissingAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeIncompatibleCameraSDCardWarning() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.incompatibleCameraSDCardAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeBattery35Cycles() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.batteryCyclesAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeOpticalFlowSensorBroken() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.opticalFlowSensorBrokenAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }
        updateDroneData();
    }

    @Override
    public void acknowledgeDeviceTemperatureWarning() {
        // Mission state acknowledgements refresh the warnings rather than the drone data.
        if (mMissionState != null) {
            mMissionState.deviceTemperatureWarningAcknowledged = true;
        }
        updateWarnings();
    }

    @Override
    public void acknowledgeOldFirmwareWarning() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.outdatedAvionicsAcknowledged = true;
        }
        updateWarnings();
    }

    @Override
    public void acknowledgeOldFirmwareWarningGoToManual() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.outdatedAvionicsGoToManualAcknowledged = true;
        }

        updateWarnings();
    }

    @Override
    public void acknowledgeInternalStorageWarning() {
        if (mMissionState != null) {
            mMissionState.internalStorageWarningAcknowledged = true;
        }

        updateWarnings();
    }

    @Override
    public void acknowledgeRobotCameraStorageWarning() {
        if (mMissionState != null) {
            mMissionState.robotCameraStorageWarningAcknowledged = true;
        }

        updateWarnings();
    }

    @Override
    public void acknowledgeAssistCtrlMode() {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.assistCtrlModeAcknowledged = true;
            mAircraftStateUpdateUseCase.updateUserRelatedState(mCurrentAircraftState);
        }

        updateDroneData();
    }

}
