package com.fenvara.GroundStation;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.HwState;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SdkAntenna;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.session.MissionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.flink.SDKCustomPacketTransmitter;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.video.SDKDeviceVideoFeeder;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.AircraftStateUpdateUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CameraStreamControlUseCase;
import com.fenvara.GroundStation.usecases.CurrentSDKRegistrationStatusUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceHandshakeDataUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.FlightNamingRecordingUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.ResetAircraftAltitudeUseCase;
import com.fenvara.GroundStation.usecases.ResetAircraftHeadingUseCase;
import com.fenvara.GroundStation.usecases.RobotStorageReadingUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.usecases.VideoViewingUseCase;
import com.fenvara.GroundStation.utils.Wrapper2Params;
import com.fenvara.GroundStation.warnings.DebugWarningsEnum;
import com.fenvara.GroundStation.workarounds.RadioQualitySetup;
import com.fenvara.MarisSDK;
import com.fenvara.MarisTwoParamsCallback;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class PilotingPresenter extends BasePresenter<MainContract.TheView>
        implements ConnectionStateChangeListener, VideoFramesListener,
        OnAircraftDataUpdateListener, TemperatureReadingUseCase.TemperatureListener,
        StorageSpaceCheckingUseCase.LimitedInternalStorageListener, SDKRegistrationManager.RegistrationStatusUpdateListener, FlightNamingRecorder.FlightNamingChangeListener,
        CameraRecResolutionUseCase.CameraRecResolutionHandler, SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener, BatteryBmsStatusUseCase.BatteryBmsStatusHandler, MainContract.ThePresenter {

    private static final String TAG = "PilotingPresenter";
    private static final int VIDEO_RECEIVER_TIMEOUT = 100;
    private static final int TRANSMISSION_QUALITY_SEND_DELAY_MS = 1000;
    private static final int SIGNAL_UPDATE_DELAY = 1500;
    private static final String FRONT_LEFT = "Front Left";
    private static final String FRONT_RIGHT = "Front Right";
    private static final String REAR_LEFT = "Rear Left";
    private static final String REAR_RIGHT = "Rear Right";
    private static final int FRAME_BEFORE_UNRELIABLE_COM_CHECK = 20;
    private static final int ALLOWED_MAX_TELEMETRY_PACKETS_DRIFTING = 15;
    private static final int ALLOWED_TELEMETRY_TIME_DRIFT_SECONDS = 5;
    private static final int REX_SIGNAL_BUFFER = 10;
    private static final int REX_SIGNAL_THRESHOLD = 33;
    /**
     * Remote controller battery percentage below which the low-battery warning is set.
     */
    private static final int CONTROLLER_BATT_WARNING_LOW = 15;
    private static final int PRE_ARMING_SECS = 3;
    /**
     * Together with PRE_ARMING_SECS this gives a countdown of three ticks, 1000 ms apart.
     */
    private static final int PRE_ARMING_TIME_STEP = 1000;

    private long mTelemetryWatchdogStartingTimeDiff = 0;
    private int mUnreliableTelemetryPacketsCount = 0;
    private int mFrameBeforeUnreliableComCheckCount = 0;
    private boolean mIsTimeDriftWatchdogInit = false;
    private boolean mIsTelemetryDataUnreliable = false;
    private int mCurrentRegistrationStatus = 0;
    private int mPrevPOICounter = -1;
    private boolean mActivityIsInteracting = false;
    private boolean mIsShowingActivationReminder = false;
    private boolean mRCAntennaSignalAvailable = false;
    private boolean mDataRateAvailable = false;
    private boolean mDroneAntennaSignalAvailable = false;
    private boolean mSignalTooWeak = false;
    private int mUplinkQuality = -1;
    private int mDownlinkQuality = -1;

    /**
     * Activation reminder states passed to setActivationReminderState.
     */
    private static final int ACTIVATION_REMIND_FIRST_PRESENTATION = 0;
    private static final int ACTIVATION_REMIND_COULD_NOT_DO = 1;
    private static final int ACTIVATION_REMIND_ATTEMPTING = 2;
    private static final int ACTIVATION_REMIND_SUCCESSFUL = 3;

    public enum CameraFeedShown {NOTHING, HDMI, ANALOG, THERMAL}

    private enum CameraStartType {STOPPED, STARTED_AUTOMATICALLY, STARTED_MANUALLY}

    private State mPresenterState;
    /**
     * The view is held weakly so the presenter does not keep it alive; each use has to check get()
     * for null.
     */
    private WeakReference<MainContract.TheView> mView;
    private SDKDeviceVideoFeeder mSdkDeviceVideoFeeder;

    private long mTransmissionQualitySentTimestamp = 0;
    private int mNoVideoFrameCounter = 0;
    private Handler mHandler;

    /**
     * Starts as UNKNOWN, so altitude hold is not driven from the switch until the mode is known to
     * be MASTER.
     */
    private Wrapper<RCControllerMode> mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);

    private TelemetryData mCurrentTelemetryData;
    private AircraftState mCurrentAircraftState;
    private Handler mProductChangedHandler;

    private int mDataRate;
    private int mRCAntenna1;
    private int mRCAntenna2;
    private int mAirAntenna1;
    private int mAirAntenna2;

    private boolean mSettingsVisible = false;
    private boolean mFlightNamingVisible = true;

    private CurrentSDKRegistrationStatusUseCase mSDKRegistrationUseCase;

    private FlightNamingRecorder.FlightNaming mCurrentFlightNaming;
    private boolean mEngineStarted = false;
    private AircraftDataFeedSwitcher mAircraftDataFeeder;
    private RadioQualitySetup mRadioQualitySetup;
    private boolean mFullRedMotorWarningShown = false;
    private boolean mFullRedBatteryWarningShown = false;

    private AircraftStateUpdateUseCase mAircraftStateUpdateUseCase;
    private FlightNamingRecordingUseCase mFlightNamingUseCase;
    private CurrentSourceHandshakeDataUseCase mCurrentSourceHandshakeDataUseCase;
    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    private CameraRecResolutionUseCase mCamRecResUseCase;
    private CameraStreamControlUseCase mCamStreamCtrlUseCase;
    private StorageSpaceCheckingUseCase mStorageSpaceCheckingUseCase;
    private TemperatureReadingUseCase mTemperatureReaderUseCase;
    private SensorsDiagnosisUseCase mSensorsDiagnoseUseCase;
    private RobotStorageReadingUseCase mRobotStorageReadingUseCase;
    private ResetAircraftHeadingUseCase mResetAircraftHeadingUseCase;
    private ResetAircraftAltitudeUseCase mResetAircraftAltitudeUseCase;
    private MotorStatusUseCase mMotorStatusUseCase;


    private VideoViewingUseCase mVideoViewingUseCase;

    private BatteryBmsStatusUseCase mBatteryBmsStatusUseCase;
    private int mUnitSystem = 0;
    private ControllerSessionState mControllerSessionState;
    private boolean mBackupRecorderEnabled = false;

    private int mRobotConnectionState = 0;

    private MissionState mMissionState;
    private boolean mDroneIsArmed = false;

    private boolean mFlinkCamFeedStopped = false;
    private boolean mIsCameraVideoFeedOn;
    private boolean mIsCameraHdmiError;
    /**
     * Volatile, so a timestamp written on one thread is visible to readers on other threads.
     */
    private volatile long mFrameReceivedTimestampMs;
    private FlightRecorder mFlightRecorder;
    private boolean mVideoIsActive;
    private CameraFeedShown mCameraFeedShown = CameraFeedShown.NOTHING;
    private VideoFramesListener mVideoFramesListener;
    // Sensors Diagnosis
    private final int OF_SENSOR_STATUS_SYNC_RATE = 50;
    private int mAskOfSensorInfoTimer = 0;
    private boolean mAskedOfSensorsInfo = false;
    public int mInternalStorageStatus = 0;

    private boolean mVideoIsShown;
    private boolean mVideoRecordingInProgress = false;
    private boolean mIsDroneFlying = false;
    private CameraStartType mCameraStartType = CameraStartType.STOPPED;
    private long startTime;

    // Motor flight time and battery cycle warnings
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver25h = new ArrayList<>();
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver23h = new ArrayList<>();
    private boolean mIsMotorHoursAsked = false;
    private int mBatteryWarning35Cycles = -1;
    private int mBatteryWarning40Cycles = -1;
    private boolean mIsBatteryCyclesAsked = false;

    /**
     * A copy-on-write list lets readers iterate while other threads add or remove entries.
     */
    private List<Integer> mRexBuffer = new CopyOnWriteArrayList<>();
    private boolean mIsRexSignalShownWhileFlying = false;
    private boolean mIsRexSignalShownWhileIdle = false;
    private boolean mTweakWarnings = false;

    private int mPrevConnectionState = -1;
    private boolean mRadioCallbacksRegistered = false;
    private boolean mBatteryCallbackRegistered = false;

    private HashSet<DebugWarningsEnum> mCustomWarningFlags = new HashSet<>();
    private long start = 0;
    private boolean started = false;
    private int averageAir = -1;
    private int averageRc = -1;
    private ArrayList<Integer> airValues = new ArrayList<>();
    private ArrayList<Integer> rcValues = new ArrayList<>();
    private boolean averageStarted = false;


    @SuppressWarnings("FieldCanBeLocal") private boolean mRadSensorDisconnected;

    PilotingPresenter(MainContract.TheView view) {
        super(view);
        mView = new WeakReference<>(view);
        // This handler runs on the looper of the constructing thread, while the product-changed
        // handler below is always bound to the main looper.
        mHandler = new Handler();
        mProductChangedHandler = new Handler(Looper.getMainLooper());
        mPresenterState = new State();
        // This stays true when the view is already gone, so the permission check still runs
        // without a view.
        boolean firstInstall = true;
        mRadioQualitySetup = new RadioQualitySetup();
        mSDKRegistrationUseCase = new CurrentSDKRegistrationStatusUseCase();
        mSDKRegistrationUseCase.setRegistrationStatusUpdateListener(this);
        clearE2TxFrequencies();

        if (mView != null) {
            MainContract.TheView pilotView = mView.get();
            if (pilotView != null) {
                firstInstall = pilotView.checkIfPrevCockpitVersionNeedsToBeUninstalledLoop();

                mSdkDeviceVideoFeeder = GroundStationManager.getSDKDeviceVideoFeeder();
                if (mSdkDeviceVideoFeeder != null) {
                    mSdkDeviceVideoFeeder.setCtxAndBrdReceiver(pilotView.getTheContext());
                    pilotView.setSurfaceTextureListener(mSdkDeviceVideoFeeder);
                }

                pilotView.setTelemetryData(null);
                pilotView.setIRTargetVisibility(false);
                pilotView.setEngineStartVisibility(true);
            }
        }

        if (firstInstall) {
            // Initial permission request
            checkAndShowPermissions(false);
        }

        // The SDK manager is created only once ground and air report a connection, and the status
        // change is announced after it starts.
        MarisSDK.getInstance().notifyIfGroundAndAirAreConnectedOrDisconnected(new MarisTwoParamsCallback<String, String>() {
            @Override
            public void onSuccess(String s) {
                SDKFactory.INSTANCE.instantiateAndStartSDKManager(mView.get().getTheContext(), TAG, () -> notifyStatusChange());
            }

            @Override
            public void onError(String s) {
                SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
                if (sdkManager != null) {
                    // On disconnect the radio and battery callbacks are removed and their flags
                    // cleared, so they can be registered again when a new SDK manager starts.
                    sdkManager.unregisterRCAntennaRSSI(mRCSignalInformationCallbackNeptune);
                    sdkManager.unregisterAircraftAntennaRSSI(mAirLinkRssiInformationCallbackNeptune);
                    mRadioCallbacksRegistered = false;
                    sdkManager.unregisterCallbackBatteryState(mControllerBatteryStateCallback);
                    mBatteryCallbackRegistered = false;
                }
                // The manager is cleared only after its callbacks are removed, because it is
                // needed to unregister them.
                SDKFactory.INSTANCE.setSDKManager(null);
                notifyStatusChange();
            }
        });
    }

    @Override
    public void detach() {
        // Clearing the reference ends all later view updates, because every view access checks
        // mView for null first.
        mView = null;
        if (mSdkDeviceVideoFeeder != null) {
            mSdkDeviceVideoFeeder.unregisterReceiver();
        }
        // The shared SDK manager is cleared when the presenter detaches, the same as on a
        // disconnect.
        SDKFactory.INSTANCE.setSDKManager(null);
    }

    /**
     * Inner class that wraps the presenters' state
     */
    private class State {
        /**
         * Marks that the pre-arming countdown is running; armingDelayCounter holds the ticks left.
         */
        boolean armingDelaySequenceOn = false;
        int armingDelayCounter = 0;
    }

    private Runnable updateRunnable = () -> {
        Timber.tag(TAG).v("-------Notifying change (after delay):");

        Intent intent = new Intent("fpv_tutorial_connection_change");
        if (mView != null && mView.get() != null) {
            // The broadcast reaches only receivers that hold this permission.
            mView.get().getTheContext().sendBroadcast(intent, "RECEIVE_BROADCAST_FPV_TUTORIAL_CONNECTION_CHANGE");
        }

        // Connection state and custom packet transmission are told about the product change
        // whether or not a view is attached.
        SDKConnectionStateManager.getInstance().notifyProductChanged();
        SDKCustomPacketTransmitter.getInstance().notifyProductChanged();
    };

    /**
     * Null states are dropped, and so is every report that arrives before a controller session
     * state exists.
     */
    private CallbackOneParam<HwState> mControllerHardwareStateCallback = state -> {
        if (state == null) {
            return;
        }
        if (mControllerSessionState == null) {
            return;
        }
        // Altitude hold follows the switch position, only on the master controller
        if (mControllerMode.getReturnType() == RCControllerMode.MASTER) {
            boolean altitudeHold = state.getState() == HwState.State.DEPLOY;
            // The first report after altitude mode becomes available is always passed on, even
            // when it matches the stored value, because altitudeModeAvailable starts false; after
            // that only changes reach the recorder and the view.
            if (mControllerSessionState.altitudeHold != altitudeHold || !mControllerSessionState.altitudeModeAvailable) {
                mControllerSessionState.altitudeHold = altitudeHold;
                if (mFlightRecorder != null) {
                    mFlightRecorder.notifyAltitudeHoldStatus(altitudeHold);
                }
                mControllerSessionState.altitudeModeAvailable = true;
                updateControllerData();
            }
        }
        boolean c1ButtonIsClicked = state.getC1ButtonIsClicked();
        if (mControllerSessionState.c1ButtonPressed != c1ButtonIsClicked) {
            mControllerSessionState.c1ButtonPressed = c1ButtonIsClicked;
            updateControllerData();
        }
    };

    private CallbackOneParam<SdkAntenna> mRCSignalInformationCallbackDJI = antenna -> {
        mRCAntennaSignalAvailable = true;
        mRCAntenna1 = antenna.getAntenna1();
        mRCAntenna2 = antenna.getAntenna2();
        if (mControllerSessionState != null) {
            // The data rate is read only once a session state exists, while the signal view is
            // refreshed on every report.
            getDataRateAndUpdate();
        }
        updateSignalStrengthData();
    };

    private CallbackOneParam<SdkAntenna> mAirLinkRssiInformationCallbackDJI = antenna -> {
        mDroneAntennaSignalAvailable = true;
        mAirAntenna1 = antenna.getAntenna1();
        mAirAntenna2 = antenna.getAntenna2();
        updateSignalStrengthData();
    };

    private CallbackOneParam<Integer> mUplinkSignalQualityCallback = quality -> {
        mUplinkQuality = quality;
        updateSignalStrengthData();
    };

    private CallbackOneParam<Integer> mDownlinkSignalQualityCallback = quality -> {
        mDownlinkQuality = quality;
        updateSignalStrengthData();
    };

    private CallbackOneParam<SdkAntenna> mRCSignalInformationCallbackNeptune = antenna -> {
        mRCAntennaSignalAvailable = true;
        mRCAntenna1 = antenna.getAntenna1();
        mRCAntenna2 = antenna.getAntenna2();
        // On this link the SNR reported with the remote controller antennas is stored as downlink
        // quality, and the data rate is fixed at 0 but marked available, so the signal view treats
        // it as known.
        mDownlinkQuality = antenna.getSnr();
        mDataRate = 0;
        mDataRateAvailable = true;
        updateSignalStrengthData();
    };

    private CallbackOneParam<SdkAntenna> mAirLinkRssiInformationCallbackNeptune = antenna -> {
        mDroneAntennaSignalAvailable = true;
        mAirAntenna1 = antenna.getAntenna1();
        mAirAntenna2 = antenna.getAntenna2();
        // The SNR reported with the aircraft antennas is stored as uplink quality, mirroring the
        // remote controller callback above.
        mUplinkQuality = antenna.getSnr();
        updateSignalStrengthData();
    };

    // Ticks once per step until the pre-arming countdown reaches zero
    private Runnable mPreArmingDingRunnable = new Runnable() {
        @Override
        public void run() {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    view.showArmingTimerFeedback();
                }
            }
            updatePreArmingSequenceView();
            // The counter drops after the view update, so the view sees the value before the tick.
            // Starting from PRE_ARMING_SECS = 3, the view shows 3, 2 and 1 over three runs, with
            // two reposts 1000 ms apart, and posting stops once the counter reaches 0.
            mPresenterState.armingDelayCounter--;
            if (mPresenterState.armingDelayCounter > 0) {
                mHandler.postDelayed(this, PRE_ARMING_TIME_STEP);
            }
        }
    };

    private CallbackOneParam<Integer> mControllerBatteryStateCallback = batteryLevel -> {
        int percent = batteryLevel;
        // A level equal to the stored one is ignored, and readings that arrive before a session
        // state exists are lost.
        if (mControllerSessionState != null && percent != mControllerSessionState.batteryPercent) {
            mControllerSessionState.batteryPercentAvailable = true;
            mControllerSessionState.batteryPercent = percent;
            // The warning is strict: 14 percent warns, 15 does not.
            mControllerSessionState.batteryLowWarning = percent < CONTROLLER_BATT_WARNING_LOW;
        }
    };


    @Override
    public void onAircraftDataUpdate(AircraftData data) {
        mCurrentTelemetryData = data.telemetryData;
        mCurrentAircraftState = data.aircraftState;

        // Reliability is checked against the new telemetry before the drone view is refreshed from
        // it.
        checkAircraftTelemetryReliability();
        updateDroneData();
    }

    @Override
    public void onFlightNamingChange(String missionNamingPath, String orientationNamingPath,
                                     int pNumberOfImages, boolean pBackupRecorderEnabled) {
        // The callback arguments are not used; the naming is read back from the use case instead.
        mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();
        updateFlightNaming();
    }

    @Override
    public void onRegistrationStatusUpdate(int status) {
        Timber.tag(TAG).i("onRegistrationStatusUpdate: status:" + status);
        mCurrentRegistrationStatus = status;
        boolean initInternalAndPresentEngineStarter = false;
        switch (status) {
            case 1:
                setActivationReminderState(ACTIVATION_REMIND_SUCCESSFUL);
                break;
            case 2:
                setActivationReminderState(ACTIVATION_REMIND_COULD_NOT_DO);
                break;
            case 3:
                initInternalAndPresentEngineStarter = true;
                break;
        }
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                // The engine start control is hidden for every status, including values other than
                // 1, 2 and 3.
                view.setEngineStartVisibility(false);
            }
        }
        // Status 3 starts internal setup and skips the activation reminder check; every other
        // status goes on to that check.
        if (initInternalAndPresentEngineStarter) {
            initInternalAfterEngineStarted();
        } else {
            checkAndShowInternetActivationReminder();
        }
    }

}
