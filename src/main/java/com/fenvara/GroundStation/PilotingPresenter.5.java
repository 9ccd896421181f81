package com.fenvara.GroundStation;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.HandshakeState;
import com.fenvara.GroundStation.sdk.HwState;
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SdkAntenna;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.warnings.DebugWarningsEnum;
import com.fenvara.GroundStation.workarounds.RadioQualitySetup;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import timber.log.Timber;

public class PilotingPresenter extends BasePresenter<MainContract.TheView>
        implements ConnectionStateChangeListener, VideoFramesListener, OnAircraftDataUpdateListener, TemperatureReadingUseCase.TemperatureListener, StorageSpaceCheckingUseCase.LimitedInternalStorageListener, SDKRegistrationManager.RegistrationStatusUpdateListener, FlightNamingRecorder.FlightNamingChangeListener, CameraRecResolutionUseCase.CameraRecResolutionHandler, SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener, MotorStatusUseCase.MotorsStatusUpdateListener, BatteryBmsStatusUseCase.BatteryBmsStatusHandler, MainContract.ThePresenter {

    //DEBUG:
    private static final String TAG = PilotingPresenter.class.getSimpleName();
    /**
     * DEBUG watchdog:
     */
    private long mTelemetryWatchdogStartingTimeDiff = 0L;
    private int mUnreliableTelemetryPacketsCount = 0;
    private int mFrameBeforeUnreliableComCheckCount = 0;
    private boolean mIsTimeDriftWatchdogInit = false;
    private CameraRecResolutionUseCase mCamRecResUseCase;
    /**
     * Telemetry info
     */
    private ControllerSessionState mControllerSessionState;
    private boolean mIsTelemetryDataUnreliable = false;
    private AircraftState mCurrentAircraftState;
    private TelemetryData mCurrentTelemetryData;
    private boolean mRCAntennaSignalAvailable = false;
    private boolean mDataRateAvailable = false;
    private int mDataRate;
    private boolean mDroneAntennaSignalAvailable = false;
    /**
     * UNKNOWN until the controller mode query succeeds.
     */
    private Wrapper<RCControllerMode> mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);

    /**
     * Flight naming
     */
    private FlightNamingRecorder.FlightNaming mCurrentFlightNaming;
    private boolean mFlightNamingVisible = true;

    private CameraFeedShown mCameraFeedShown = CameraFeedShown.NOTHING;
    /**
     * Connection progress level from 0 to 4. Camera switching and the telemetry watchdog need 4.
     */
    private int mRobotConnectionState = 0;
    /**
     * If radio callbacks are already attached
     */
    private boolean mRadioCallbacksRegistered;
    /**
     * If the battery callback is successfully registered
     */
    private boolean mBatteryCallbackRegistered;
    private boolean mDroneIsArmed = false;
    private boolean mFlinkCamFeedStopped = false;
    private boolean mVideoIsActive;
    private boolean mVideoIsShown;
    //Link health
    private RadioQualitySetup mRadioQualitySetup;

    private WeakReference<MainContract.TheView> mView;
    private boolean mIsCameraVideoFeedOn;
    private boolean mIsCameraHdmiError;

    /**
     * SDK broadcasts
     */
    private CallbackOneParam<Integer> mControllerBatteryStateCallback;
    private CallbackOneParam<SdkAntenna> mRCSignalInformationCallbackDJI;
    private CallbackOneParam<SdkAntenna> mAirLinkRssiInformationCallbackDJI;
    private CallbackOneParam<Integer> mUplinkSignalQualityCallback;
    private CallbackOneParam<Integer> mDownlinkSignalQualityCallback;
    private CallbackOneParam<SdkAntenna> mRCSignalInformationCallbackNeptune;
    private CallbackOneParam<SdkAntenna> mAirLinkRssiInformationCallbackNeptune;

    private HashSet<DebugWarningsEnum> mCustomWarningFlags;

    private SourceSelectUseCase mSourceSelectUseCase;

    /**
     * Feed currently shown. NOTHING is the state before the first switch.
     */
    public enum CameraFeedShown {
        NOTHING, HDMI, ANALOG, THERMAL
    }

    private void initFlightData() {

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

        if (sdkManager != null) {
            if (sdkManager.isRemoteControllerAvailable() && sdkManager.isRemoteControllerConnected()) {
                // Both flags keep repeated calls to initFlightData from registering the same
                // callbacks twice.
                if (!mBatteryCallbackRegistered) {
                    sdkManager.registerCallbackBatteryState(mControllerBatteryStateCallback);
                    mBatteryCallbackRegistered = true;
                }

                if (sdkManager.isSDKAirLinkAvailable()) {
                    if (!mRadioCallbacksRegistered) {

                        // Maris registers only the two RSSI callbacks, while DJI also registers
                        // uplink and downlink quality. Any other manager type registers nothing
                        // but is still marked as registered.
                        if (sdkManager instanceof MarisSDKManagerImpl) {
                            sdkManager.registerRCAntennaRSSI(mRCSignalInformationCallbackNeptune);
                            sdkManager.registerAircraftAntennaRSSI(mAirLinkRssiInformationCallbackNeptune);
                        } else if (sdkManager instanceof DjiSDKManagerImpl) {
                            sdkManager.registerRCAntennaRSSI(mRCSignalInformationCallbackDJI);
                            sdkManager.registerAircraftAntennaRSSI(mAirLinkRssiInformationCallbackDJI);
                            sdkManager.registerUplinkSignalQuality(mUplinkSignalQualityCallback);
                            sdkManager.registerDownlinkSignalQuality(mDownlinkSignalQualityCallback);
                        }

                        //Ask for the current Telemetry RC state to catch up with the connection if needed
                        sdkManager.catchUpWithConnectionState();

                        mRadioCallbacksRegistered = true;
                    }
                } else {
                    // Clears availability so no stale signal values are shown while the air link
                    // is unavailable.
                    mRCAntennaSignalAvailable = false;
                    mDataRateAvailable = false;
                    mDroneAntennaSignalAvailable = false;
                }
                updateSignalStrengthData();

                //Get the Controller Mode to add the appropriate listeners:
                sdkManager.getControllerMode(new CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>() {
                    @Override
                    public void onSuccess(Wrapper<RCControllerMode> target) {
                        mControllerMode = target;

                        initFlightDataWithControllerMode();
                    }

                    @Override
                    public void onError(SDKError sdkError) {
                    }
                }, null);
            }

            // Runs even when the remote controller is unavailable or disconnected.
            updateControllerData();

        } else {
            Timber.tag(TAG).v("No remote controller available, sdkManager is null");
            updateSignalStrengthData();
            // UNKNOWN hides the altitude mode (which needs MASTER) and does not hide flight naming
            // (which only SLAVE does).
            mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);
        }
    }


    private CallbackOneParam<HwState> mControllerHardwareStateCallback;

    private void initFlightDataWithControllerMode() {

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

        if (sdkManager != null) {
            sdkManager.registerCallbackHwState(mControllerHardwareStateCallback);
        }
    }

    /**
     * Data rate from the lib ONLY
     */
    private void getDataRateAndUpdate() {

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {

            // Only a successful reading marks the data rate as available. Errors keep the previous
            // value and flag.
            sdkManager.getDataRateAndUpdate(
                    dataRate -> {
                        mDataRateAvailable = true;
                        mDataRate = dataRate;
                        return Unit.INSTANCE;
                    },
                    error -> {
                        if (error != null) {
                            Timber.tag(TAG).v("Link Bandwidth Callback Error: " + error);
                        }
                        return Unit.INSTANCE;
                    });
        }
    }


    /**
     * Shows the robot connection state in the progress bar
     */
    private void updateProgressBar() {
        if (mView != null) {
            MainContract.TheView view = mView.get();
            // The view is resolved before posting, so the posted block keeps a strong reference to
            // it.
            if (view == null) return;

            runOnUiThread(() -> {
                // Connection states run from 0 to 4, and any other value leaves the bar unchanged.
                // On Maris, CONNECTING is notified before level 3 is set and CONNECTED after level
                // 4 is set.
                switch (mRobotConnectionState) {
                    case 0:
                        view.setConnectionProgressBarLevel(0);
                        break;
                    case 1:
                        view.setConnectionProgressBarLevel(1);
                        break;
                    case 2:
                        view.setConnectionProgressBarLevel(2);
                        break;
                    case 3:
                        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                            view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTING);
                        }
                        view.setConnectionProgressBarLevel(3);
                        break;
                    case 4:
                        view.setConnectionProgressBarLevel(4);

                        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                            view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTED);
                        }
                        break;
                }
            });
        }
    }

    private void updateDroneData() {

        // Runs on the caller's thread and posts its own UI work. The remaining steps run in one
        // posted block.
        updateUISelection();

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

        runOnUiThread(() -> {

            updateCameraSource();
            updateWarnings();
            updateAlarms();
            updatePreArmingSequence();

            // Radio quality is updated only for DJI with an assigned robot whose model can change
            // the camera stream state.
            if (sdkManager instanceof DjiSDKManagerImpl &&
                    RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().canChangeCameraStreamState()) {
                mRadioQualitySetup.update(mCurrentTelemetryData, mCurrentAircraftState);
            }

            updatePOIFeedback();

            updateFlightNamingAvailability();

            updateCamRecRes();

            updateCamFeedState();

            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    view.setAircraftAndTelemetryData(mCurrentAircraftState, mCurrentTelemetryData);
                }
            }
        });
    }

    private void updateControllerData() {

        updateUISelection();

        runOnUiThread(() -> {

            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    // Altitude mode is shown only when this controller is MASTER.
                    view.setAltitudeModeVisibility(mControllerMode.getReturnType() == RCControllerMode.MASTER);
                    view.setControllerData(mControllerSessionState);
                }
            }
        });
    }

    /**
     * Selects the camera source (HDMI, analog or thermal) matching the telemetry
     * when the video sources are interlaced or the source selection is automatic.
     */
    private void updateCameraSource() {

        if (mView != null) {

            MainContract.TheView view = mView.get();

            if (view == null) return;

            // Asks for a video feed on every update until mVideoIsActive is true.
            if (!mVideoIsActive) {
                GroundStationManager.getSDKDeviceVideoFeeder().createVideoFeed();
                initIsVideoReceived();
            }

            //After an activity restart (permission), select the current source:
            if (mCurrentTelemetryData != null &&
                    RobotModelHolder.isRobotAssigned()) {

                if (RobotModelHolder.getRobotModel().hasMultipleVideoSourceEnterlaced() ||
                        mSourceSelectUseCase.getCurrentSource() == 1) {

                    CameraFeedShown cameraFeedWanted;

                    // Feed 1 always means thermal, whatever the analog flag says.
                    if (mCurrentTelemetryData.cameraFeed == 1) {
                        cameraFeedWanted = CameraFeedShown.THERMAL;
                    } else {
                        if (mCurrentTelemetryData.isVideoFeedSourceAnalog) {
                            cameraFeedWanted = CameraFeedShown.ANALOG;
                        } else {
                            cameraFeedWanted = CameraFeedShown.HDMI;
                        }
                    }

                    // The switch happens only at connection state 4 or higher. Below that,
                    // mCameraFeedShown keeps its old value, so the wanted feed is applied on a
                    // later update.
                    if (mCameraFeedShown != cameraFeedWanted && mRobotConnectionState > 3) {
                        mCameraFeedShown = cameraFeedWanted;

                        Timber.tag(TAG).d("New camera feed: " + mCameraFeedShown);

                        //Select the the new feed:
                        switch (mCameraFeedShown) {
                            case HDMI:
                                GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(0);
                                break;
                            // Analog and thermal both select source 1. Only analog shows the
                            // restart progress and schedules checkVideoFeed.
                            case ANALOG:
                                view.setVideoFeedRestartProgressShown(true, true);
                                runOnUiThread(this::checkVideoFeed);

                                GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(1);
                                break;
                            case THERMAL:
                                GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(1);
                                break;
                            default:
                                GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(-1);
                                break;
                        }

                        //Update the source rectangle
                        view.updateCameraSurfaceRatio();
                    }
                }
            }
        }
    }

    private void updateUISelection() {

        int uiHighlight = 0;
        int cameraDataShown = 0;

        if (mCurrentTelemetryData != null && mControllerSessionState != null) {
            // Mapping: a pressed C1 button gives 3 and overrides the feed. Feed 0 gives 2 when
            // cameraMode is 0, else 1. Feed 1 gives 4. Any other feed, or missing telemetry or
            // session, gives 0.
            cameraDataShown = mCurrentTelemetryData.cameraFeed == 1 ? 1 : 0;

            if (mControllerSessionState.c1ButtonPressed) {
                uiHighlight = 3;
            } else {
                if (mCurrentTelemetryData.cameraFeed == 0) {
                    uiHighlight = mCurrentTelemetryData.cameraMode == 0 ? 2 : 1;
                } else if (mCurrentTelemetryData.cameraFeed == 1) {
                    uiHighlight = 4;
                }
            }
        }

        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {

                // Copies are needed because uiHighlight and cameraDataShown are reassigned, and a
                // Java lambda can only capture effectively final locals.
                int uiHighlightValue = uiHighlight;
                int cameraDataShownValue = cameraDataShown;

                runOnUiThread(() -> {

                    view.setUIHighlight(uiHighlightValue);
                    view.setCameraDataShown(cameraDataShownValue);
                });
            }
        }
    }

    private void updateFlightNaming() {
        if (mView != null) {

            MainContract.TheView view = mView.get();

            if (view == null) return;

            runOnUiThread(() -> {

                boolean isFlightNumberShown = !mCurrentFlightNaming.isFlightNumberEtEmpty;

                view.updateFlightNaming(mFlightNamingVisible, isFlightNumberShown, mCurrentFlightNaming.missionName, mCurrentFlightNaming.flightName, mCurrentFlightNaming.flightNumber);
            });
        }
    }

    private void updateFlightNamingAvailability() {
        // Visible only on source 0 and when not in SLAVE mode, so UNKNOWN and MASTER both show it.
        boolean newFlightNamingVisible = mSourceSelectUseCase.getCurrentSource() == 0 &&
                mControllerMode.getReturnType() != RCControllerMode.SLAVE;

        //Check if the state changed:
        if (mFlightNamingVisible != newFlightNamingVisible) {
            mFlightNamingVisible = newFlightNamingVisible;

            updateFlightNaming();
        }
    }

    /**
     * Set the enable state of the resolution button in function of the armed or idle state.
     */
    private void updateCamRecRes() {
        // Same rule as arming: flightState 1 is idle, and missing telemetry leaves the resolution
        // button enabled.
        boolean isDroneInFlight = mCurrentTelemetryData != null && mCurrentTelemetryData.flightState != 1;
        if (mCamRecResUseCase != null) {
            mCamRecResUseCase.setCamRecResEnabled(!isDroneInFlight);
        }
    }

    private void updateCamFeedState() {

        // Any flightState other than 1 counts as armed. Without telemetry the drone is treated as
        // not armed.
        mDroneIsArmed = mCurrentTelemetryData != null && mCurrentTelemetryData.flightState != 1;

        //Check and react to state changes on the cam feed
        boolean cameraVideoFeedIsOn = mCurrentTelemetryData != null && mCurrentTelemetryData.isCameraVideoFeedOn;

        if (cameraVideoFeedIsOn != mIsCameraVideoFeedOn) {

            if (!mDroneIsArmed || mCurrentTelemetryData != null) {
                Timber.tag(TAG).d("updateCamFeedState, cameraVideoFeedIsOn (flink) changed to:" + cameraVideoFeedIsOn + ", mDroneIsArmed:" + mDroneIsArmed);

                // Only on-to-off transitions set the stopped flag here.
                if (!cameraVideoFeedIsOn) {
                    mFlinkCamFeedStopped = true;
                }
                //UI updated to the view:
                if (mVideoIsShown) {
                    if (mView != null) {

                        MainContract.TheView view = mView.get();

                        if (view != null) {
                            view.setStartStopCameraState(cameraVideoFeedIsOn, true, false);
                        } else {
                            Timber.tag(TAG).d("updateCamFeedState, no view to check/uncheck button");
                        }
                    }
                }
                mIsCameraVideoFeedOn = cameraVideoFeedIsOn;
            }
        }

        //Hdmi video
        boolean cameraHDMIIsNowError = mCurrentTelemetryData != null && mCurrentTelemetryData.isCameraHdmiError;
        if (cameraHDMIIsNowError != mIsCameraHdmiError) {
            Timber.tag(TAG).d("updateCamFeedState, mIsCameraHdmiError changed to:" + cameraHDMIIsNowError);
            mIsCameraHdmiError = cameraHDMIIsNowError;
        }
    }

    private void resetCamFeedState() {
        //Reset the cam feed state:
        mFlinkCamFeedStopped = true;
        // Unlike updateCamFeedState, this pushes the off state to the view whether or not video is
        // shown.
        mIsCameraVideoFeedOn = false;

        if (mView != null) {

            MainContract.TheView view = mView.get();

            if (view != null) {
                view.setStartStopCameraState(mIsCameraVideoFeedOn, true, false);
            } else {
                Timber.tag(TAG).d("resetCamFeedState, no view to check/uncheck button");
            }
        }
    }

    /**
     * Flags the telemetry data as unreliable when the drift between the tablet clock and the
     * battery uptime stays too large for too many frames.
     */
    private void checkAircraftTelemetryReliability() {
        // When source 1 is selected, the watchdog neither checks nor resets, so its counters and
        // offset carry over when another source is selected again.
        if (mSourceSelectUseCase == null || mSourceSelectUseCase.getCurrentSource() != 1) {
            if (mCurrentTelemetryData != null &&
                    mCurrentTelemetryData.batteryDataAvailable &&
                    mRobotConnectionState >= 4) {

                if (!mIsTimeDriftWatchdogInit) {
                    // Counts only frames that have battery data at connection state 4 or higher.
                    mFrameBeforeUnreliableComCheckCount++;

                    if (mFrameBeforeUnreliableComCheckCount >= 20) {
                        // Reference offset between the tablet's monotonic clock and the battery
                        // uptime, both in whole seconds. For example, nanoTime 1,000,000,000,000
                        // ns is 1000 s; with batteryUptime 300 the offset is 700. It is taken only
                        // once, after the first 20 qualifying frames.
                        mTelemetryWatchdogStartingTimeDiff = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - mCurrentTelemetryData.batteryUptime;

                        Timber.tag(TAG).i("Telemetry watchdog timestamp diff between drone and tablet was:" + mTelemetryWatchdogStartingTimeDiff);

                        mIsTimeDriftWatchdogInit = true;
                    }
                } else {

                    SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

                    // Drift is zero while both clocks advance together. For example, 1010 s minus
                    // uptime 310 minus offset 700 gives 0. If the uptime is stuck at 300, the
                    // drift is 10.
                    long timeDrift = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - mCurrentTelemetryData.batteryUptime - mTelemetryWatchdogStartingTimeDiff;
                    // Maris links get twice the tolerance: 10 s instead of 5 s. The test is
                    // strict, so a drift of exactly 5 (or 10) counts as out of tolerance.
                    int toleranceCoef = sdkManager instanceof MarisSDKManagerImpl ? 2 : 1;

                    int timeDriftTolerance = 5 * toleranceCoef;

                    if (Math.abs(timeDrift) < timeDriftTolerance) {
                        mUnreliableTelemetryPacketsCount = 0;

                        //Reset the flag for Maris if recovered
                        if (sdkManager instanceof MarisSDKManagerImpl) {
                            if (mIsTelemetryDataUnreliable) {

                                mIsTelemetryDataUnreliable = false;
                                Timber.tag(TAG).i("Reset unreliable telemetry flag" +
                                        " - Time drift recovered to " + timeDrift);
                            }
                        }
                    } else {
                        mUnreliableTelemetryPacketsCount++;

                        int unreliableTelemetryMaxFramesCount = 15;

                        // Needs 15 consecutive out-of-tolerance frames, because any frame within
                        // tolerance sets the counter back to 0.
                        if (mUnreliableTelemetryPacketsCount >= unreliableTelemetryMaxFramesCount) {
                            mIsTelemetryDataUnreliable = true;
                            Timber.tag(TAG).e("Unreliable telemetry data! Current time drift is " + timeDrift);
                        }
                    }
                }
            } else {

                //Reset the timestamp check:
                mTelemetryWatchdogStartingTimeDiff = 0;
                mUnreliableTelemetryPacketsCount = 0;
                mFrameBeforeUnreliableComCheckCount = 0;
                mIsTimeDriftWatchdogInit = false;

                Timber.tag(TAG).i("Telemetry watchdog timestamp reset to 0");
            }
        }
    }

    public void updateWarningFlags(HashSet<DebugWarningsEnum> customWarningFlags) {

        MainContract.TheView view = mView.get();
        // Flags are dropped while the debug panes are hidden and kept when there is no pager
        // adapter.
        if (view.getPagerAdapter() != null && !view.getPagerAdapter().debugPanesVisible()) {
            return;
        }

        this.mCustomWarningFlags = customWarningFlags;
    }

    /**
     * isActive must not be null, because unboxing a null Boolean throws NullPointerException. Only
     * UNRELIABLE_DATA has an effect.
     */
    public void updatePermanentError(DebugWarningsEnum warningEnum, Boolean isActive) {

        switch (warningEnum) {
            case UNRELIABLE_DATA:
                mIsTelemetryDataUnreliable = isActive;
                break;
            default:
                break;
        }
    }
}
