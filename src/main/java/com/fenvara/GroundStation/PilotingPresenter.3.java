package com.fenvara.GroundStation;
import android.os.Handler;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.sdk.HandshakeState;
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CameraStreamControlUseCase;
import com.fenvara.GroundStation.usecases.CurrentSDKRegistrationStatusUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.FlightNamingRecordingUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.RobotStorageReadingUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.usecases.VideoViewingUseCase;
import com.fenvara.GroundStation.utils.Wrapper2Params;
import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

/**
 * Presenter for the piloting screen. It turns connection-state steps, telemetry, video and
 * use-case callbacks into view updates. The view is held weakly, so every view call first checks
 * both the reference and the object it points to.
 */
public class PilotingPresenter extends BasePresenter<MainContract.TheView>
        implements ConnectionStateChangeListener, VideoFramesListener, OnAircraftDataUpdateListener,
        TemperatureReadingUseCase.TemperatureListener, StorageSpaceCheckingUseCase.LimitedInternalStorageListener,
        SDKRegistrationManager.RegistrationStatusUpdateListener, FlightNamingRecorder.FlightNamingChangeListener,
        CameraRecResolutionUseCase.CameraRecResolutionHandler, SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener, BatteryBmsStatusUseCase.BatteryBmsStatusHandler,
        MainContract.ThePresenter {

    private static final String TAG = new TagBuilder("UI", "PilotingPresenter").build();

    private WeakReference<MainContract.TheView> mView;
    private Handler mHandler;
    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    private CurrentSDKRegistrationStatusUseCase mSDKRegistrationUseCase;
    private ControllerSessionState mControllerSessionState;
    private AircraftDataFeedSwitcher mAircraftDataFeeder;
    private VideoViewingUseCase mVideoViewingUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    private FlightNamingRecordingUseCase mFlightNamingUseCase;

    /**
     * Which camera feed the view is showing. It goes back to NOTHING whenever the robot or the
     * controller disconnects.
     */
    public enum CameraFeedShown {
        NOTHING,
        HDMI,
        ANALOG,
        THERMAL
    }

    private long mTelemetryWatchdogStartingTimeDiff = 0;
    private int mUnreliableTelemetryPacketsCount = 0;
    private int mFrameBeforeUnreliableComCheckCount = 0;
    private boolean mIsTimeDriftWatchdogInit = false;
    private final static int NOT_REGISTERED = 0;
    private int mCurrentRegistrationStatus = NOT_REGISTERED;
    private boolean mActivityIsInteracting = false;
    private VideoFramesListener mVideoFramesListener;
    private boolean mIsCameraVideoFeedOn;
    /**
     * Volatile because the frame callback writes it while the polling check on the handler reads
     * it, so the check must see the newest write.
     */
    private volatile long mFrameReceivedTimestampMs;
    private static final int VIDEO_FEED_CHECK_PERIOD_MS = 100;
    private static final int VIDEO_FEED_IS_FROZEN_TIME_MS = 15000;
    private int mNoVideoFrameCounter = 0;
    private boolean mSettingsVisible = false;
    private boolean mVideoIsShown;
    private boolean mVideoIsActive;

    /**
     * How the camera was started. A manual start stops the automatic start from taking over, and
     * STOPPED ends the video feed polling loop.
     */
    private enum CameraStartType {
        STOPPED,
        STARTED_AUTOMATICALLY,
        STARTED_MANUALLY
    }


    //Data transmission state
    private static final int CONNECTED_TO_CONTROLLER_STATE = 2;
    private static final int HANDSHAKE_DONE_STATE = 4;
    private AircraftState mCurrentAircraftState;
    private TelemetryData mCurrentTelemetryData;
    private FlightNamingRecorder.FlightNaming mCurrentFlightNaming;
    private boolean mEngineStarted = false;
    private boolean mFullRedMotorWarningShown = false;
    private boolean mFullRedBatteryWarningShown = false;

    // General State
    private int mRobotConnectionState = 0;
    private boolean mDroneIsArmed = false;
    private boolean mFlinkCamFeedStopped = false;

    // Story to Disconnection or new connection
    private int mPrevConnectionState;

    private CameraFeedShown mCameraFeedShown = CameraFeedShown.NOTHING;
    private boolean mRadSensorDisconnected;
    private CameraStartType mCameraStartType;
    private boolean mIsDroneFlying;
    private boolean mIsMotorHoursAsked;
    private boolean mIsBatteryCyclesAsked;
    private int mBatteryWarning35Cycles;
    private int mBatteryWarning40Cycles;
    private RobotStorageReadingUseCase mRobotStorageReadingUseCase;

    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver25h;
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver23h;

    private CameraStreamControlUseCase mCamStreamCtrlUseCase;


    @Override
    public void compassPressed() {
        recenterCompass();
    }


    @Override
    public void altitudeTextPressed() {
        resetAltitude();
    }


    @Override
    public void startCameraButtonPressed(boolean changeSwitchState) {
        Timber.tag(TAG).d("startCameraButtonPressed, changeSwitchState:" + changeSwitchState);
        // This is set before anything else, so an automatic start cannot override the user's
        // choice.
        mCameraStartType = CameraStartType.STARTED_MANUALLY;
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                boolean mavicAir = mSourceSelectUseCase != null &&
                        mSourceSelectUseCase.getCurrentSource() == 1;

                view.setStartStopCameraState(true, changeSwitchState, mavicAir);
            }
            // The camera is only started while a view reference exists.
            startCamera();
            // Video streams are only enabled when the connection state is past
            // CONNECTED_TO_CONTROLLER_STATE and the assigned robot model allows changing the
            // stream state.
            if(SDKConnectionStateManager.getInstance().getConnectionState() > CONNECTED_TO_CONTROLLER_STATE &&
                    RobotModelHolder.isRobotAssigned() &&
                    RobotModelHolder.getRobotModel().canChangeCameraStreamState()) {
                Timber.tag(TAG).d("startCameraButtonPressed, Enable E2 video streams");
                mNoVideoFrameCounter = 0;
                // Moving the last-frame time back one full period means a frame from before this
                // press can never count as current.
                mFrameReceivedTimestampMs = System.currentTimeMillis() - VIDEO_FEED_CHECK_PERIOD_MS;
                mCamStreamCtrlUseCase.enableVideoStreams();
                if (view != null && Boolean.FALSE.equals(GroundStationManager.getWiflinkClient().isClientConnected())) {
                    view.setVideoFeedRestartProgressShown(
                            !(SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl), false);
                }
                runOnUiThread(this::checkVideoFeed);
            }
        }
        // Cleared here so that a later stop press disables the streams again.
        mFlinkCamFeedStopped = false;
    }


    private void startCamera() {
        initPreviewer();
        updateFlightPreparationSection();
    }


    @Override
    public void stopCameraButtonPressed() {
        Timber.tag(TAG).d("stopCameraButtonPressed");
        mCameraStartType = CameraStartType.STOPPED;
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                view.setStartStopCameraState(false, false, false);
            }
        }
        stopCamera();

        // Streams are only disabled when the robot model supports it and the feed was not already
        // marked as stopped.
        if (RobotModelHolder.isRobotAssigned() &&
                RobotModelHolder.getRobotModel().canChangeCameraStreamState() &&
                !mFlinkCamFeedStopped) {
            Timber.tag(TAG).d("stopCameraButtonPressed, Disable E2 video streams");
            mCamStreamCtrlUseCase.disableVideoStreams();
        }
    }


    private void stopCamera() {
        uninitPreviewer();
        updateFlightPreparationSection();
    }


    private void startCameraAutomaticallyIfNeeded() {
        // No automatic start without telemetry, while video is already shown, or after the user
        // started the camera manually.
        if (mCurrentTelemetryData == null ||
                    mVideoIsShown ||
                    mCameraStartType == CameraStartType.STARTED_MANUALLY) {
            return;
        }
        // Only flight states 2 through 5 start the camera automatically.
        if (mCurrentTelemetryData.flightState == 2 ||
                mCurrentTelemetryData.flightState == 3 ||
                mCurrentTelemetryData.flightState == 4 ||
                mCurrentTelemetryData.flightState == 5) {
            mCameraStartType = CameraStartType.STARTED_AUTOMATICALLY;
            startCamera();
        }
    }


    // Polls until video frames arrive; restarts the streams when the feed stays frozen too long
    public void checkVideoFeed() {
        // Polling stops once video is received, the camera is stopped, or the controller session
        // is gone because the controller disconnected.
        if (!isVideoReceived() &&
                mCameraStartType != CameraStartType.STOPPED &&
                mControllerSessionState != null) {
            mHandler.postDelayed(this::checkVideoFeed, VIDEO_FEED_CHECK_PERIOD_MS);
            mNoVideoFrameCounter++;
            // The counter is multiplied by the 100 ms period to give the time spent waiting. 150
            // polls equal 15000 ms, so the restart happens on poll 151, after about 15.1 s. The
            // counter is then reset, so the next restart needs another full 15 s without frames.
            if ((mNoVideoFrameCounter * VIDEO_FEED_CHECK_PERIOD_MS) > VIDEO_FEED_IS_FROZEN_TIME_MS) {
                Timber.tag(TAG).e("checkVideoFeed: mNoVideoFrameCounter is " +
                        mNoVideoFrameCounter + ", restart video stream.");
                mNoVideoFrameCounter = 0;
                mCamStreamCtrlUseCase.disableVideoStreams();
                mCamStreamCtrlUseCase.enableVideoStreams();
            }
        } else {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    view.setVideoFeedRestartProgressShown(false, false);
                }
            }
            mNoVideoFrameCounter = 0;
        }
    }


    /**
     * The listener is registered only once. It only records the arrival time of the latest frame,
     * which is what isVideoReceived checks.
     */
    private void initIsVideoReceived() {
        if (mVideoFramesListener == null) {
            mVideoFramesListener = new VideoFramesListener() {
                @Override
                public void onVideoFrameReceived(byte[] frame, int frameSize) {
                    mFrameReceivedTimestampMs = System.currentTimeMillis();
                }

                @Override
                public void onVideoStreamStarted() {

                }

                @Override
                public void onVideoStreamStopped() {

                }

                @Override
                public void onVideoStreamReset() {

                }
            };
            GroundStationManager.getSDKDeviceVideoFeeder().addVideoFrameListener(mVideoFramesListener);
        }
    }


    /**
     * The first five polls always count as "no video". This keeps the polling loop, and the
     * restart progress shown with it, running for at least about 500 ms.
     */
    private boolean isVideoReceived() {
        if (mNoVideoFrameCounter < 5) {
            return false;
        }
        // With the Maris SDK manager, the camera feed flag counts as proof of video, and frame
        // timestamps are not checked.
        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl && mIsCameraVideoFeedOn) {
            return true;
        }
        // A frame counts as current only if it arrived less than one poll period, 100 ms, before
        // this check.
        return (System.currentTimeMillis() - mFrameReceivedTimestampMs) < (VIDEO_FEED_CHECK_PERIOD_MS);
    }


    @Override
    public void setMissionName(String missionName) {
        // A null name, or no cached naming yet, is ignored. The other naming fields are carried
        // over from the cached copy.
        if (missionName != null && mCurrentFlightNaming != null) {
            mFlightNamingUseCase.saveCurrentFlightNaming(missionName,
                    mCurrentFlightNaming.flightName,
                    mCurrentFlightNaming.flightNumber,
                    mCurrentFlightNaming.isFlightNumberEtEmpty);
            // The cached naming is read back after saving, so it matches what the use case stored.
            mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();
            updateFlightNaming();
        }
    }


    @Override
    public void setFlightName(String flightName) {
        if (flightName != null && mCurrentFlightNaming != null) {
            mFlightNamingUseCase.saveCurrentFlightNaming(mCurrentFlightNaming.missionName,
                    flightName,
                    mCurrentFlightNaming.flightNumber,
                    mCurrentFlightNaming.isFlightNumberEtEmpty);
            mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();
            updateFlightNaming();
        }
    }


    @Override
    public void setFlightNumber(int flightNumber, boolean isEmpty) {
        if (mCurrentFlightNaming != null) {
            mFlightNamingUseCase.saveCurrentFlightNaming(mCurrentFlightNaming.missionName,
                    mCurrentFlightNaming.flightName,
                    flightNumber,
                    isEmpty);
            mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();
            updateFlightNaming();
        }
    }


    @Override
    public boolean backKeyPressed() {
        if (mSettingsVisible) {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    view.setSettingsVisibility(false);
                }
            }
            mSettingsVisible = false;
            updateFlightPreparationSection();
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void viewGoesInForeground() {
        // The interaction flag is updated even before the engine starts. Previewer and data
        // display work only runs once it has started.
        mActivityIsInteracting = true;
        if (!mEngineStarted) {
            return;
        }
        Timber.tag(TAG).i("Update product info on resume");
        initPreviewer();
        initDataDisplayIfPossible();
        updateFlightPreparationSection();
    }


    @Override
    public void viewNoMoreInForeground() {
        mActivityIsInteracting = false;
        if (!mEngineStarted) {
            return;
        }
        uninitPreviewer();
        disableDataDisplay();
    }


    @Override
    public void notifySettingsChanged() {
        readHUDSettings();
    }


    @Override
    public void cameraRecResolutionChanged(CameraRecResolutionUseCase.CamRecResolution resolution) {
        if ( mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                runOnUiThread(() -> view.setCamRecordingResolution(resolution));
            }
        }
    }


    @Override
    public void cameraRecResolutionVisibility(boolean isVisible) {
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                runOnUiThread(() -> view.setCamRecordingResolutionIconVisibility(isVisible));
            }
        }
    }


    private void onControllerConnect() {
        // Each controller connection starts a new session state. The session is cleared on
        // controller disconnect.
        mControllerSessionState = new ControllerSessionState();
        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    runOnUiThread(() -> view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTING));
                }
            }
        }
        updateConnectionState();
        initFlightData();
    }


    private void onRobotConnect() {
        initFlightData();
        initPreviewer();
        enableDataDisplay();

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.catchUpWithConnectionState();
        }
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                runOnUiThread(() -> view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTED));
            }
        }
    }


    private void updateConnectionState() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            // The catch-up and RC role update run after 2500 ms, on the handler.
            mHandler.postDelayed(() -> {
                sdkManager.catchUpWithConnectionState();
                sdkManager.updateRCrole();
            }, 2500);
        }
    }


    private void onHandshakeComplete() {
        initDroneSessionData();
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                view.playConnectionSound();
            }
        }
        // The data display is enabled on the UI thread.
        runOnUiThread(this::enableDataDisplay);
        mRobotStorageReadingUseCase.askStorageSpaceStatus();
    }


    private void onHandshakeReset() {
        mRobotStorageReadingUseCase.reset();
        runOnUiThread(this::disableDataDisplay);
        resetFlightPreparationSectionState();
    }


    private void onRobotDisconnect() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                view.playDisconnectionSound();
                if (sdkManager instanceof MarisSDKManagerImpl) {
                    runOnUiThread(() -> view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTING));
                }
            }
        }
        onRobotOrControllerDisconnected();
    }


    /**
     * On controller loss the session is dropped and the armed flag is cleared before the shared
     * disconnect handling runs.
     */
    private void onControllerDisconnect() {
        clearE2TxFrequencies();
        mControllerSessionState = null;
        mDroneIsArmed = false;
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                runOnUiThread(() -> view.notifyUserAboutHandshakeAttempts(HandshakeState.DISCONNECTED));
            }
        }
        onRobotOrControllerDisconnected();
    }


    private void onRobotOrControllerDisconnected() {
        mCameraFeedShown = CameraFeedShown.NOTHING;
        initFlightData();
        updateControllerData();

        // Progress bar display and resetting the preparation section both run on the UI thread.
        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    view.setConnectionProgressBarVisibility(true);
                }
            }
            resetFlightPreparationSectionState();
        });
    }


    private void onRemoteConnectionOffline() {
        mDroneIsArmed = false;
    }


    @Override
    public void onConnectionStateChange(int event) {
        // The stored state is read from the use case, not taken from the event argument. The
        // previous value is kept so that the transition handlers can compare the two.
        int state = mCurrentSourceStateUseCase.getConnectionState();
        mPrevConnectionState = mRobotConnectionState;
        mRobotConnectionState = state;
        catchUpWithStateAfterChange();
    }


    @Override
    public void onConnectionReset() {
        int state = mCurrentSourceStateUseCase.getConnectionState();
        mPrevConnectionState = mRobotConnectionState;
        mRobotConnectionState = state;
        catchUpWithStateAfterChange();
        // After a reset that lands at or above HANDSHAKE_DONE_STATE, the telemetry watchdog
        // counters start over.
        if (mRobotConnectionState >= HANDSHAKE_DONE_STATE) {
            initDroneSessionData();
        }
    }


    /**
     * Rebuilds all cached state from the use cases without running the transition handlers. The
     * previous connection state is left as it was.
     */
    private void catchUpWithState() {
        int state = mCurrentSourceStateUseCase.getConnectionState();
        mRobotConnectionState = state;
        mCurrentRegistrationStatus = mSDKRegistrationUseCase.getRegistrationStatus();
        mCurrentAircraftState = mAircraftDataFeeder.getCurrentAircraftData().aircraftState;
        mCurrentTelemetryData = mAircraftDataFeeder.getCurrentAircraftData().telemetryData;
        mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();

        // State 1 means no controller session, 2 to 4 create a new one, and 0 clears it. Any other
        // non-zero value keeps the existing session but still sets up the display and previewer.
        if (state != 0) {
            Timber.tag(TAG).v("Need to catch up");
            switch (state) {
                case 1:
                    mControllerSessionState = null;
                    break;
                case 2:
                case 3:
                    mControllerSessionState = new ControllerSessionState();
                    break;
                case 4:
                    mControllerSessionState = new ControllerSessionState();
                    break;
            }
            initDataDisplayIfPossible();
            initPreviewer();
        } else {
            mControllerSessionState = null;
        }
        updateProgressBar();
        updateFlightNaming();

    }


    /**
     * Nothing happens unless the state really changed. A jump over several steps runs every
     * handler in between, in order. For example, going from 0 to 4 calls onRemoteConnectionReach,
     * onControllerConnect, onRobotConnect and then onHandshakeComplete. Going down runs the
     * matching handlers in reverse order.
     */
    private void catchUpWithStateAfterChange() {
        if (mPrevConnectionState == mRobotConnectionState) {
            return;
        }

        if (mPrevConnectionState < mRobotConnectionState) {
            Timber.tag(TAG).d("mRobotConnectionState: " + mRobotConnectionState +
                    ", mPrevConnectionState: " + mPrevConnectionState);
            if (mPrevConnectionState <= 0 &&
                    mRobotConnectionState > 0) {
                onRemoteConnectionReach();
            }
            if (mPrevConnectionState <= 1 &&
                    mRobotConnectionState > 1) {
                onControllerConnect();
            }
            if (mPrevConnectionState <= 2 &&
                    mRobotConnectionState > 2) {
                onRobotConnect();
            }
            if (mPrevConnectionState <= 3 &&
                    mRobotConnectionState > 3) {
                onHandshakeComplete();
            }
        }
        // While the drone is flying, a drop in connection keeps the motor and battery warning
        // state. This stops the same warnings from being asked for or shown again after a
        // reconnect in flight.
        if (mPrevConnectionState > mRobotConnectionState) {
            if (!mIsDroneFlying) {
                mIsMotorHoursAsked = false;
                mIsBatteryCyclesAsked = false;
                mFullRedMotorWarningShown = false;
                mFullRedBatteryWarningShown = false;
                if (mMotorsFlightTimeOver25h != null) {
                    mMotorsFlightTimeOver25h.clear();
                }
                if (mMotorsFlightTimeOver23h != null) {
                    mMotorsFlightTimeOver23h.clear();
                }
                // -1 clears the stored battery cycle warning values until they are read again.
                mBatteryWarning35Cycles = -1;
                mBatteryWarning40Cycles = -1;
                mRadSensorDisconnected = false;
            }
            Timber.tag(TAG).d("mRobotConnectionState: " + mRobotConnectionState +
                    ", mPrevConnectionState: " + mPrevConnectionState);
            if (mPrevConnectionState >= 4 &&
                    mRobotConnectionState < 4) {
                onHandshakeReset();
            }
            if (mPrevConnectionState >= 3 &&
                    mRobotConnectionState < 3) {
                onRobotDisconnect();
            }
            if (mPrevConnectionState >= 2 &&
                    mRobotConnectionState < 2) {
                onControllerDisconnect();
            }
            if (mPrevConnectionState >= 1 &&
                    mRobotConnectionState < 1) {
                onRemoteConnectionOffline();
            }
        }
        updateProgressBar();
        updateFlightNamingAvailability();
    }


    private void catchUpVideoActivity() {
        mVideoIsActive = mVideoViewingUseCase.isCurrentSourceStarted();
        updateFlightPreparationSection();
    }


    /**
     * Resets the time drift watchdog and the unreliable telemetry counters for a new drone
     * session.
     */
    private void initDroneSessionData() {
        mIsTimeDriftWatchdogInit = false;
        mTelemetryWatchdogStartingTimeDiff = 0;
        mUnreliableTelemetryPacketsCount = 0;
        mFrameBeforeUnreliableComCheckCount = 0;
    }

}
