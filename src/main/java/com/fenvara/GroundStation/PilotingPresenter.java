/*
 * Drives the piloting screen from several asynchronous sources: SDK radio and controller
 * callbacks, connection-state steps from CurrentSourceStateUseCase, aircraft samples from
 * AircraftDataFeedSwitcher, video frames, and answers from the diagnosis, storage, motor and
 * battery use cases. Each source writes into shared presenter fields (telemetry, aircraft state,
 * controller session, connection step, warning latches) and then triggers a recompute such as
 * updateDroneData, updateControllerData or updateSignalStrengthData, which pushes the derived
 * state to the view. Most use cases exist only after initInternalAfterEngineStarted has run, which
 * is reached from registration status 3, from an already valid registration, or after the
 * activation dialog is acknowledged. viewGoesInForeground, viewNoMoreInForeground and
 * initPreviewer check mEngineStarted before touching those use cases. View work goes through
 * runOnUiThread, which runs only when the view is an Activity.
 */
package com.fenvara.GroundStation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.data.demo.SimulativeImageLoader;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.recording.StorageSpaceChecker;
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
import com.fenvara.GroundStation.sensing.TemperatureReader;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.session.MissionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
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
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.fenvara.GroundStation.utils.PdfHandler;
import com.fenvara.GroundStation.utils.PermissionChecker;
import com.fenvara.GroundStation.utils.Router;
import com.fenvara.GroundStation.utils.VersionUtils;
import com.fenvara.GroundStation.utils.WirelessSignalUtils;
import com.fenvara.GroundStation.utils.Wrapper2Params;
import com.fenvara.GroundStation.views.builders.DialogBuilderFactory;
import com.fenvara.GroundStation.warnings.Command;
import com.fenvara.GroundStation.warnings.DebugWarningsEnum;
import com.fenvara.GroundStation.warnings.FullscreenWarning;
import com.fenvara.GroundStation.warnings.WarningsEnum;
import com.fenvara.GroundStation.workarounds.RadioQualitySetup;
import com.fenvara.MarisSDK;
import com.fenvara.MarisTwoParamsCallback;
import com.github.atzcx.appverupdater.AppVerUpdater;
import com.github.atzcx.appverupdater.Callback;
import com.github.atzcx.appverupdater.enums.UpdateErrors;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;

import timber.log.Timber;

/**
 * The presenter of the piloting screen, it is part of the MVP pattern
 * of presenter, view and model. The view represents ui part of the
 * corresponding GUI, the model represents a state of the application and the
 * presenter is used as a connection between the model and the view. The view is
 * able to trigger certain actions (usually triggered by user) in the presenter.
 * The presenter can then update the state of the view and the model.
 *
 * Presenter for the piloting screen. It turns connection-state steps, telemetry, video and
 * use-case callbacks into view updates. The view is held weakly, so every view call first checks
 * both the reference and the object it points to.
 *
 * Presenter for the piloting screen. Startup runs as a chain: permissions, then the user guide
 * copy, then SDK start, then registration check, then use case setup, then update check, stats
 * opt-out and flight preparation. Each step calls the next one itself, so changing the order means
 * rewiring these calls.
 *
 * Presenter for the piloting screen. It collects connection, telemetry, aircraft, storage, sensor
 * and motor updates and turns them into warning state on a weakly held view.
 */
public class PilotingPresenter extends BasePresenter<MainContract.TheView>
        implements ConnectionStateChangeListener, VideoFramesListener,
        OnAircraftDataUpdateListener, TemperatureReadingUseCase.TemperatureListener,
        StorageSpaceCheckingUseCase.LimitedInternalStorageListener, SDKRegistrationManager.RegistrationStatusUpdateListener, FlightNamingRecorder.FlightNamingChangeListener,
        CameraRecResolutionUseCase.CameraRecResolutionHandler, SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener, BatteryBmsStatusUseCase.BatteryBmsStatusHandler, MainContract.ThePresenter {

    private static final String TAG = "PilotingPresenter";
    /** System property that points the update check at another update file, as runs and tests do. */
    public static final String UPDATE_JSON_URL_PROPERTY = "com.fenvara.GroundStation.UPDATE_JSON_URL";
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
     * Controller battery percentages strictly below this value set batteryLowWarning in
     * mControllerBatteryStateCallback: a reading of 14 warns, a reading of 15 does not.
     */
    private static final int CONTROLLER_BATT_WARNING_LOW = 15;
    private static final int PRE_ARMING_SECS = 3;
    /**
     * Delay in milliseconds between ticks of mPreArmingDingRunnable; the first tick runs at once,
     * so a countdown of three ticks spans about two seconds.
     */
    private static final int PRE_ARMING_TIME_STEP = 1000;
    private final static int NOT_REGISTERED = 0;
    /**
     * Polling period of checkVideoFeed and also the freshness window in isVideoReceived: a frame
     * older than this many milliseconds counts as missing.
     */
    private static final int VIDEO_FEED_CHECK_PERIOD_MS = 100;
    /**
     * Time without video after which checkVideoFeed restarts the streams; with the 100 ms period
     * the restart fires once the miss counter exceeds 150, that is on its 151st increment.
     */
    private static final int VIDEO_FEED_IS_FROZEN_TIME_MS = 15000;


    //Data transmission state
    private static final int CONNECTED_TO_CONTROLLER_STATE = 2;
    private static final int HANDSHAKE_DONE_STATE = 4;

    // Time window in milliseconds over which antenna signal values are averaged
    private static final int AVERAGE_DELAY = 1500;

    /**
     * Telemetry clock-drift watchdog state used by checkAircraftTelemetryReliability: the baseline
     * difference between tablet seconds and battery uptime, the streak of out-of-tolerance
     * packets, the frames counted before the baseline is taken, and whether the baseline exists.
     * initDroneSessionData and the watchdog's own reset branch clear all four together.
     */
    private long mTelemetryWatchdogStartingTimeDiff = 0;
    private int mUnreliableTelemetryPacketsCount = 0;
    private int mFrameBeforeUnreliableComCheckCount = 0;
    private boolean mIsTimeDriftWatchdogInit = false;
    /** Is the telemetry data unreliable? */
    private boolean mIsTelemetryDataUnreliable = false;
    /**
     * Last status from the registration use case; onRegistrationStatusUpdate reacts to 1, 2 and 3,
     * and checkAndShowInternetActivationReminder keeps polling while it is 0.
     */
    private int mCurrentRegistrationStatus = 0;
    /**
     * Last poiCounter seen in telemetry; -1 means none yet, so the first value after a telemetry
     * gap is stored without triggering POI feedback.
     */
    private int mPrevPOICounter = -1;
    /**
     * True between viewGoesInForeground and viewNoMoreInForeground; updateFlightPreparationSection
     * returns at once while it is false.
     */
    private boolean mActivityIsInteracting = false;
    /**
     * Set while the internet activation dialog is open; setActivationReminderState only changes
     * the dialog while it is true, and it stops the reminder from being opened a second time.
     */
    private boolean mIsShowingActivationReminder = false;
    /**
     * Availability flags for the radio readings; updateSignalStrengthData broadcasts transmission
     * quality only once all three are true, and initFlightData clears them when the SDK reports no
     * air link.
     */
    private boolean mRCAntennaSignalAvailable = false;
    private boolean mDataRateAvailable = false;
    private boolean mDroneAntennaSignalAvailable = false;
    /** Is signal too weak? */
    private boolean mSignalTooWeak = false;
    /**
     * Both qualities start at -1 until a quality callback or a Neptune SNR value arrives; the raw
     * values are shown as text and, for MarisSDKManagerImpl, fed to snrToLevels.
     */
    private int mUplinkQuality = -1;        //Quality of the link rc->aircraft
    private int mDownlinkQuality = -1;      //Quality of the link aircraft->rc

    /**
     * Reminder states passed to setActivationReminderState, whose switch maps 0, 1, 2 and 3 to the
     * presentation, failed, attempting and successful dialog texts.
     */
    private static final int ACTIVATION_REMIND_FIRST_PRESENTATION = 0;
    private static final int ACTIVATION_REMIND_COULD_NOT_DO = 1;
    private static final int ACTIVATION_REMIND_ATTEMPTING = 2;
    private static final int ACTIVATION_REMIND_SUCCESSFUL = 3;

    /**
     * Video source last selected by updateCameraSource; set back to NOTHING on disconnect so the
     * next telemetry forces a fresh selection, and exposed to the view by getCameraFeedShown.
     */
    public enum CameraFeedShown {
        NOTHING,
        HDMI,
        ANALOG,
        THERMAL
    }

    /**
     * STARTED_MANUALLY blocks automatic starts and keeps the preparation section hidden;
     * STARTED_AUTOMATICALLY is undone by updatePreArmingSequence once flightState returns to 1.
     */
    private enum CameraStartType {
        STOPPED, // the camera is stopped
        STARTED_AUTOMATICALLY, // the camera was started by the app
        STARTED_MANUALLY // the camera was started by the user
    }

    /**
     * Holds the pre-arming countdown shared by startPreArmingSequence, stopPreArmingSequence, the
     * ding runnable and updatePreArmingSequenceView.
     */
    private State mPresenterState;
    /**
     * Weak so the presenter does not keep the screen alive; detach sets it to null, after which
     * every guarded view call is skipped.
     */
    private WeakReference<MainContract.TheView> mView;
    /**
     * Taken from GroundStationManager in the constructor; it gets the view's context for its
     * broadcast receiver and becomes the view's surface texture listener, and detach unregisters
     * that receiver.
     */
    private SDKDeviceVideoFeeder mSdkDeviceVideoFeeder;

    /**
     * Wall-clock time of the last transmission-quality broadcast, used to allow at most one
     * broadcast per second.
     */
    private long mTransmissionQualitySentTimestamp = 0;
    /**
     * Number of checkVideoFeed polls since video was last confirmed; reset when video is
     * confirmed, when the user starts the camera, and after each forced stream restart.
     */
    private int mNoVideoFrameCounter = 0;
    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * builds the presenter; it runs the pre-arming ticks, video polling, activation polling and
     * delayed catch-ups.
     */
    private Handler mHandler;

    /**
     * Controller role, UNKNOWN until getControllerMode answers and again when no SDK manager
     * exists; MASTER enables altitude-hold tracking and SLAVE hides flight naming.
     */
    private Wrapper<RCControllerMode> mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);

    /** Last changed telemetry data. */
    private TelemetryData mCurrentTelemetryData;
    /** State of aircraft during the currently performed mission. */
    private AircraftState mCurrentAircraftState;
    /**
     * Main-looper handler used only to debounce updateRunnable in notifyStatusChange.
     */
    private Handler mProductChangedHandler;

    /**
     * Latest link data rate; the Neptune callbacks force it to 0, while the DjiSDKManagerImpl path
     * fills it through getDataRateAndUpdate.
     */
    private int mDataRate;
    /**
     * Raw per-antenna readings for controller and aircraft; the DjiSDKManagerImpl path averages
     * the weaker of each pair, and all four are broadcast and fed to the antenna-spread check.
     */
    private int mRCAntenna1;
    private int mRCAntenna2;
    private int mAirAntenna1;
    private int mAirAntenna2;

    /**
     * Toggled by settingsButtonPressed and cleared by settingsCloseButtonPressed and
     * backKeyPressed; while true the flight preparation elements and the camera button stay
     * hidden.
     */
    private boolean mSettingsVisible = false;
    /**
     * Starts true, so the first updateFlightNamingAvailability that finds direct control with a
     * non-SLAVE controller sends nothing, while one that finds otherwise pushes the hidden state.
     */
    private boolean mFlightNamingVisible = true;

    private CurrentSDKRegistrationStatusUseCase mSDKRegistrationUseCase;

    /**
     * Local copy of the stored flight naming, re-read from the use case after every save so the
     * view shows what was actually stored.
     */
    private FlightNamingRecorder.FlightNaming mCurrentFlightNaming;
    /**
     * Guards initInternalAfterEngineStarted so the use cases are built only once; foreground and
     * preview handlers return early while it is false because those use cases do not exist yet.
     */
    private boolean mEngineStarted = false;
    private AircraftDataFeedSwitcher mAircraftDataFeeder;
    /**
     * Updated from updateDroneData on each telemetry pass, only for DjiSDKManagerImpl robots that
     * can change camera stream state.
     */
    private RadioQualitySetup mRadioQualitySetup;
    /**
     * Latches so each full-screen red warning (motor 25 hours, battery 40 cycles) is shown once
     * per connection; cleared on a downward connection change while the drone is not flying.
     */
    private boolean mFullRedMotorWarningShown = false;
    private boolean mFullRedBatteryWarningShown = false;

    private AircraftStateUpdateUseCase mAircraftStateUpdateUseCase;
    private FlightNamingRecordingUseCase mFlightNamingUseCase;
    private CurrentSourceHandshakeDataUseCase mCurrentSourceHandshakeDataUseCase;
    /** Current source state */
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
    /**
     * Unit system read from preferences in readHUDSettings and pushed to the view.
     */
    private int mUnitSystem = 0;
    /** State of controller and its current session. */
    private ControllerSessionState mControllerSessionState;
    /**
     * Preference read by readHUDSettings; when true, a FlightRecorder is created once flight
     * begins, unless the wiflink client reports a connection.
     */
    private boolean mBackupRecorderEnabled = false;

    /**
     * Current connection step, compared with mPrevConnectionState to decide which connect or
     * disconnect handlers run; those comparisons rely on the BaseConnectionStateManager constants
     * rising from OFFLINE through ROBOT_READY.
     */
    private int mRobotConnectionState = 0;

    /** State of current mission. */
    private MissionState mMissionState;
    /**
     * Recomputed from flightState by updateCamFeedState, where any value other than 1 counts as
     * armed, and cleared on controller disconnect or going offline; while true, camera resets
     * after a handshake are skipped.
     */
    private boolean mDroneIsArmed = false;

    /**
     * Set when the robot reports its camera feed off or when the feed state is reset; while true,
     * stopCameraButtonPressed skips disableVideoStreams. startCameraButtonPressed clears it.
     */
    private boolean mFlinkCamFeedStopped = false;
    /**
     * Last isCameraVideoFeedOn value acted on; updateCamFeedState reacts only when telemetry
     * differs from it.
     */
    private boolean mIsCameraVideoFeedOn;
    /** Is there a camera HDMI error? */
    private boolean mIsCameraHdmiError;
    /**
     * Time of the last received frame; volatile so a write from the frame callback's thread is
     * seen by the checkVideoFeed poll.
     */
    private volatile long mFrameReceivedTimestampMs;
    /**
     * Backup flight recorder, null when none is held; created on a manual start, at flightState 4,
     * or when the handshake finds the drone already in flight, and released when flightState
     * returns to 1 or stopRecording runs.
     */
    private FlightRecorder mFlightRecorder;
    /**
     * True between onVideoStreamStarted and onVideoStreamStopped; while false, updateCameraSource
     * asks the feeder to create a feed on each pass, and the camera button is offered only while
     * it is true.
     */
    private boolean mVideoIsActive;
    private CameraFeedShown mCameraFeedShown = CameraFeedShown.NOTHING;
    /**
     * Lazily created listener that only stamps mFrameReceivedTimestampMs; registered once by
     * initIsVideoReceived.
     */
    private VideoFramesListener mVideoFramesListener;
    // Sensors Diagnosis
    private final int OF_SENSOR_STATUS_SYNC_RATE = 50;
    /** Countdown before sensor info may be asked for again */
    private int mAskOfSensorInfoTimer = 0;
    /** Have we already asked for sensor info? */
    private boolean mAskedOfSensorsInfo = false;
    /** Internal storage fill state (OK/LOW) */
    public int mInternalStorageStatus = 0;

    /**
     * Whether the preview shows video rather than the no-image overlay; set by initPreviewer and
     * uninitPreviewer, it blocks automatic starts and decides whether the camera switch follows
     * robot feed changes.
     */
    private boolean mVideoIsShown;
    /**
     * True while a backup recording started by the flight logic is running, so arming does not
     * start a second one and landing knows to stop it.
     */
    private boolean mVideoRecordingInProgress = false;
    /** Was the drone flying last time we got a telemetry. */
    private boolean mIsDroneFlying = false;
    private CameraStartType mCameraStartType = CameraStartType.STOPPED;
    /**
     * Opening time of the current antenna averaging window in averageSignalValue.
     */
    private long startTime;

    // Motor flight time and battery cycle warnings
    /** List of motors that have been flying over 25 hours. */
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver25h = new ArrayList<>();
    /** List of motors that have been flying over 23 hours. */
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver23h = new ArrayList<>();
    /**
     * Set once a motor diagnosis answer has been processed, so later answers are ignored and
     * updateFlightPreparationSection stops asking, until a downward connection change on the
     * ground clears it.
     */
    private boolean mIsMotorHoursAsked = false;
    /** Battery cycle count for the 35 cycles warning, -1 if none. */
    private int mBatteryWarning35Cycles = -1;
    /** Battery cycle count for the 40 cycles error, -1 if none. */
    private int mBatteryWarning40Cycles = -1;
    /**
     * Set once BMS data is reported available; stops updateFlightPreparationSection from adding
     * the battery listener again until a downward connection change on the ground clears it.
     */
    private boolean mIsBatteryCyclesAsked = false;

    /**
     * Last antenna-spread samples; updateAndCheckRex evaluates and empties it every ten entries.
     */
    private List<Integer> mRexBuffer = new CopyOnWriteArrayList<>();
    /**
     * Latches so each weak-spread warning, flying and idle, is raised at most once for the life of
     * the presenter.
     */
    private boolean mIsRexSignalShownWhileFlying = false;
    private boolean mIsRexSignalShownWhileIdle = false;
    /** Whether debug warning flags override the real state */
    private boolean mTweakWarnings = false;

    /**
     * Connection step before the latest change; -1 before the first change, so any real step
     * counts as upward.
     */
    private int mPrevConnectionState = -1;
    /**
     * If radio callbacks are already attached
     */
    private boolean mRadioCallbacksRegistered = false;
    /**
     * If the battery callback is successfully registered
     */
    private boolean mBatteryCallbackRegistered = false;

    /**
     * Debug warning flags set through updateWarningFlags; while mTweakWarnings is true,
     * updateWarnings writes the matching faults into the live telemetry and state objects.
     */
    private HashSet<DebugWarningsEnum> mCustomWarningFlags = new HashSet<>();
    /**
     * Timer for the once-a-second antenna-spread sampling in updateSignalStrengthData: start is
     * stamped when started turns true, and a sample is taken once a second has passed.
     */
    private long start = 0;
    private boolean started = false;
    /**
     * Averaged weaker-antenna readings for the aircraft and controller sides, -1 until the first
     * averaging window closes.
     */
    private int averageAir = -1;
    private int averageRc = -1;
    /**
     * Samples collected in the current averaging window, emptied when the window closes.
     */
    private ArrayList<Integer> airValues = new ArrayList<>();
    private ArrayList<Integer> rcValues = new ArrayList<>();
    private boolean averageStarted = false;


    /** Is radSensor disconnected */
    @SuppressWarnings("FieldCanBeLocal") private boolean mRadSensorDisconnected;

    /**
     * Builds the handlers and the registration use case, pushes a blank initial state to the view,
     * starts the permission chain when needed, and subscribes to ground and air link events that
     * start or drop the SDK manager.
     */
    PilotingPresenter(MainContract.TheView view) {
        super(view);
        mView = new WeakReference<>(view);
        // Handler() needs a looper on the current thread and throws without one, so the presenter
        // has to be built on a looper thread.
        mHandler = new Handler();
        mProductChangedHandler = new Handler(Looper.getMainLooper());
        mPresenterState = new State();
        // Defaults to true so the permission check still runs when no view is attached.
        boolean firstInstall = true;
        mRadioQualitySetup = new RadioQualitySetup();
        mSDKRegistrationUseCase = new CurrentSDKRegistrationStatusUseCase();
        mSDKRegistrationUseCase.setRegistrationStatusUpdateListener(this);
        // Clears any saved E2 TX frequencies at start, the same step onControllerDisconnect takes.
        clearE2TxFrequencies();

        if (mView != null) {
            MainContract.TheView pilotView = mView.get();
            if (pilotView != null) {
                // The view's answer decides whether the permission chain starts here; when it is
                // false, the chain waits for checkAndShowPermissions to be called from the view.
                firstInstall = pilotView.checkIfPrevCockpitVersionNeedsToBeUninstalledLoop();

                // The feeder may be null; then no receiver or surface listener is set up.
                mSdkDeviceVideoFeeder = GroundStationManager.getSDKDeviceVideoFeeder();
                if (mSdkDeviceVideoFeeder != null) {
                    mSdkDeviceVideoFeeder.setCtxAndBrdReceiver(pilotView.getTheContext());
                    pilotView.setSurfaceTextureListener(mSdkDeviceVideoFeeder);
                }

                // Clears telemetry, hides the IR target and shows the engine-start indicator until
                // registration reports back.
                pilotView.setTelemetryData(null);
                pilotView.setIRTargetVisibility(false);
                pilotView.setEngineStartVisibility(true);
            }
        }

        if (firstInstall) {
            // Initial permission request
            checkAndShowPermissions(false);
        }

        // The link callback governs the SDK manager: onSuccess starts a manager and debounces a
        // status change, while onError unregisters the Neptune radio callbacks and the controller
        // battery callback, clears their flags, drops the manager and also debounces a status
        // change.
        MarisSDK.getInstance().notifyIfGroundAndAirAreConnectedOrDisconnected(new MarisTwoParamsCallback<String, String>() {
            @Override
            public void onSuccess(String s) {
                MainContract.TheView view = mView != null ? mView.get() : null;
                if (view != null) {
                    SDKFactory.INSTANCE.instantiateAndStartSDKManager(view.getTheContext(), TAG, () -> notifyStatusChange());
                }
            }

            @Override
            public void onError(String s) {
                SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
                if (sdkManager != null) {
                    sdkManager.unregisterRCAntennaRSSI(mRCSignalInformationCallbackNeptune);
                    sdkManager.unregisterAircraftAntennaRSSI(mAirLinkRssiInformationCallbackNeptune);
                    // Clearing these flags lets initFlightData register the callbacks again on the
                    // next manager.
                    mRadioCallbacksRegistered = false;
                    sdkManager.unregisterCallbackBatteryState(mControllerBatteryStateCallback);
                    mBatteryCallbackRegistered = false;
                }
                SDKFactory.INSTANCE.setSDKManager(null);
                notifyStatusChange();
            }
        });
    }

    /**
     * After detach, mView is null, so every guarded view update and every runOnUiThread call does
     * nothing; the SDK manager is dropped as well.
     */
    @Override
    public void detach() {
        mView = null;
        mSDKRegistrationUseCase.onDestroy();
        if (mSdkDeviceVideoFeeder != null) {
            mSdkDeviceVideoFeeder.unregisterReceiver();
        }
        SDKFactory.INSTANCE.setSDKManager(null);
    }

    /**
     * The state of the presenter (stores temporary information that is not
     * needed outside of the presenter).
     */
    private class State {
        /*
         * Whether the pre-arming sequence is currently running
         */
        boolean armingDelaySequenceOn = false;
        /*
         * Countdown value shown on the screen during the pre-arming sequence
         */
        int armingDelayCounter = 0;
    }

    /**
     * Runs 500 ms after the latest notifyStatusChange: sends a connection-change broadcast limited
     * to receivers holding the given permission, then tells both connection singletons that the
     * product changed.
     */
    private Runnable updateRunnable = () -> {
        Timber.tag(TAG).v("-------Notifying change (after delay):");

        Intent intent = new Intent("fpv_tutorial_connection_change");
        if (mView != null && mView.get() != null) {
            mView.get().getTheContext().sendBroadcast(intent, "RECEIVE_BROADCAST_FPV_TUTORIAL_CONNECTION_CHANGE");
        }

        SDKConnectionStateManager.getInstance().notifyProductChanged();
        SDKCustomPacketTransmitter.getInstance().notifyProductChanged();
    };

    /**
     * Controller hardware state: on a MASTER controller, altitude hold follows the switch (DEPLOY
     * means hold) and is pushed when it changes or on the first report; the C1 button is tracked
     * for every role. Reports arriving before a controller session exists are ignored.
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
            // The availability test forces the first report through even when it matches the
            // default, so altitudeModeAvailable becomes true and the recorder learns the initial
            // hold state.
            if (mControllerSessionState.altitudeHold != altitudeHold || !mControllerSessionState.altitudeModeAvailable) {
                mControllerSessionState.altitudeHold = altitudeHold;
                if (mFlightRecorder != null) {
                    mFlightRecorder.notifyAltitudeHoldStatus(altitudeHold);
                }
                mControllerSessionState.altitudeModeAvailable = true;
                updateControllerData();
            }
        }
        // The C1 state feeds updateUISelection, which gives highlight code 3 while it is pressed.
        boolean c1ButtonIsClicked = state.getC1ButtonIsClicked();
        if (mControllerSessionState.c1ButtonPressed != c1ButtonIsClicked) {
            mControllerSessionState.c1ButtonPressed = c1ButtonIsClicked;
            updateControllerData();
        }
    };

    /**
     * Controller-side RSSI for DjiSDKManagerImpl. The data rate is requested only while a
     * controller session exists; the reading is stored and the signal display recomputed either
     * way.
     */
    private CallbackOneParam<SdkAntenna> mRCSignalInformationCallbackDJI = antenna -> {
        mRCAntennaSignalAvailable = true;
        mRCAntenna1 = antenna.getAntenna1();
        mRCAntenna2 = antenna.getAntenna2();
        if (mControllerSessionState != null) {
            getDataRateAndUpdate();
        }
        updateSignalStrengthData();
    };

    /**
     * Aircraft-side RSSI for DjiSDKManagerImpl; marks the aircraft side available so
     * transmission-quality broadcasts can begin.
     */
    private CallbackOneParam<SdkAntenna> mAirLinkRssiInformationCallbackDJI = antenna -> {
        mDroneAntennaSignalAvailable = true;
        mAirAntenna1 = antenna.getAntenna1();
        mAirAntenna2 = antenna.getAntenna2();
        updateSignalStrengthData();
    };

    /**
     * Link quality values for DjiSDKManagerImpl, kept raw for the text display and the broadcasts.
     */
    private CallbackOneParam<Integer> mUplinkSignalQualityCallback = quality -> {
        mUplinkQuality = quality;
        updateSignalStrengthData();
    };

    private CallbackOneParam<Integer> mDownlinkSignalQualityCallback = quality -> {
        mDownlinkQuality = quality;
        updateSignalStrengthData();
    };

    /**
     * Controller-side RSSI for MarisSDKManagerImpl. Its SNR serves as downlink quality, and the
     * data rate is set to 0 and marked available so the broadcast in updateSignalStrengthData is
     * not held back waiting for a rate.
     */
    private CallbackOneParam<SdkAntenna> mRCSignalInformationCallbackNeptune = antenna -> {
        mRCAntennaSignalAvailable = true;
        mRCAntenna1 = antenna.getAntenna1();
        mRCAntenna2 = antenna.getAntenna2();
        mDownlinkQuality = antenna.getSnr();
        mDataRate = 0;
        mDataRateAvailable = true;
        updateSignalStrengthData();
    };

    /**
     * Aircraft-side RSSI for MarisSDKManagerImpl; its SNR serves as uplink quality.
     */
    private CallbackOneParam<SdkAntenna> mAirLinkRssiInformationCallbackNeptune = antenna -> {
        mDroneAntennaSignalAvailable = true;
        mAirAntenna1 = antenna.getAntenna1();
        mAirAntenna2 = antenna.getAntenna2();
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
            // Order per tick: ding, show the current count, then decrement. Starting at 3, the
            // view shows 3, 2 and 1 at 0, 1000 and 2000 ms, and the decrement to 0 stops the
            // reposting.
            updatePreArmingSequenceView();
            mPresenterState.armingDelayCounter--;
            if (mPresenterState.armingDelayCounter > 0) {
                mHandler.postDelayed(this, PRE_ARMING_TIME_STEP);
            }
        }
    };

    /**
     * Controller battery level; only a change is stored, and batteryPercentAvailable lets
     * updateWarnings show the low-battery warning. Readings arriving before a controller session
     * exists are dropped.
     */
    private CallbackOneParam<Integer> mControllerBatteryStateCallback = batteryLevel -> {
        int percent = batteryLevel;
        if (mControllerSessionState != null && percent != mControllerSessionState.batteryPercent) {
            mControllerSessionState.batteryPercentAvailable = true;
            mControllerSessionState.batteryPercent = percent;
            mControllerSessionState.batteryLowWarning = percent < CONTROLLER_BATT_WARNING_LOW;
        }
    };


    /**
     * Each sample replaces both cached objects, so debug faults written into the previous objects
     * are gone until updateWarnings writes them again.
     */
    @Override
    public void onAircraftDataUpdate(AircraftData data) {
        mCurrentTelemetryData = data.telemetryData;
        mCurrentAircraftState = data.aircraftState;

        // The watchdog runs first so the warnings built by updateDroneData see the current
        // unreliable flag.
        checkAircraftTelemetryReliability();
        updateDroneData();
    }

    /**
     * The arguments are not used; the current naming is re-read from the use case and pushed to
     * the view.
     */
    @Override
    public void onFlightNamingChange(String missionNamingPath, String orientationNamingPath,
                                     int pNumberOfImages, boolean pBackupRecorderEnabled) {
        mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();
        updateFlightNaming();
    }

    /**
     * Status 1 and 2 update an open activation dialog and 3 starts the use cases; every status
     * other than 3 goes on to checkAndShowInternetActivationReminder. The engine-start indicator
     * is hidden for every status.
     */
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
                view.setEngineStartVisibility(false);
            }
        }
        // A status of 0 ends up polling in checkAndShowInternetActivationReminder every 500 ms
        // until a real status is stored.
        if (initInternalAndPresentEngineStarter) {
            initInternalAfterEngineStarted();
        } else {
            checkAndShowInternetActivationReminder();
        }
    }


    /**
     * Replaces the current recorder reference with a fresh one from GroundStationManager without
     * stopping the previous one.
     */
    @Override
    public void startRecording() {
        mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
    }

    /**
     * Only a recorder whose recording has started is stopped and released; one that exists but has
     * not started is kept.
     */
    @Override
    public void stopRecording() {
        if (mFlightRecorder != null && mFlightRecorder.isRecordingStarted()) {
            mFlightRecorder.stopRecording();
            mFlightRecorder.setRecordersToNull();
            mFlightRecorder = null;
        }
    }

    /**
     * End of the permission and manual steps: shows the engine-start indicator and starts the SDK
     * manager, whose status changes arrive debounced through notifyStatusChange.
     */
    private void initInternalAfterPermissionsConfirmed() {
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.setEngineStartVisibility(true);
                SDKFactory.INSTANCE.instantiateAndStartSDKManager(v.getTheContext(), TAG, this::notifyStatusChange);
            }
        }
    }

    /**
     * Debounce: each call cancels the pending updateRunnable and posts it again, so calls 100 ms
     * apart in a burst lead to a single run 500 ms after the last one.
     */
    private void notifyStatusChange() {
        Timber.tag(TAG).v("-------Will notify status change as product is now:");

        mProductChangedHandler.removeCallbacks(updateRunnable);
        mProductChangedHandler.postDelayed(updateRunnable, 500);
    }


    /**
     * Makes sure the user guide PDF in external storage matches the bundled asset by MD5 before
     * going on: a missing or differing file is recopied after 100 ms through saveManual, while a
     * matching file goes straight on to starting the SDK.
     */
    public void saveManualInStorage() {

        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                String pdfFilePath = Environment.getExternalStorageDirectory() + "/Fenvara/Cockpit/UserGuide/UserGuide.pdf";
                File pdfFile = new File(pdfFilePath);

                if (!pdfFile.exists()) {
                    // Handle the case where the PDF file is not present in external storage
                    mHandler.postDelayed(() -> saveManual(v.getTheContext()), 100);
                } else {
                    PdfHandler pdfHandler = new PdfHandler(v.getTheContext());

                    // Get MD5 checksums for both local and asset files
                    String assetsPdfMD5 = pdfHandler.fileFromAssetsToMD5("UserManualFiles/UserGuide.pdf");
                    // When the asset checksum is null the comparison is skipped and the existing
                    // file is kept; the checksums are compared ignoring letter case.
                    String localPdfMD5 = pdfHandler.fileFromStorageToMD5(pdfFilePath);

                    // Compare MD5 checksums
                    if (assetsPdfMD5 != null && !assetsPdfMD5.equalsIgnoreCase(localPdfMD5)) {
                        mHandler.postDelayed(() -> saveManual(v.getTheContext()), 100);
                    } else
                        initInternalAfterPermissionsConfirmed();
                }
            }
        }
    }

    /**
     * Copies the guide from assets; a failure is only logged, and the chain goes on to start the
     * SDK either way.
     */
    public void saveManual(Context context) {
        PdfHandler pdfHandler = new PdfHandler(context);
        try {
            pdfHandler.copyPdfFromAssetsToStorage("UserManualFiles/UserGuide.pdf");
        } catch (Exception e) {
            Log.e("PdfHandler", "Error handling the PDF file", e);
        }
        initInternalAfterPermissionsConfirmed();
    }

    private void initInternalAfterEngineStarted() {
        // Each board found starts the SDK again, which reports status 3 again: the start runs once.
        if (mEngineStarted) {
            return;
        }
        Timber.tag(TAG).i("Engine start thread done");
        mEngineStarted = true;
        // The mission state and source selector are created before readHUDSettings, whose posted
        // updateWarnings reads both without null checks.
        mMissionState = new MissionState();
        mSourceSelectUseCase = new SourceSelectUseCase();
        mCurrentRegistrationStatus = mSDKRegistrationUseCase.getRegistrationStatus();
        checkAndShowFirstTimeWelcome();

        // Also sets mBackupRecorderEnabled, which the flight-state handling reads later.
        readHUDSettings();

        initSimulativeImage();

        mResetAircraftHeadingUseCase = new ResetAircraftHeadingUseCase();
        mResetAircraftAltitudeUseCase = new ResetAircraftAltitudeUseCase();

        mCurrentSourceStateUseCase = new CurrentSourceStateUseCase();
        mCurrentSourceStateUseCase.setStateChangeListener(this);
        mCurrentSourceHandshakeDataUseCase = new CurrentSourceHandshakeDataUseCase();

        // From here on onAircraftDataUpdate receives samples, so the telemetry watchdog and
        // updateDroneData start running.
        mAircraftDataFeeder = GroundStationManager.getAircraftDataFeedSwitcherInstance();
        mAircraftDataFeeder.addAircraftDataListener(this);

        mTemperatureReaderUseCase = new TemperatureReadingUseCase();
        mTemperatureReaderUseCase.setTemperatureListener(this);

        mStorageSpaceCheckingUseCase = new StorageSpaceCheckingUseCase();
        mStorageSpaceCheckingUseCase.setLimitedInternalStorageListener(this);

        mVideoViewingUseCase = new VideoViewingUseCase();
        mVideoViewingUseCase.setFramesListener(this);

        // Reads whether the current source is already streaming, so the camera button reflects a
        // stream that started before this point.
        catchUpVideoActivity();

        mFlightNamingUseCase = new FlightNamingRecordingUseCase();
        mFlightNamingUseCase.setFlightNamingChangeListener(this);

        mAircraftStateUpdateUseCase = new AircraftStateUpdateUseCase();

        mRobotStorageReadingUseCase = new RobotStorageReadingUseCase();

        mCamRecResUseCase = new CameraRecResolutionUseCase();
        mCamRecResUseCase.addListener(this);
        // The resolution use case is also registered as a handshake listener on
        // SDKConnectionStateManager.
        SDKConnectionStateManager.getInstance().addHandshakeListener(mCamRecResUseCase);

        mCamStreamCtrlUseCase = new CameraStreamControlUseCase();

        // Resets the optical-flow diagnosis throttle used in updateWarnings.
        mAskOfSensorInfoTimer = 0;
        mAskedOfSensorsInfo = false;
        mSensorsDiagnoseUseCase = new SensorsDiagnosisUseCase();
        mSensorsDiagnoseUseCase.setSensorsDiagnoseListener(this);

        mMotorStatusUseCase=new MotorStatusUseCase();

        mBatteryBmsStatusUseCase=new BatteryBmsStatusUseCase();

        // Runs last because it reads the feeder, the flight naming use case and the source-state
        // use case built above.
        catchUpWithState();
    }

    /**
     * Clears the stored E2 TX radio frequencies, writing the preference only when some are stored.
     */
    private void clearE2TxFrequencies() {
        if (GroundStationManager.getPreferencesAccessor().getE2TXRadioFrequencies() != null) {
            GroundStationManager.getPreferencesAccessor().saveE2TXRadioFrequencies(null);
        }
    }

    /**
     * Step after the update check: the stats opt-out question.
     */
    @Override
    public void afterUpdateCheckDone() {
        checkAndShowStatsOptOut();
    }

    /**
     * Last step of the startup chain; refreshes the flight preparation section.
     */
    private void afterOptOutRequestCheckDone() {
        updateFlightPreparationSection();
    }

    /**
     * Closes the opt-out dialog if it is open, marks the reminder closed, then starts the use
     * cases, which returns at once if they already exist.
     */
    private void afterInternetActivationCheckDone() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v != null) {
                v.closeStatsCollectionOptOutDialog();
            }
        }

        mIsShowingActivationReminder = false;

        initInternalAfterEngineStarted();
    }

    // 0: presentation, 1: failed, 2: attempting, 3: successful
    private void setActivationReminderState(int newState) {
        if (mIsShowingActivationReminder && mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                switch (newState) {
                    case 0:
                        v.setInternetActivationDialogState(true, false, R.string.instruction_sdk_activation_presentation, R.string.caption_ignore);
                        break;
                    case 2:
                        v.setInternetActivationDialogState(false, false, R.string.instruction_sdk_activation_attempting, R.string.caption_ignore);
                        break;
                    case 1:
                        v.setInternetActivationDialogState(true, true, R.string.instruction_sdk_activation_failed, R.string.caption_ignore);
                        break;
                    case 3:
                        v.setInternetActivationDialogState(false, false, R.string.instruction_sdk_activation_successful, R.string.caption_continue);
                        break;
                }
            }
        }
    }

    /**
     * Result of the system permission request: with all granted the chain continues to the manual
     * check; otherwise the explanation dialog is shown again with the requested flag set.
     */
    @Override
    public void afterPermissionsRequestedToUser(String[] permissions, int[] grantResults) {
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.closePermissionsExplainDialog();
            }

            // The decision comes from PermissionChecker, not from grantResults.
            if (PermissionChecker.areAllPermissionsGranted()) {
                saveManualInStorage();
            } else {
                MainContract.TheView tempView = mView.get();
                if (tempView != null)
                    tempView.showPermissionsExplainDialog(true);
            }
        }
    }

    /**
     * Stores the fixed version string when asked, so checkAndShowFirstTimeWelcome finds it next
     * time, then runs the update check.
     */
    @Override
    public void notifyNewFeaturesPresentationAcknowledged(boolean isFirstValidTimeForFwVersion) {
        if (isFirstValidTimeForFwVersion) {
            GroundStationManager.getPreferencesAccessor().updateVersionForNotShowingFwUpgradeReminder("2.8");
        }

        checkForUpdates();
    }

    /**
     * Checks for an app update unless offline mode was chosen. Any outcome of the update library
     * other than a failure stores the check time and moves the chain on; a failure, or offline
     * mode, goes through the reminder, which may show a dialog and hold the chain there.
     */
    private void checkForUpdates() {
        if (!GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode()) {
            // The update file URL can be overridden through UPDATE_JSON_URL_PROPERTY and otherwise
            // falls back to a built-in default; versions are compared with
            // VersionUtils.appVersionComparator.
            AppVerUpdater appUpdaterUtils = new AppVerUpdater(mView.get().getTheContext())
                    .setUpdateJSONUrl(System.getProperty(UPDATE_JSON_URL_PROPERTY, "https://software-builds.example/app-release/update.json"))
                    .setShowNotUpdated(false)
                    .setViewNotes(true)
                    .setComparator(VersionUtils.appVersionComparator)
                    .setCustomUpdateAvailableDialogBuilder(DialogBuilderFactory.getUpdateAvailableDialogBuilder(mView.get().getTheContext()))
                    .setCustomProgressDialogBuilder(DialogBuilderFactory.getUpdateDownloadingDialogBuilder(mView.get().getTheContext()))
                    .setCallback(new Callback() {
                        @Override
                        public void onFailure(UpdateErrors updateErrors) {
                            remindUserToCheckForUpdates();
                        }

                        @Override
                        public void onDialogNotShown() {
                            updateLastUpdateAvailabilityCheckTime();
                        }

                        @Override
                        public void onDialogDismiss() {
                            updateLastUpdateAvailabilityCheckTime();
                        }

                        @Override
                        public void onComplete() {
                            updateLastUpdateAvailabilityCheckTime();
                        }
                    });

            appUpdaterUtils.build();
        } else {
            remindUserToCheckForUpdates();
        }
    }

    /**
     * Records the check time in the reminder, then continues with the stats opt-out step.
     */
    private void updateLastUpdateAvailabilityCheckTime() {
        GroundStationManager.getUpdateAvailabilityCheckReminder().updateLastUpdateAvailabilityCheckTime();

        afterUpdateCheckDone();
    }

    /**
     * Shows the reminder dialog when the reminder says it is due, leaving the next step to that
     * dialog's handling; otherwise goes straight to the stats step.
     */
    private void remindUserToCheckForUpdates() {
        if (GroundStationManager.getUpdateAvailabilityCheckReminder().hasToRemindUserToCheckForUpdates()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();
                if (v != null) {
                    v.showRemindToCheckForUpdatesDialog();
                }
            }
        } else {
            afterUpdateCheckDone();
        }
    }

    /**
     * Compares the fixed version string with the stored one. Equal goes straight to the update
     * check; otherwise, with a view present, it stores the version and then checks, so both paths
     * reach checkForUpdates when a view exists.
     */
    private void checkAndShowFirstTimeWelcome() {
        String lastNotifiedVersion = GroundStationManager.getPreferencesAccessor().getVersionForNotShowingFwUpgradeReminder();
        int v = VersionUtils.appVersionComparator.compare("2.8", lastNotifiedVersion);

        if (v == 0) {
            checkForUpdates();
        } else {
            if (mView != null) {
                MainContract.TheView vi = mView.get();

                if (vi != null) {
                    notifyNewFeaturesPresentationAcknowledged(true);
                }
            }
        }
    }

    /**
     * Entry of the startup chain: without all permissions the explanation dialog is shown and the
     * chain waits for the user; with them it goes on to the manual check.
     */
    @Override
    public void checkAndShowPermissions(boolean permissionsRequested) {
        if (!PermissionChecker.areAllPermissionsGranted()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();
                if (v != null) {
                    v.showPermissionsExplainDialog(permissionsRequested);
                }
            }
        } else {
            saveManualInStorage();
        }
    }

    /**
     * The stats question is asked once: after afterStatsOptOutAcknowledged stores that it was
     * asked, later runs go straight to the flight preparation step.
     */
    private void checkAndShowStatsOptOut() {
        if (!GroundStationManager.getPreferencesAccessor().getUserOptedOutStatsCollectionAskedStatus()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();
                if (v != null) {
                    v.showStatsCollectionOptOutDialog();
                }
            }
        } else {
            afterOptOutRequestCheckDone();
        }
    }

    /**
     * The user accepted the explanation; the view runs the system permission request, whose answer
     * returns through afterPermissionsRequestedToUser.
     */
    @Override
    public void afterPermissionExplainAcknowledged() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v != null) {
                v.askMandatoryPermissions();
            }
        }
    }

    /**
     * Cancelling the explanation finishes the screen, but only when the view is an Activity.
     */
    @Override
    public void afterPermissionExplainCanceled() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v instanceof Activity) {
                v.getTheContext().finish();
            }
        }
    }

    /**
     * Stores that the question was asked and saves the opt-out as the inverse of the user's
     * consent, then ends the chain.
     */
    @Override
    public void afterStatsOptOutAcknowledged(boolean allowSharingAnonymousStats) {
        PreferencesAccessor pa = GroundStationManager.getPreferencesAccessor();
        pa.updateUserOptOutStatsCollectionAskedStatus(true);
        pa.updateUserOptOutStatsCollection(!allowSharingAnonymousStats);

        afterOptOutRequestCheckDone();
    }

    /**
     * Waits for a known registration status, polling every 500 ms while it is 0. Any status other
     * than 1 opens the activation dialog once; status 1 with no dialog open starts the use cases.
     * While the dialog is open nothing more happens until the user acknowledges it.
     */
    public void checkAndShowInternetActivationReminder() {
        boolean mustActivateOnline = (mCurrentRegistrationStatus != 1);

        // Registration status still unknown: check again later
        if (mCurrentRegistrationStatus == 0) {
            mHandler.postDelayed(this::checkAndShowInternetActivationReminder, 500);
        } else {
            if (mustActivateOnline && !mIsShowingActivationReminder) {
                if (mView != null) {
                    MainContract.TheView v = mView.get();

                    if (v != null) {
                        v.showInternetActivationDialog();
                    }
                }

                setActivationReminderState(0);

                mIsShowingActivationReminder = true;
            } else if (!mIsShowingActivationReminder) {
                initInternalAfterEngineStarted();
            }
        }
    }

    /**
     * Shows the attempting state and starts the SDK manager again so registration is retried; the
     * new status comes back through onRegistrationStatusUpdate.
     */
    @Override
    public void internetActivationRetryPressed() {
        setActivationReminderState(2);
        if (mView!=null)
            SDKFactory.INSTANCE.instantiateAndStartSDKManager(mView.get().getTheContext(), TAG, this::notifyStatusChange);
    }

    /**
     * The chain continues to the use cases only while a view reference exists.
     */
    @Override
    public void afterInternetActivationAcknowledged() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v != null) {
                v.closeInternetActivationDialog();
            }

            afterInternetActivationCheckDone();
        }
    }

    /**
     * Shows a simulated image in place of video when SimulativeImageLoader has one.
     */
    private void initSimulativeImage() {
        if (SimulativeImageLoader.isSimulativeImagePresent()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();

                if (v != null) {
                    v.setSimulativeImageVisibility(true);
                    v.setSimulativeImageBitmap(SimulativeImageLoader.getSimulativeImageBitmap());
                }
            }
        }
    }

    /**
     * Shows video (hides the no-image overlay, shows the IR target) only when a robot is present
     * or ready and the camera was started by the user or automatically; otherwise the overlay
     * comes back. mVideoIsShown is set at once, while the view change runs on the UI thread.
     */
    private void initPreviewer() {
        if (!mEngineStarted) {
            return;
        }
        int state = mCurrentSourceStateUseCase.getConnectionState();
        if ((state == BaseConnectionStateManager.STATE_ROBOT_PRESENT ||
                state == BaseConnectionStateManager.STATE_ROBOT_READY) &&
                (mCameraStartType == CameraStartType.STARTED_AUTOMATICALLY
                        || mCameraStartType == CameraStartType.STARTED_MANUALLY)) {

            runOnUiThread(() -> {
                if (mView != null) {
                    MainContract.TheView v = mView.get();

                    if (v != null) {
                        v.setNoImageOverlayVisibility(false);
                        v.setIRTargetVisibility(true);
                    }
                }
            });

            mVideoIsShown = true;
        } else {
            runOnUiThread(() -> {
                if (mView != null) {
                    MainContract.TheView v = mView.get();

                    if (v != null) {
                        v.setNoImageOverlayVisibility(true);
                        v.setIRTargetVisibility(false);
                    }
                }
            });

            mVideoIsShown = false;
        }
    }

    /**
     * Shows the no-image overlay and hides the IR target whatever the connection or camera state.
     */
    private void uninitPreviewer() {
        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView v = mView.get();

                if (v != null) {
                    v.setNoImageOverlayVisibility(true);
                    v.setIRTargetVisibility(false);
                }
            }
        });

        mVideoIsShown = false;
    }

    /**
     * Stores the tablet temperature status on the current aircraft state for updateWarnings, and
     * drops it while no aircraft state exists; the other arguments are not used here.
     */
    @Override
    public void onTemperatureUpdate(int temperatureMode, int flirMax, int deviceTemperatureStatus) {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.deviceTemperatureStatus = deviceTemperatureStatus;
        }
    }

    /**
     * Kept for updateWarnings, which compares it with StorageSpaceChecker.INTERNAL_STORAGE_LOW.
     */
    @Override
    public void onLimitedInternalStorageUpdate(long availableStorage, int limitedStorageStatus) {
        mInternalStorageStatus = limitedStorageStatus;
    }

    /**
     * Toggles the settings panel, then refreshes the preparation section, which hides while
     * settings are visible, and the radio and maintenance panels.
     */
    @Override
    public void settingsButtonPressed() {
        mSettingsVisible = !mSettingsVisible;
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.setSettingsVisibility(mSettingsVisible);

                updateFlightPreparationSection();

                if (v.getPagerAdapter() != null) {
                    v.getPagerAdapter().refreshRadioPanel(mSettingsVisible);
                    v.getPagerAdapter().refreshMaintenancePanel();
                }
            }
        }
    }

    /**
     * Sets the panel closed rather than toggling it; only the radio panel is refreshed here.
     */
    @Override
    public void settingsCloseButtonPressed() {
        mSettingsVisible = false;
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.setSettingsVisibility(mSettingsVisible);

                updateFlightPreparationSection();

                if (v.getPagerAdapter() != null) {
                    v.getPagerAdapter().refreshRadioPanel(mSettingsVisible);
                }
            }
        }
    }


    @Override
    public void compassPressed() {
        recenterCompass();
    }


    @Override
    public void altitudeTextPressed() {
        resetAltitude();
    }


    /**
     * User start of the camera: marks the start as manual, updates the switch and preview, and
     * when the controller link is past CONNECTED_TO_CONTROLLER_STATE and the assigned robot can
     * change stream state, enables the streams and starts polling for frames.
     */
    @Override
    public void startCameraButtonPressed(boolean changeSwitchState) {
        Timber.tag(TAG).d("startCameraButtonPressed, changeSwitchState:" + changeSwitchState);
        mCameraStartType = CameraStartType.STARTED_MANUALLY;
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                // Passed to the view as its third flag whenever source 1 is selected.
                boolean mavicAir = mSourceSelectUseCase != null &&
                        mSourceSelectUseCase.getCurrentSource() == 1;

                view.setStartStopCameraState(true, changeSwitchState, mavicAir);
            }
            startCamera();
            if(SDKConnectionStateManager.getInstance().getConnectionState() > CONNECTED_TO_CONTROLLER_STATE &&
                    RobotModelHolder.isRobotAssigned() &&
                    RobotModelHolder.getRobotModel().canChangeCameraStreamState()) {
                Timber.tag(TAG).d("startCameraButtonPressed, Enable E2 video streams");
                mNoVideoFrameCounter = 0;
                // Backdating the stamp by one period makes the freshness test in isVideoReceived
                // fail at first, so only a frame received after this point counts.
                mFrameReceivedTimestampMs = System.currentTimeMillis() - VIDEO_FEED_CHECK_PERIOD_MS;
                mCamStreamCtrlUseCase.enableVideoStreams();
                // The restart progress appears only when the wiflink client reports false; a null
                // answer leaves it hidden because Boolean.FALSE.equals(null) is false.
                if (view != null && Boolean.FALSE.equals(GroundStationManager.getWiflinkClient().isClientConnected())) {
                    view.setVideoFeedRestartProgressShown(
                            !(SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl), false);
                }
                // Posted through the UI thread once; checkVideoFeed then reschedules itself on
                // mHandler until frames arrive.
                runOnUiThread(this::checkVideoFeed);
            }
        }
        // Cleared whether or not streams were enabled, so a later stop sends disable again.
        mFlinkCamFeedStopped = false;
    }


    /**
     * Only refreshes the preview and the preparation section; enabling the actual stream is left
     * to the caller.
     */
    private void startCamera() {
        initPreviewer();
        updateFlightPreparationSection();
    }


    /**
     * User stop of the camera: resets the start type, switch and preview, then disables the robot
     * streams unless the robot already reported its feed off.
     */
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


    /**
     * Starts the preview automatically when telemetry shows flightState 2 to 5, unless there is no
     * telemetry, video is already shown, or the user started it manually.
     */
    private void startCameraAutomaticallyIfNeeded() {
        if (mCurrentTelemetryData == null ||
                    mVideoIsShown ||
                    mCameraStartType == CameraStartType.STARTED_MANUALLY) {
            return;
        }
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
        // Keeps polling while no video is confirmed, the camera is not stopped and a controller
        // session exists. Example: with a 100 ms period the counter reaches 151 after about 15 s,
        // 151 × 100 = 15100 > 15000, so the streams are disabled and enabled again and the count
        // restarts. When any condition fails, the restart progress is hidden and the count reset.
        if (!isVideoReceived() &&
                mCameraStartType != CameraStartType.STOPPED &&
                mControllerSessionState != null) {
            // The next poll is scheduled before the counter is checked, so a forced restart does
            // not end the polling.
            mHandler.postDelayed(this::checkVideoFeed, VIDEO_FEED_CHECK_PERIOD_MS);
            mNoVideoFrameCounter++;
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
     * Registers the frame-time listener on the first call only; its other stream events do
     * nothing.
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
     * Video is never confirmed before five polls, about 500 ms. After that, MarisSDKManagerImpl
     * with the robot reporting its feed on counts as received; otherwise a frame must have arrived
     * within the last 100 ms.
     */
    private boolean isVideoReceived() {
        if (mNoVideoFrameCounter < 5) {
            return false;
        }
        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl && mIsCameraVideoFeedOn) {
            return true;
        }
        return (System.currentTimeMillis() - mFrameReceivedTimestampMs) < (VIDEO_FEED_CHECK_PERIOD_MS);
    }


    /**
     * Saves the new mission name with the other naming fields unchanged, then re-reads what was
     * stored; a null name, or no naming loaded yet, is ignored.
     */
    @Override
    public void setMissionName(String missionName) {
        if (missionName != null && mCurrentFlightNaming != null) {
            mFlightNamingUseCase.saveCurrentFlightNaming(missionName,
                    mCurrentFlightNaming.flightName,
                    mCurrentFlightNaming.flightNumber,
                    mCurrentFlightNaming.isFlightNumberEtEmpty);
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


    /**
     * The number can be marked empty, and updateFlightNaming then tells the view not to show it.
     */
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


    /**
     * Returns false when the key closed the settings panel, so the caller should take no further
     * action; true when there was nothing to close.
     */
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


    /**
     * Marks the screen interactive first so the following updateFlightPreparationSection is not
     * skipped; before the use cases exist only the flag changes.
     */
    @Override
    public void viewGoesInForeground() {
        mActivityIsInteracting = true;
        if (!mEngineStarted) {
            return;
        }
        Timber.tag(TAG).i("Update product info on resume");
        initPreviewer();
        initDataDisplayIfPossible();
        updateFlightPreparationSection();
    }


    /**
     * Hides video and recomputes drone data while the screen is away; the cleared flag makes
     * updateFlightPreparationSection skip until it returns.
     */
    @Override
    public void viewNoMoreInForeground() {
        mActivityIsInteracting = false;
        if (!mEngineStarted) {
            return;
        }
        uninitPreviewer();
        disableDataDisplay();
    }


    /**
     * Re-reads the unit system, IR frame type and backup recorder preference.
     */
    @Override
    public void notifySettingsChanged() {
        readHUDSettings();
    }


    /**
     * The view is read now and captured, so the posted update reaches that view even if the weak
     * reference is cleared in between.
     */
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


    /**
     * First step above ALL_DISCONNECTED: a new controller session replaces any old one,
     * MarisSDKManagerImpl users see a connecting notice, and initFlightData registers radio and
     * battery callbacks.
     */
    private void onControllerConnect() {
        mControllerSessionState = new ControllerSessionState();
        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    runOnUiThread(() -> view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTING));
                }
            }
        }
        // Asks the SDK manager to catch up with its connection state and controller role 2.5 s
        // later.
        updateConnectionState();
        initFlightData();
    }


    /**
     * Robot reached: registers any missing callbacks, refreshes preview and data display, and asks
     * the SDK manager to report its connection state again.
     */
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


    /**
     * The manager is captured now, so the delayed calls go to it even if another manager is set
     * within the 2.5 s.
     */
    private void updateConnectionState() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            mHandler.postDelayed(() -> {
                sdkManager.catchUpWithConnectionState();
                sdkManager.updateRCrole();
            }, 2500);
        }
    }


    /**
     * Handshake done: restarts the telemetry watchdog, plays the connection sound, enables data
     * display and asks the robot for its storage status.
     */
    private void onHandshakeComplete() {
        initDroneSessionData();
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                view.playConnectionSound();
            }
        }
        runOnUiThread(this::enableDataDisplay);
        mRobotStorageReadingUseCase.askStorageSpaceStatus();
    }


    /**
     * Handshake lost: forgets the robot storage readings, recomputes the display and, unless
     * armed, stops the camera.
     */
    private void onHandshakeReset() {
        mRobotStorageReadingUseCase.reset();
        runOnUiThread(this::disableDataDisplay);
        resetFlightPreparationSectionState();
    }


    /**
     * Robot lost: plays the disconnection sound, shows a connecting notice for
     * MarisSDKManagerImpl, then runs the shared disconnect cleanup.
     */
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
     * Controller lost: clears stored TX frequencies, drops the controller session, and marks the
     * drone unarmed so the following reset stops the camera.
     */
    private void onControllerDisconnect() {
        clearE2TxFrequencies();
        // With the session gone, controller callbacks ignore new reports and the controller
        // warnings disappear on the next recompute.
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


    /**
     * Shared cleanup for robot and controller loss: forgets the selected camera feed so the next
     * telemetry reselects it, re-runs callback registration, shows the progress bar and resets the
     * camera.
     */
    private void onRobotOrControllerDisconnected() {
        mCameraFeedShown = CameraFeedShown.NOTHING;
        initFlightData();
        updateControllerData();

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


    /**
     * Reads the new step from the source-state use case and runs the handlers for each threshold
     * crossed since the previous step; the event argument is not used.
     */
    @Override
    public void onConnectionStateChange(int event) {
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
        // A reset landing at or beyond HANDSHAKE_DONE_STATE restarts the telemetry watchdog even
        // when the step did not change, since catchUpWithStateAfterChange returns early in that
        // case.
        if (mRobotConnectionState >= HANDSHAKE_DONE_STATE) {
            initDroneSessionData();
        }
    }


    /**
     * Aligns the presenter with the current step once the use cases exist, without running the
     * connect handlers: a controller session is created for steps with a controller, dropped for
     * ALL_DISCONNECTED or OFFLINE, and display, preview, progress bar and naming are refreshed.
     */
    private void catchUpWithState() {
        int state = mCurrentSourceStateUseCase.getConnectionState();
        mRobotConnectionState = state;
        mCurrentRegistrationStatus = mSDKRegistrationUseCase.getRegistrationStatus();
        mCurrentAircraftState = mAircraftDataFeeder.getCurrentAircraftData().aircraftState;
        mCurrentTelemetryData = mAircraftDataFeeder.getCurrentAircraftData().telemetryData;
        mCurrentFlightNaming = mFlightNamingUseCase.getCurrentFlightNaming();

        if (state != BaseConnectionStateManager.STATE_OFFLINE) {
            Timber.tag(TAG).v("Need to catch up");
            // STATE_OFFLINE goes to the else branch; steps not listed here keep whatever session
            // existed.
            switch (state) {
                case BaseConnectionStateManager.STATE_ALL_DISCONNECTED:
                    mControllerSessionState = null;
                    break;
                case BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY:
                case BaseConnectionStateManager.STATE_ROBOT_PRESENT:
                    mControllerSessionState = new ControllerSessionState();
                    break;
                case BaseConnectionStateManager.STATE_ROBOT_READY:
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
     * Runs the handler for each threshold crossed, lowest first when rising and highest first when
     * falling. Example: ALL_DISCONNECTED straight to ROBOT_READY calls onControllerConnect,
     * onRobotConnect and onHandshakeComplete in that order; ROBOT_READY straight to
     * ALL_DISCONNECTED calls onHandshakeReset, onRobotDisconnect and onControllerDisconnect.
     */
    private void catchUpWithStateAfterChange() {
        if (mPrevConnectionState == mRobotConnectionState) {
            return;
        }

        if (mPrevConnectionState < mRobotConnectionState) {
            Timber.tag(TAG).d("mRobotConnectionState: " + mRobotConnectionState +
                    ", mPrevConnectionState: " + mPrevConnectionState);
            if (mPrevConnectionState <= BaseConnectionStateManager.STATE_OFFLINE &&
                    mRobotConnectionState > BaseConnectionStateManager.STATE_OFFLINE) {
                onRemoteConnectionReach();
            }
            if (mPrevConnectionState <= BaseConnectionStateManager.STATE_ALL_DISCONNECTED &&
                    mRobotConnectionState > BaseConnectionStateManager.STATE_ALL_DISCONNECTED) {
                onControllerConnect();
            }
            if (mPrevConnectionState <= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY &&
                    mRobotConnectionState > BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
                onRobotConnect();
            }
            if (mPrevConnectionState <= BaseConnectionStateManager.STATE_ROBOT_PRESENT &&
                    mRobotConnectionState > BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
                onHandshakeComplete();
            }
        }
        if (mPrevConnectionState > mRobotConnectionState) {
            // On the ground, any drop clears the once-per-connection motor, battery and rad-sensor
            // state so they are asked for and shown again on the next connection; while flying
            // that state is kept.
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
                mBatteryWarning35Cycles = -1;
                mBatteryWarning40Cycles = -1;
                mRadSensorDisconnected = false;
            }
            Timber.tag(TAG).d("mRobotConnectionState: " + mRobotConnectionState +
                    ", mPrevConnectionState: " + mPrevConnectionState);
            if (mPrevConnectionState >= BaseConnectionStateManager.STATE_ROBOT_READY &&
                    mRobotConnectionState < BaseConnectionStateManager.STATE_ROBOT_READY) {
                onHandshakeReset();
            }
            if (mPrevConnectionState >= BaseConnectionStateManager.STATE_ROBOT_PRESENT &&
                    mRobotConnectionState < BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
                onRobotDisconnect();
            }
            if (mPrevConnectionState >= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY &&
                    mRobotConnectionState < BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
                onControllerDisconnect();
            }
            if (mPrevConnectionState >= BaseConnectionStateManager.STATE_ALL_DISCONNECTED &&
                    mRobotConnectionState < BaseConnectionStateManager.STATE_ALL_DISCONNECTED) {
                onRemoteConnectionOffline();
            }
        }
        updateProgressBar();
        updateFlightNamingAvailability();
    }


    /**
     * Syncs the stream flag from the video use case, then refreshes the camera button.
     */
    private void catchUpVideoActivity() {
        mVideoIsActive = mVideoViewingUseCase.isCurrentSourceStarted();
        updateFlightPreparationSection();
    }


    /**
     * Makes the watchdog in checkAircraftTelemetryReliability count 20 fresh frames and take a new
     * baseline; the unreliable flag itself is left as it is.
     */
    private void initDroneSessionData() {
        mIsTimeDriftWatchdogInit = false;
        mTelemetryWatchdogStartingTimeDiff = 0;
        mUnreliableTelemetryPacketsCount = 0;
        mFrameBeforeUnreliableComCheckCount = 0;
    }

    /**
     * Only ROBOT_READY enables the display; every other step recomputes drone data instead.
     */
    private void initDataDisplayIfPossible() {
        if (mCurrentSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY) {
            enableDataDisplay();
        } else {
            disableDataDisplay();
        }
    }

    private void enableDataDisplay() {
        initAfterHandshakeDone();
    }

    /**
     * Runs only from ROBOT_READY on. Stores the robot model and rad payload from the handshake,
     * hides the progress bar, resets the camera feed state unless armed, may start the camera and
     * backup recorder when already in flight, and for DjiSDKManagerImpl configures the
     * controller's HDMI bandwidth and secondary display.
     */
    private void initAfterHandshakeDone() {
        if (mCurrentSourceStateUseCase.getConnectionState() >= BaseConnectionStateManager.STATE_ROBOT_READY) {
            if (mCurrentSourceHandshakeDataUseCase.getHandshakeData() != null) {
                RobotModelHolder.setRobotModel(mCurrentSourceHandshakeDataUseCase.getHandshakeData().robotModel);
                RobotModelHolder.setPayloads(mCurrentSourceHandshakeDataUseCase.getHandshakeData().hasRadSensor);
            }

            if (mView != null) {
                MainContract.TheView view = mView.get();

                if (view != null) {
                    this.runOnUiThread(() -> view.setConnectionProgressBarVisibility(false));
                }
            }

            if (!mDroneIsArmed) {
                this.runOnUiThread(this::resetCamFeedState);
            }

            // Covers joining while the drone is already in flight states 2 to 5.
            startCameraAutomaticallyIfNeeded();
            updateFlightPreparationSection();

            //Start the backup recorder for flight states 2 to 5
            if (mCurrentTelemetryData != null) {
                if (mCurrentTelemetryData.flightState == 2 ||
                    mCurrentTelemetryData.flightState == 3 ||
                    mCurrentTelemetryData.flightState == 4 ||
                    mCurrentTelemetryData.flightState == 5) {

                    // A recorder is created only when backup recording is on, none exists yet and
                    // the wiflink client reports false.
                    if (mBackupRecorderEnabled && mFlightRecorder == null
                            && Boolean.FALSE.equals(GroundStationManager.getWiflinkClient().isClientConnected())) {
                        mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
                        mVideoRecordingInProgress = true;
                    }
                    mIsDroneFlying = true;
                }
            }

            SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
            if (sdkManager != null) {
                // Without a product or an air link the HD settings are skipped; a later call of
                // this method tries again.
                if (sdkManager.getProductInstance() == null) return;
                if (sdkManager.getAirLink() == null) return;

            }

            if (sdkManager instanceof DjiSDKManagerImpl) {
                GroundStationManager.getRemoteControllerHDSettings()
                    .setBandwidthAllocationForHDMIVideoInputPort(e -> {
                        Timber.tag(TAG).v("HDMI Bandwidth allocation result code: " + e);
                        // The sleep blocks whichever thread delivers the bandwidth callback for 2
                        // s before the second setting is sent.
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

    /**
     * Nothing is switched off explicitly; drone data is recomputed from the cached state.
     */
    private void disableDataDisplay() {
        updateDroneData();
    }

    /**
     * Decides what the preparation area shows. Nothing happens while the screen is not in the
     * foreground or no view exists. Once the robot is ready it also triggers the motor diagnosis
     * and the battery BMS listener until their answers arrive.
     */
    @Override
    public void updateFlightPreparationSection() {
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
            // Any flightState other than 1 counts as armed or arming here.
            aircraftArmedOrArming = mCurrentTelemetryData.flightState != 1;
        } else {
            aircraftArmedOrArming = false;
        }

        //Aircraft readiness
        final boolean aircraftReady = mRobotConnectionState >= BaseConnectionStateManager.STATE_ROBOT_READY;

        //Ask for motor and battery diagnostics once the aircraft is ready
        if (aircraftReady) {
            // The listener is set before asking so the answer reaches onMotorsStatusReceived; the
            // request repeats on each call until an answer sets mIsMotorHoursAsked.
            if (mMotorStatusUseCase != null && !mIsMotorHoursAsked) {
                mMotorStatusUseCase.setMotorsDiagnoseListener(this);
                mMotorStatusUseCase.askMotorsDiagnosis();
            }

            // addListener runs on each call until bmsDataAvailable(true) removes the listener and
            // sets mIsBatteryCyclesAsked.
            if (mBatteryBmsStatusUseCase != null && !mIsBatteryCyclesAsked) {
                mBatteryBmsStatusUseCase.addListener(this);
            }
        }

        Timber.tag(TAG).d(String.format("updateFlightPreparationSection -> drone is armed:%s, aircraftArmedOrArming:%s, aircraftReady:%s, mSettingsVisible:%s, mVideoIsActive:%s, mVideoIsShown:%s",
                mDroneIsArmed, aircraftArmedOrArming, aircraftReady, mSettingsVisible, mVideoIsActive, mVideoIsShown));

        // Aircraft on the ground, settings hidden and camera not started manually
        if (!aircraftArmedOrArming && !mSettingsVisible && mCameraStartType != CameraStartType.STARTED_MANUALLY) {
            // The camera button appears only with the robot ready and a stream active.
            view.showFlightPreparationElements(aircraftReady);
            view.setStartStopCameraButtonVisibility(aircraftReady && mVideoIsActive);
        } else { // Drone is armed or settings shown or camera started manually
            view.hideFlightPreparationElements();
            // In this branch the button shows only on the ground, with the robot ready and the
            // camera started manually; it is hidden when armed or while settings are open.
            if (mSettingsVisible) { // If settings panel is shown => We disable the StartStopCam button
                view.setStartStopCameraButtonVisibility(false);
            } else {
                view.setStartStopCameraButtonVisibility(aircraftReady && !aircraftArmedOrArming
                        && mCameraStartType == CameraStartType.STARTED_MANUALLY);
            }
        }
    }

    /**
     * Unless armed, turns the camera switch off and stops the preview; the start type is reset
     * only when a view exists.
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

    /**
     * Sends a heading reset only with aircraft data present, direct control (source 0) and
     * protocol major version 1 or higher; the result is ignored.
     */
    private void recenterCompass() {
        if (mCurrentAircraftState == null || mCurrentTelemetryData == null) {
            return; //do nothing
        }

        boolean directControl = mSourceSelectUseCase.getCurrentSource() == 0;

        //Compass re-centering only supported for protocol 1.0 and above
        boolean supportsFeature = mCurrentAircraftState.protocolMajorVersion >= 1;

        if (supportsFeature && directControl) {
            //send reset command
            mResetAircraftHeadingUseCase.resetHeading(success -> {
            });
        }
    }

    /**
     * Needs protocol 1.1 or later: major 2 passes, major 1 needs minor 1 or more, so 1.0 does
     * nothing. It also needs direct control; the altitude text animates before the command, and
     * the result is ignored.
     */
    private void resetAltitude() {
        if (mCurrentAircraftState == null || mCurrentTelemetryData == null) {
            return; //do nothing
        }

        boolean directControl = mSourceSelectUseCase.getCurrentSource() == 0;

        //Altitude reset only supported for protocol 1.1 and above
        boolean supportsFeature = mCurrentAircraftState.protocolMajorVersion > 1 ||
                (mCurrentAircraftState.protocolMajorVersion == 1 &&
                        mCurrentAircraftState.protocolMinorVersion >= 1);

        if (supportsFeature && directControl) {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
                    view.animateAltitudeText();
                }
            }
            //send reset command
            mResetAircraftAltitudeUseCase.resetAltitude(success -> {
            });
        }
    }

    /**
     * Warning taps: outdated firmware opens the transfer screen; sensor, overheating and
     * motor-hours warnings open settings on maintenance; battery ones open settings on the battery
     * page. Opening goes through settingsButtonPressed, which toggles the panel.
     */
    @Override
    public void triggerWarningAction(WarningsEnum we) {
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
     * The aircraft acknowledge methods share one pattern: set a flag on the current aircraft
     * state, hand that state to the update use case, then recompute drone data so the warning
     * hides; with no aircraft state only the recompute runs.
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

    /**
     * Mission-level acknowledgements live on mMissionState and need only a warnings recompute.
     */
    @Override
    public void acknowledgeDeviceTemperatureWarning() {
        if (mMissionState != null) {
            mMissionState.deviceTemperatureWarningAcknowledged = true;
        }
        updateWarnings();
    }

    /**
     * Firmware acknowledgements set the flag only on the in-memory aircraft state, without
     * updateUserRelatedState.
     */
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

    /**
     * Registers SDK callbacks when a controller is available and connected: battery once, radio
     * callbacks once per manager type, then asks the controller role and registers the
     * hardware-state callback when it answers. Controller data is refreshed at the end; without a
     * manager the signal display is recomputed and the role becomes UNKNOWN.
     */
    private void initFlightData() {

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

        if (sdkManager != null) {
            if (sdkManager.isRemoteControllerAvailable() && sdkManager.isRemoteControllerConnected()) {
                if (!mBatteryCallbackRegistered) {
                    sdkManager.registerCallbackBatteryState(mControllerBatteryStateCallback);
                    mBatteryCallbackRegistered = true;
                }

                if (sdkManager.isSDKAirLinkAvailable()) {
                    // The registered flags stay true until the link onError clears them, so a
                    // reconnect under the same manager does not register again.
                    if (!mRadioCallbacksRegistered) {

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
                    // No air link: all three availability flags drop, so broadcasts stop until the
                    // callbacks report again.
                    mRCAntennaSignalAvailable = false;
                    mDataRateAvailable = false;
                    mDroneAntennaSignalAvailable = false;
                }
                updateSignalStrengthData();

                //Get the Controller Mode to add the appropriate listeners:
                sdkManager.getControllerMode(new CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>() {
                    @Override
                    public void onSuccess(Wrapper<RCControllerMode> target) {
                        // The wrapper from the SDK replaces the field, so updateControllerData and
                        // updateFlightNamingAvailability read the new role.
                        mControllerMode = target;

                        initFlightDataWithControllerMode();
                    }

                    @Override
                    public void onError(SDKError sdkError) {
                    }
                }, null);
            }

            updateControllerData();

        } else {
            Timber.tag(TAG).v("No remote controller available, sdkManager is null");
            updateSignalStrengthData();
            mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);
        }
    }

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

        // Asks the manager for the link data rate; success marks it available for the broadcast in
        // updateSignalStrengthData, errors are only logged. Both lambdas return Unit because the
        // manager takes Kotlin functions.
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {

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
        // Maps each connection step to a bar level from 0 to 4; MarisSDKManagerImpl users also get
        // connecting or connected notices at the robot steps. Any other value leaves the bar as it
        // was.
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view == null) return;

            runOnUiThread(() -> {
                switch (mRobotConnectionState) {
                    case BaseConnectionStateManager.STATE_OFFLINE:
                        view.setConnectionProgressBarLevel(0);
                        break;
                    case BaseConnectionStateManager.STATE_ALL_DISCONNECTED:
                        view.setConnectionProgressBarLevel(1);
                        break;
                    case BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY:
                        view.setConnectionProgressBarLevel(2);
                        break;
                    case BaseConnectionStateManager.STATE_ROBOT_PRESENT:
                        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                            view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTING);
                        }
                        view.setConnectionProgressBarLevel(3);
                        break;
                    case BaseConnectionStateManager.STATE_ROBOT_READY:
                        view.setConnectionProgressBarLevel(4);

                        if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                            view.notifyUserAboutHandshakeAttempts(HandshakeState.CONNECTED);
                        }
                        break;
                }
            });
        }
    }

    /**
     * Recomputes everything that depends on telemetry and aircraft state. The UI selection is
     * posted first; the rest runs in one UI-thread pass in this order, so updateWarnings reads the
     * camera flags stored by updateCamFeedState on the previous pass.
     */
    private void updateDroneData() {

        updateUISelection();

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

        runOnUiThread(() -> {

            updateCameraSource();
            updateWarnings();
            updateAlarms();
            updatePreArmingSequence();

            // Radio quality setup applies only to DjiSDKManagerImpl with a robot that can change
            // camera stream state.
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

    /**
     * Pushes controller role and session to the view; the altitude-mode control shows only for
     * MASTER.
     */
    private void updateControllerData() {

        updateUISelection();

        runOnUiThread(() -> {

            if (mView != null) {
                MainContract.TheView view = mView.get();
                if (view != null) {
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

        // Chooses the video source from telemetry when the robot interlaces several sources or
        // source 1 is selected: feed 1 means thermal, otherwise the analog flag picks analog or
        // HDMI. A change is applied only above ROBOT_PRESENT, and the surface ratio is refitted
        // after it.
        if (mView != null) {

            MainContract.TheView view = mView.get();

            if (view == null) return;

            // Until a stream is active, each pass asks the feeder to create the feed and makes
            // sure the frame-time listener exists.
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

                    if (mCurrentTelemetryData.cameraFeed == 1) {
                        cameraFeedWanted = CameraFeedShown.THERMAL;
                    } else {
                        if (mCurrentTelemetryData.isVideoFeedSourceAnalog) {
                            cameraFeedWanted = CameraFeedShown.ANALOG;
                        } else {
                            cameraFeedWanted = CameraFeedShown.HDMI;
                        }
                    }

                    if (mCameraFeedShown != cameraFeedWanted && mRobotConnectionState > BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
                        mCameraFeedShown = cameraFeedWanted;

                        Timber.tag(TAG).d("New camera feed: " + mCameraFeedShown);

                        //Select the the new feed:
                        switch (mCameraFeedShown) {
                            case HDMI:
                                GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(0);
                                break;
                            case ANALOG:
                                // Switching to analog shows the restart progress and starts frame
                                // polling, which hides the progress once frames arrive.
                                view.setVideoFeedRestartProgressShown(true, true);
                                runOnUiThread(this::checkVideoFeed);

                                GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(1);
                                break;
                            case THERMAL:
                                // Thermal and analog both use source index 1, HDMI uses 0 and
                                // anything else -1, which makes onVideoFrameReceived drop frames.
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

    /**
     * Derives the highlight code and camera-data flag, both 0 without telemetry or a controller
     * session. With a session: C1 pressed gives 3, feed 0 gives 2 for cameraMode 0 and 1
     * otherwise, feed 1 gives 4. Example: feed 0, mode 5, C1 up gives 1.
     */
    private void updateUISelection() {

        int uiHighlight = 0;
        int cameraDataShown = 0;

        if (mCurrentTelemetryData != null && mControllerSessionState != null) {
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

                // Copied into effectively final locals so the lambda can capture them.
                int uiHighlightValue = uiHighlight;
                int cameraDataShownValue = cameraDataShown;

                runOnUiThread(() -> {

                    view.setUIHighlight(uiHighlightValue);
                    view.setCameraDataShown(cameraDataShownValue);
                });
            }
        }
    }

    /**
     * Sends the naming to the view on the UI thread; the flight number is shown unless it was
     * marked empty.
     */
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

    /**
     * Flight naming is editable only with source 0 and a controller that is not SLAVE; the view is
     * updated only when that result changes.
     */
    private void updateFlightNamingAvailability() {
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
        // The resolution can be changed only on the ground (flightState 1) or without telemetry.
        boolean isDroneInFlight = mCurrentTelemetryData != null && mCurrentTelemetryData.flightState != 1;
        if (mCamRecResUseCase != null) {
            mCamRecResUseCase.setCamRecResEnabled(!isDroneInFlight);
        }
    }

    /**
     * Tracks the robot's feed and HDMI error flags. A change of the feed flag moves the camera
     * switch while video is shown, and a feed turning off marks it stopped so
     * stopCameraButtonPressed skips disabling. mDroneIsArmed is also refreshed here.
     */
    private void updateCamFeedState() {

        mDroneIsArmed = mCurrentTelemetryData != null && mCurrentTelemetryData.flightState != 1;

        //Check and react to state changes on the cam feed
        boolean cameraVideoFeedIsOn = mCurrentTelemetryData != null && mCurrentTelemetryData.isCameraVideoFeedOn;

        if (cameraVideoFeedIsOn != mIsCameraVideoFeedOn) {

            if (!mDroneIsArmed || mCurrentTelemetryData != null) {
                Timber.tag(TAG).d("updateCamFeedState, cameraVideoFeedIsOn (flink) changed to:" + cameraVideoFeedIsOn + ", mDroneIsArmed:" + mDroneIsArmed);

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

    /**
     * Marks the feed off and stopped and turns the switch off, so a fresh handshake starts from
     * the off state.
     */
    private void resetCamFeedState() {
        //Reset the cam feed state:
        mFlinkCamFeedStopped = true;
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
        // Telemetry time-drift watchdog, skipped under source 1. It needs telemetry with battery
        // data at ROBOT_READY and resets otherwise. After 20 qualifying frames it takes a baseline
        // of tablet seconds minus battery uptime, then compares each later frame with it.
        if (mSourceSelectUseCase == null || mSourceSelectUseCase.getCurrentSource() != 1) {
            if (mCurrentTelemetryData != null &&
                    mCurrentTelemetryData.batteryDataAvailable &&
                    mRobotConnectionState >= BaseConnectionStateManager.STATE_ROBOT_READY) {

                if (!mIsTimeDriftWatchdogInit) {
                    mFrameBeforeUnreliableComCheckCount++;

                    if (mFrameBeforeUnreliableComCheckCount >= 20) {
                        mTelemetryWatchdogStartingTimeDiff = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - mCurrentTelemetryData.batteryUptime;

                        Timber.tag(TAG).i("Telemetry watchdog timestamp diff between drone and tablet was:" + mTelemetryWatchdogStartingTimeDiff);

                        mIsTimeDriftWatchdogInit = true;
                    }
                } else {

                    SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();

                    // Example: baseline 1000, tablet at 2000 s and uptime 994 give 2000 - 994 -
                    // 1000 = 6. With the tolerance of 5 that frame counts as out of tolerance;
                    // under MarisSDKManagerImpl the tolerance is 10, so it passes.
                    long timeDrift = TimeUnit.SECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - mCurrentTelemetryData.batteryUptime - mTelemetryWatchdogStartingTimeDiff;
                    int toleranceCoef = sdkManager instanceof MarisSDKManagerImpl ? 2 : 1;

                    int timeDriftTolerance = 5 * toleranceCoef;

                    // A frame within tolerance ends the streak; only MarisSDKManagerImpl also
                    // clears the unreliable flag, so with other managers the flag stays set once
                    // raised unless updatePermanentError changes it.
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
                        // Fifteen consecutive frames out of tolerance raise the flag shown as
                        // ERROR_TELEMETRY_UNRELIABLE.
                        mUnreliableTelemetryPacketsCount++;

                        int unreliableTelemetryMaxFramesCount = 15;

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

    /**
     * Stores debug warning flags and enables tweaking; refused when a pager adapter exists and its
     * debug panes are hidden. Once set, mTweakWarnings stays true for the presenter's life.
     */
    public void updateWarningFlags(HashSet<DebugWarningsEnum> customWarningFlags) {

        MainContract.TheView view = mView.get();
        if (view.getPagerAdapter() != null && !view.getPagerAdapter().debugPanesVisible()) {
            return;
        }

        this.mCustomWarningFlags = customWarningFlags;
        mTweakWarnings = true;
    }

    /**
     * Debug override for permanent errors; only UNRELIABLE_DATA is handled, setting the telemetry
     * flag directly.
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

    /**
     * Recomputes visibility, text, icon and severity of each banner warning from the cached
     * telemetry, aircraft state, controller session and mission state. Before each check, active
     * debug flags write the matching fault into those objects. Needs mMissionState and
     * mSourceSelectUseCase, which exist once the use cases are built.
     */
    private void updateWarnings() {
        if (mView == null) return;
        MainContract.TheView view = mView.get();

        if (view == null) return;

        if (mTweakWarnings && mCurrentTelemetryData != null
                && mCustomWarningFlags.contains(DebugWarningsEnum.CRITICALLY_LOW_BATTERY))
            mCurrentTelemetryData.batteryLevelWarning = 2;

        // batteryLevelWarning 1 gives the low text at severity 1, 2 the critical text at severity
        // 2; any other value hides it.
        boolean showLowBatteryWarning = mCurrentTelemetryData != null &&
                (mCurrentTelemetryData.batteryLevelWarning == 1 ||
                        mCurrentTelemetryData.batteryLevelWarning == 2);
        view.setWarningVisibility(WarningsEnum.WARNING_LOW_BATTERY, showLowBatteryWarning);
        if (showLowBatteryWarning) {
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

        // Shown only for robots without battery BMS info, and only until acknowledged.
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

        // Needs a reported percentage, the low flag, a value other than -1 and no acknowledgement.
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
            if (mCustomWarningFlags.contains(DebugWarningsEnum.AVIONICS_SD_CARD_FULL))
                mCurrentTelemetryData.avionicsCardStatus = 2;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.AVIONICS_SD_CARD_ERROR))
                mCurrentTelemetryData.avionicsCardStatus = 3;
            if (mCustomWarningFlags.contains(DebugWarningsEnum.AVIONICS_SD_CARD_MISSING))
                mCurrentTelemetryData.avionicsCardStatus = 0;
        }

        // avionicsCardStatus 1 is the only state without a warning; 0, 2 and 3 map to the missing,
        // full and corrupt texts with icons 7, 8 and 9. This warning has no acknowledgement.
        boolean showAvionicsCardWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.cameraDataAvailable &&
                mCurrentTelemetryData.avionicsCardStatus != 1;
        view.setWarningVisibility(WarningsEnum.WARNING_AVIONICS_SD_CARD, showAvionicsCardWarning);
        if (showAvionicsCardWarning) {
            String message = "";
            int displayIconCode = 0;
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

        // Same mapping as the avionics card but acknowledgeable; missing and corrupt use severity
        // 2, full severity 1.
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
            // The missing-card warning cannot be closed; the full and corrupt ones can.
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
        // Camera card: status 0 shows the absent icon until acknowledged, 2 the full icon, 3 the
        // issue icon.
        boolean isCamCardProblem = mCurrentTelemetryData != null &&
                                   mCurrentTelemetryData.cameraDataAvailable &&
                                   mCurrentTelemetryData.cameraCardStatus != 1;

        boolean showCameraMissingWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                mCurrentTelemetryData.cameraDataAvailable &&
                !mCurrentAircraftState.cameraSDCardMissingAcknowledged &&
                mCurrentTelemetryData.cameraCardStatus == 0;
        view.setWarningVisibility(WarningsEnum.WARNING_ICON_SD_CAM_ABSENT, showCameraMissingWarning);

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
        // Only for robots reporting card capacity: a present card (status 1) whose type is neither
        // 2 nor 3, until acknowledged.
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
        // Low camera storage warns only on the ground, with a compatible card and no card problem,
        // until acknowledged for the mission.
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

        // Shown whenever a controller session has altitude hold off, until acknowledged.
        boolean showLowThrustWarning = mControllerSessionState != null &&
                !mControllerSessionState.altitudeHold &&
                !mControllerSessionState.thrustModeAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_THRUST_MODE, showLowThrustWarning);


        boolean hasOpticalFlowSensors = RobotModelHolder.isRobotAssigned() &&
                RobotModelHolder.getRobotModel().hasOpticalFlowSensors();

        // Only for robots with optical flow sensors, on the ground with altitude hold on, while
        // droneControlMode is neither 4 nor 5.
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

        boolean serviceDueWarning = mCurrentAircraftState != null &&
                mCurrentAircraftState.serviceDueWarning &&
                !mCurrentAircraftState.serviceDueWarningAcknowledged &&
                RobotModelHolder.isRobotAssigned() &&
                !RobotModelHolder.getRobotModel().hasBatteryBmsInfo(); // only for robots without battery BMS info
        view.setWarningVisibility(WarningsEnum.WARNING_SERVICE_DUE, serviceDueWarning);
        if (serviceDueWarning) {
            String message;
            int severity;
            // A positive remaining time shows the soon text at severity 0; zero or negative shows
            // the overdue text with the sign flipped, so -3600 is formatted from 3600 seconds, at
            // severity 1.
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

        // Any status other than OK shows it; HIGH uses severity 1, CRITICAL severity 2, and
        // CRITICAL ignores the mission acknowledgement.
        boolean showTabletTemperatureWarning = mCurrentAircraftState != null &&
                mCurrentAircraftState.deviceTemperatureStatus != TemperatureReader.TABLET_TEMPERATURE_OK &&
                (!mMissionState.deviceTemperatureWarningAcknowledged ||
                        mCurrentAircraftState.deviceTemperatureStatus == TemperatureReader.TABLET_TEMPERATURE_CRITICAL);
        view.setWarningVisibility(WarningsEnum.WARNING_DEVICE_TEMPERATURE, showTabletTemperatureWarning);
        if (showTabletTemperatureWarning) {
            String message = "";
            int severity = 1;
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

        // Firmware warnings are updated only under source 0; otherwise their visibility stays as
        // it was. Upgradeability 1 or 2 shows the upgrade banner and 4 the go-to-manual banner.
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
            // Closable only when low camera storage accounts for the failure, with a matching
            // text.
            view.setWarningCloseable(WarningsEnum.WARNING_RECORDING_ERROR, robotHasLowCameraStorage);

            view.setWarningText(WarningsEnum.WARNING_RECORDING_ERROR, robotHasLowCameraStorage ? view.getTheContext().getString(R.string.warning_recording_fail_due_to_sd_card) : view.getTheContext().getString(R.string.warning_recording_fail));
        }

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.HEADING_CALIBRATION))
            mCurrentTelemetryData.flightState = 6;

        // flightState 6 shows the calibration banner; the debug flag forces that value.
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

        // Tablet storage warning, shown once per mission until acknowledged.
        boolean showInternalStorageWarning = mInternalStorageStatus == StorageSpaceChecker.INTERNAL_STORAGE_LOW &&
                !mMissionState.internalStorageWarningAcknowledged;
        view.setWarningVisibility(WarningsEnum.WARNING_INTERNAL_STORAGE, showInternalStorageWarning);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.PRO_MODE_ENGAGED))
            mCurrentTelemetryData.isProSpeedModeOn = true;

        // The && binds first, so it shows when the pro flag is set, or when flightState is 3 with
        // droneControlMode 2 or 3.
        boolean showProModeWarning = mCurrentTelemetryData != null &&
                mCurrentAircraftState != null &&
                (mCurrentTelemetryData.isProSpeedModeOn ||
                        mCurrentTelemetryData.flightState == 3 &&
                                (mCurrentTelemetryData.droneControlMode == 2 ||
                                        mCurrentTelemetryData.droneControlMode == 3));
        view.setWarningVisibility(WarningsEnum.WARNING_PRO_MODE, showProModeWarning);

        if (mTweakWarnings && mCustomWarningFlags.contains(DebugWarningsEnum.WEAK_SIGNAL))
            mSignalTooWeak = true;

        // Visibility follows mSignalTooWeak from updateSignalStrengthData; the text is chosen by
        // whether flightState is 3.
        boolean showSignalTooWeakWarning = mSignalTooWeak;
        if (mCurrentTelemetryData != null && mCurrentTelemetryData.flightState == 3) {
            view.setWarningText(WarningsEnum.WARNING_BAD_SIGNAL, view.getTheContext().getResources().getString(R.string.warning_weak_signal));
        } else {
            view.setWarningText(WarningsEnum.WARNING_BAD_SIGNAL, view.getTheContext().getResources().getString(R.string.warning_too_strong_signal));
        }

        view.setWarningVisibility(WarningsEnum.WARNING_BAD_SIGNAL, showSignalTooWeakWarning);

        // Optical flow: on the ground at ROBOT_READY with the sensor reported broken and not
        // acknowledged. The banner itself is set by setOfWarningState from the diagnosis answer;
        // here it is only requested or hidden.
        boolean showOpticalFlowSensorLostWarning = mCurrentTelemetryData != null
                && mCurrentTelemetryData.isOpticalFlowSensorBroken
                && mCurrentTelemetryData.flightState == 1
                && mCurrentAircraftState != null
                && !mCurrentAircraftState.opticalFlowSensorBrokenAcknowledged
                && mCurrentSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY;
        if (showOpticalFlowSensorLostWarning) {
            // Ask for a sensors diagnosis once, then again after 50 updates if the problem persists
            if (!mAskedOfSensorsInfo) {
                mAskedOfSensorsInfo = true;
                mAskOfSensorInfoTimer = 50;
                mSensorsDiagnoseUseCase.askSensorsDiagnosis();
            }
            // Throttle trace: the first hit asks and leaves the timer at 49; after 50 more hits it
            // reaches -1 and clears the flag, so the next hit asks again, one request per 51
            // passes while the fault persists.
            mAskOfSensorInfoTimer--;
            if (mAskOfSensorInfoTimer < 0) {
                mAskedOfSensorsInfo = false;
            }
        } else {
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

        // The ready indicator is refreshed only at ROBOT_READY.
        if (mCurrentSourceStateUseCase != null && mCurrentSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY)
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

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.MOTOR_HOURS_ERROR)) {
            mCurrentTelemetryData.motorHoursWarning = true;
            mMotorsFlightTimeOver25h.clear();
            mMotorsFlightTimeOver25h.add(new Wrapper2Params<>("Front Left", 93600L));
        }
        // The motor-hours error comes from telemetry, but its full-screen dialog also needs at
        // least one motor in the 25-hour list and appears once per connection.
        boolean showMotorHoursError = mCurrentTelemetryData != null &&
                                      mCurrentAircraftState != null &&
                                      mCurrentTelemetryData.motorHoursWarning &&
                                      !mCurrentAircraftState.motorHoursAcknowledged;
        if (showMotorHoursError) {
            displayFullScreenMotorRedWarning(mCurrentAircraftState);
        }

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.MOTOR_HOURS_WARNING)) {
            mMotorsFlightTimeOver23h.clear();
            mMotorsFlightTimeOver23h.add(new Wrapper2Params<>("Front Left", 86400L));
        }
        // The 23-hour banner uses the motor with the longest time; remaining hours are the gap to
        // E2_MOTOR_HOURS_MAX_THRESHOLD divided by 3600 after the int cast, truncating.
        boolean showMotorWarning = mCurrentAircraftState != null &&
                                   !mMotorsFlightTimeOver23h.isEmpty() &&
                                   !mCurrentAircraftState.motorHoursAcknowledged;
        if (showMotorWarning) {
            Wrapper2Params<String, Long> maxMotorData =
                    Collections.max(mMotorsFlightTimeOver23h, (o1, o2) -> {
                        if (o1.getParam2() > o2.getParam2()) return 1;
                        if (o1.getParam2() < o2.getParam2()) return -1;
                        return 0;
                    });

            long remainingTime = MotorStatusUseCase.E2_MOTOR_HOURS_MAX_THRESHOLD - maxMotorData.getParam2();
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
        // The 35-cycle banner shows only while no 40-cycle value is stored; cycles left are the
        // 40-cycle threshold minus the stored count, for the debug value 37 that is the threshold
        // minus 37.
        boolean showBatteryWarning35Cycles = mCurrentAircraftState != null &&
                mBatteryWarning35Cycles != -1 &&
                mBatteryWarning40Cycles == -1 &&
                !mCurrentAircraftState.batteryCyclesAcknowledged;
        if (showBatteryWarning35Cycles) {
            int cyclesLeft = BatteryBmsStatusUseCase.E2_BATTERY_CYCLES_40_CYCLES_THRESHOLD - mBatteryWarning35Cycles;
            String message = mView.get().getTheContext().getResources().getString(R.string.warning_battery_35_cycles);
            message += mView.get().getTheContext().getResources().getQuantityString(R.plurals.warning_battery_35_cycles_second_phrase,
                    cyclesLeft, cyclesLeft);
            view.setWarningText(WarningsEnum.WARNING_BATTERY_35_CYCLES, message);
        }
        view.setWarningVisibility(WarningsEnum.WARNING_BATTERY_35_CYCLES, showBatteryWarning35Cycles);

        if (mTweakWarnings && mCurrentTelemetryData != null && mCustomWarningFlags.contains(DebugWarningsEnum.BATTERY_CYCLES_ERROR)) {
            mBatteryWarning40Cycles = 41;
            mBatteryWarning35Cycles = -1;
        }
        // The 40-cycle full-screen warning needs the 35 slot empty;
        // displayFullScreenBatteryWarning shows it once per connection.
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
            // Latches: once bad rad data is seen on a robot with a rad sensor, the warning stays
            // until a downward connection change on the ground clears it.
            if (RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasRadSensor() &&
                mCurrentTelemetryData != null && mCurrentTelemetryData.isRadSensorDataBad) {
                mRadSensorDisconnected = true;
            }
        }
        view.setWarningVisibility(WarningsEnum.WARNING_RAD_DATA_BAD, mRadSensorDisconnected);

        // Raised by the telemetry watchdog or the debug override.
        view.setWarningVisibility(WarningsEnum.ERROR_TELEMETRY_UNRELIABLE, mIsTelemetryDataUnreliable);


        if(mTweakWarnings && mCustomWarningFlags.contains(DebugWarningsEnum.HDMI_ERROR))
            mIsCameraHdmiError = true;

        view.setWarningVisibility(WarningsEnum.ERROR_CAMERA_HDMI, mIsCameraHdmiError);
    }

    /**
     * Present a fullscreen red warning, the parameters will be displayed
     * on the appropriate texts on the view of the fullscreen warning.
     */
    private void showFullscreenRedWarningDialog(MainContract.TheView view, int iconId,
                                                String headerText, String text, String supportText,
                                                final Command warningDismissedCommand) {
        // Builds and shows the full-screen warning on the UI thread; the command runs when the
        // user dismisses it.
        runOnUiThread(() -> {
            FullscreenWarning warning = new FullscreenWarning(view.getTheContext());
            warning.displayWarning(iconId, headerText, text, supportText, warningDismissedCommand);
        });
    }

    /**
     * Check if the fullscreen warning was dismissed for this flight and if not
     * try to generate it.
     */
    private void displayFullScreenMotorRedWarning(AircraftState aircraftState) {
        // Shown once per connection, only with motors in the 25-hour list. The text uses the
        // longest time in whole hours: a 93600 entry gives 93600 / 3600 = 26. Dismissing sets
        // motorHoursAcknowledged on the passed state object.
        if (aircraftState == null || mMotorsFlightTimeOver25h.isEmpty() || mFullRedMotorWarningShown) {
            return;
        }
        MainContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        // Find max time
        final Wrapper2Params<String, Long> maxTime = Collections.max(mMotorsFlightTimeOver25h, (wrapper1, wrapper2) -> {
            if (wrapper1.getParam2() > wrapper2.getParam2()) {
                return 1;
            } else if (wrapper1.getParam2() < wrapper2.getParam2()) {
                return -1;
            }
            return 0;
        });
        String text = view.getTheContext().getResources().getString(
                R.string.caption_motor_screen_text_25h, maxTime.getParam2() / 3600);
        String support = String.format(view.getTheContext().getResources().getString(
                R.string.caption_support), view.getTheContext().getResources().getString(R.string.caption_motor));
        showFullscreenRedWarningDialog(view, R.drawable.icon_motor_25h,
                view.getTheContext().getResources().getString(R.string.caption_motor_screen_title_25h),
                text, support, () ->
                        aircraftState.motorHoursAcknowledged = true
        );
        // Set right away although the dialog appears later on the UI thread, so a quick second
        // pass does not queue another.
        mFullRedMotorWarningShown = true;
    }

    /**
     * Check if the fullscreen warning for the battery should be generated and
     * generate it if needed.
     */
    private void displayFullScreenBatteryWarning(AircraftState aircraftState) {
        // Once per connection; the text shows the stored over-40 cycle count and dismissing sets
        // batteryCyclesAcknowledged on the passed state.
        if(aircraftState == null || mFullRedBatteryWarningShown) {
            return;
        }
        MainContract.TheView view = mView.get();
        if (view == null) {
            return;
        }
        String text = view.getTheContext().getResources().getString(
                R.string.caption_battery_screen_text_40_cycles, mBatteryWarning40Cycles);
        String support = String.format(view.getTheContext().getResources().getString(
                R.string.caption_support), view.getTheContext().getResources().getString(R.string.caption_battery));
        showFullscreenRedWarningDialog(view, R.drawable.icon_battery_35_cycles,
                view.getTheContext().getResources().getString(R.string.caption_battery_screen_title_40_cycles),
                text, support, () ->
                        aircraftState.batteryCyclesAcknowledged = true);
        mFullRedBatteryWarningShown = true;
    }

    /**
     * Update the alarm notification on the screen depending on the status of the
     * battery and warning messages.
     */
    private void updateAlarms() {
        // Alarm level: 0 on the ground or without telemetry. In flight a battery error gives 3,
        // batteryLevelWarning 1 gives 1, a non-critical level with normal voltage gives 0, and a
        // critical level or low voltage keep the initial 2.
        int alarmState = 2;
        if (mCurrentTelemetryData != null && mCurrentTelemetryData.flightState != 1) {
            if (mCurrentTelemetryData.isBatteryError) {
                alarmState = 3;
            } else if (mCurrentTelemetryData.batteryLevelWarning == 1) {
                alarmState = 1;
            } else if (mCurrentTelemetryData.batteryLevelWarning != 2 && !mCurrentTelemetryData.isBatteryVoltageLow) {
                alarmState = 0;
            }
        } else {
            alarmState = 0;
        }
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if(view != null) {
            view.setAlarm(alarmState);
            }
        }
    }

    /**
     * Snapshot of readings handed to the UI lambda: quality levels for the bars and the raw
     * quality values shown as text.
     */
    class Signal {
        int uplink;
        int uplinkTxt;
        int downlink;
        int downlinkTxt;
    }

    /**
     * Recomputes link quality for the display, the weak-signal flag, the throttled
     * transmission-quality broadcast and, for DjiSDKManagerImpl, the once-a-second antenna-spread
     * sample. Without a manager or air link both readings stay -1.
     */
    private void updateSignalStrengthData() {
        int uplinkReading = -1;
        int downlinkReading = -1;

        final SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null && sdkManager.isSDKAirLinkAvailable()) {
            if (sdkManager instanceof DjiSDKManagerImpl) {
                // The weaker antenna of each side is averaged over a 1.5 s window; until the first
                // window closes the averages are -1.
                averageSignalValue(Math.min(mAirAntenna1, mAirAntenna2),Math.min(mRCAntenna1,mRCAntenna2));
                uplinkReading = WirelessSignalUtils.dbmToQualityStep(averageRc, false);
                downlinkReading = WirelessSignalUtils.dbmToQualityStep(averageAir, true);
            } else if (sdkManager instanceof  MarisSDKManagerImpl) {
                uplinkReading = WirelessSignalUtils.snrToLevels(mUplinkQuality, false);
                downlinkReading = WirelessSignalUtils.snrToLevels(mDownlinkQuality, true);
            }
        }

        final Signal signal = new Signal();
        signal.uplink = uplinkReading;
        signal.uplinkTxt = mUplinkQuality;
        signal.downlink = downlinkReading;
        signal.downlinkTxt = mDownlinkQuality;

        // A level of 0 or 1 on either link counts as weak; -1 for missing data does not.
        mSignalTooWeak = (uplinkReading == 1 || uplinkReading == 0
                || downlinkReading == 1 || downlinkReading == 0 );

        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if(view != null) {
                    if (sdkManager instanceof MarisSDKManagerImpl) {
                        view.setSNR(signal.downlinkTxt, signal.uplinkTxt);
                    }
                    view.setSignalStrengthDisplay(signal.downlink, signal.uplink);
                }
            }
        });

        //transmit antennas info to other clients <-> aircraft
        long currentTimeMillis = System.currentTimeMillis();
        // Broadcast at most once per 1000 ms, and only after controller RSSI, aircraft RSSI and
        // the data rate have all arrived.
        if (mRCAntennaSignalAvailable && mDroneAntennaSignalAvailable && mDataRateAvailable && (currentTimeMillis-mTransmissionQualitySentTimestamp) >= 1000)
        {
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendBcastTransmissionQualityCommand(mAirAntenna1, mAirAntenna2, mRCAntenna1, mRCAntenna2, mDownlinkQuality, mUplinkQuality, mDataRate);
            mTransmissionQualitySentTimestamp = currentTimeMillis;
        }
        if(SDKFactory.INSTANCE.getSDKManager() instanceof DjiSDKManagerImpl) {
            if(!started){
                start = System.currentTimeMillis();
                started = true;
            }
            // Once at least 1 s has passed since the timer started and both sides are available,
            // one spread sample is added and the timer restarts on the next call.
            if(started && System.currentTimeMillis() - start >= 1000 && mRCAntennaSignalAvailable && mDroneAntennaSignalAvailable){
                updateAndCheckRex(antennasSignalDiff(mRCAntenna1, mRCAntenna2, mAirAntenna1, mAirAntenna2));
                started = false;
            }
        }
    }
    /**
     * Collects one sample per call; the first call after a window closes opens a new one, and a
     * call 1.5 s or more after the opening computes both averages and empties the lists. Example:
     * aircraft samples -60, -70, -65 average to -195 / 3 = -65.
     */
    private void averageSignalValue(int airVal, int rcVal){

        if(!averageStarted){
            startTime = System.currentTimeMillis();
            averageStarted = true;
        }

        airValues.add(airVal);
        rcValues.add(rcVal);

        if(averageStarted && System.currentTimeMillis() - startTime >= AVERAGE_DELAY) {
            averageAir = getAverage(airValues);
            averageRc = getAverage(rcValues);
            airValues.clear();
            rcValues.clear();

            averageStarted = false;
        }

    }

    /**
     * Integer mean, truncating toward zero, or -1 for an empty list.
     */
    private int getAverage(ArrayList<Integer> values){
        int total = -1;
        int result = -1;
        if(!values.isEmpty()){
            total = 0;
            for(int value : values){
                total += value;
            }
            result = total/values.size();
        }

        return result;
    }

    /**
     * Calculate the difference between antennas as max - min.
     */
    private int antennasSignalDiff(int RC1, int RC2, int air1, int air2) {
        //Compare absolute values only
        RC1 = Math.abs(RC1);
        // Example: -40, -45, -80, -50 become 40, 45, 80, 50, so the spread is 80 - 40 = 40, which
        // reaches the 33 checked in updateAndCheckRex.
        RC2 = Math.abs(RC2);
        air1 = Math.abs(air1);
        air2 = Math.abs(air2);

        int min, max;
        int[] elements = {RC1, RC2, air1, air2};

        min = max = elements[0];

        for (int i = 1; i < elements.length; i++) {
            min = Math.min(min, elements[i]);
            max = Math.max(max, elements[i]);
        }
        return max - min;
    }

    /**
     * Takes care of all the spinning up sequence before the motors actually
     * start spinning.
     */
    private void updatePreArmingSequence() {
        // Runs on every telemetry pass. flightState 4 starts the countdown and leaving 4 stops it;
        // 4 also starts the backup recorder when enabled. Any state other than 1 marks flying;
        // returning to 1 stops the recorder and, if flying had been marked, switches the camera
        // off. Without telemetry only the countdown is stopped.
        if (mCurrentTelemetryData != null) {
            if (mCurrentTelemetryData.flightState == 4 && !mPresenterState.armingDelaySequenceOn) {
                if (mView != null) {
                    MainContract.TheView view = mView.get();
                    if (view != null) {
                        view.clearFocusHideKbd();
                    }
                }
                startPreArmingSequence();
            } else if (mCurrentTelemetryData.flightState != 4 && mPresenterState.armingDelaySequenceOn) {
                stopPreArmingSequence();
            }
            // Checks both mVideoRecordingInProgress and a null recorder so a recorder started at
            // handshake or by the user is not replaced.
            if (mBackupRecorderEnabled && mCurrentTelemetryData.flightState == 4
                    && !mVideoRecordingInProgress && mFlightRecorder == null
                    && Boolean.FALSE.equals(GroundStationManager.getWiflinkClient().isClientConnected())) {
                if (mView != null) {
                    mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
                    mVideoRecordingInProgress = true;
                }
            }

            if (mCurrentTelemetryData.flightState != 1 && !mIsDroneFlying) {
                mIsDroneFlying = true;
            }

            if (mCurrentTelemetryData.flightState == 1) {
                if (mVideoRecordingInProgress && mFlightRecorder != null) {
                    if (mFlightRecorder.recordingStarted())
                        mFlightRecorder.stopRecording();
                    mFlightRecorder.setRecordersToNull();
                    mFlightRecorder = null;
                    mVideoRecordingInProgress = false;
                }
                if (mIsDroneFlying) {
                    if (mView != null) {
                        MainContract.TheView view = mView.get();
                        if (view != null) {
                            view.setStartStopCameraState(false, true, false);
                            mCameraStartType = CameraStartType.STOPPED;
                        }
                    }
                    stopCamera();
                    mIsDroneFlying = false;
                }
            }
            // Starts the camera automatically in flight; back on the ground, an automatically
            // started camera is reset and stopped unless armed.
            startCameraAutomaticallyIfNeeded();
            if (mCameraStartType == CameraStartType.STARTED_AUTOMATICALLY && mCurrentTelemetryData.flightState == 1) {
                resetFlightPreparationSectionState();
            }
        } else {
            if (mPresenterState.armingDelaySequenceOn) {
                stopPreArmingSequence();
            }
        }
    }

    @Override
    public CameraFeedShown getCameraFeedShown() {
        return mCameraFeedShown;
    }

    /**
     * Shows POI feedback whenever the counter changes after the first value. Example: -1 to 7 only
     * stores 7; 7 to 8 shows feedback. Losing telemetry resets it to -1.
     */
    private void updatePOIFeedback() {
        if (mCurrentTelemetryData != null) {
            int newPOICount = mCurrentTelemetryData.poiCounter;
            if (mPrevPOICounter != newPOICount) {
                if (mPrevPOICounter != -1) {
                    if (mView != null) {
                        MainContract.TheView view = mView.get();
                        if (view != null) {
                            view.showPOIRecordFeedback();
                        }
                    }
                }
                mPrevPOICounter = newPOICount;
            }
        } else {
            mPrevPOICounter = -1;
        }
    }


    /**
     * Start the arming sequence, present the progress bar and text to the user.
     */
    public void startPreArmingSequence() {
        // Starts once per arming: counter 3, a 0-to-100 progress animation over 3000 ms, and the
        // first tick posted at once.
        if (!mPresenterState.armingDelaySequenceOn) {
            mPresenterState.armingDelaySequenceOn = true;
            mPresenterState.armingDelayCounter = 3;
            runOnUiThread(() -> {
                if (mView != null) {
                    mView.get().setPreArmingProgress(0);
                    mView.get().animatePreArmingProgressTo(100, 3000);
                }
            });
            mHandler.post(mPreArmingDingRunnable);
        }
        updatePreArmingSequenceView();
    }

    /**
     * Stop the arming sequence and all that is associated with it.
     */
    public void stopPreArmingSequence() {
        // Ticks are removed before the flag check, so a pending tick cannot run after stopping.
        mHandler.removeCallbacks(mPreArmingDingRunnable);
        if (mPresenterState.armingDelaySequenceOn) {
            mPresenterState.armingDelaySequenceOn = false;
            updatePreArmingSequenceView();
        }
    }

    /**
     * Update the view and the text depending on the state of flight preparations.
     */
    private void updatePreArmingSequenceView() {
        // Shows or hides the countdown text and writes the current counter as text.
        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if(view != null) {
                    view.setPreArmingTextVisibility(mPresenterState.armingDelaySequenceOn);
                    view.setPreArmingCounter(Integer.toString(mPresenterState.armingDelayCounter));
                }
            }
        });
    }

    /**
     * Read settings from the preference accessor and modify the ui depending on
     * these settings.
     */
    private void readHUDSettings() {
        // Reads IR frame type, unit system and the backup recorder preference, pushes the first
        // two to the view and recomputes warnings on the UI thread.
        PreferencesAccessor prefAccessor = GroundStationManager.getPreferencesAccessor();
        final int irFrameTypeFromSettings = prefAccessor.getIrFrameSetting();

        // Get system units for hud display
        mUnitSystem = prefAccessor.getUnitSystemSetting();

        //To check if backup flight recording is enabled
        mBackupRecorderEnabled = prefAccessor.getIsFlightRecorderEnabled();

        //UI updates
        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if(view != null) {
                    view.setUnitSystem(mUnitSystem);
                    view.setIRTargetType(irFrameTypeFromSettings);
                }
            }
            updateWarnings();
        });
    }


    //This callback is called as soon as the video stream actually starts.
    @Override
    public void onVideoStreamStarted() {
        // Stream started: marks video active, refits the surface and may show the camera button.
        mVideoIsActive = true;
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if(view != null) {
                view.updateCameraSurfaceRatio();
            }
        }
        updateFlightPreparationSection();
    }

    @Override
    public void onVideoStreamStopped() {
        // Selecting -1 makes onVideoFrameReceived drop frames until updateCameraSource picks a
        // source again.
        mVideoIsActive = false;
        GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(-1);
        updateFlightPreparationSection();
    }

    @Override
    public void onVideoFrameReceived(byte[] frameData, int frameDataSize) {
        // Forwards each frame to the SDK decoder with the current source index; nothing is sent
        // without a manager or with source -1.
        final SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {

            int cameraSource = GroundStationManager.getSDKDeviceVideoFeeder().getCameraSource();
            if (cameraSource != -1) {
                sdkManager.sendDataToDecoder(frameData, frameDataSize, cameraSource);
            }

        }
    }

    /**
     * Posts to the Activity's UI thread; when the view is gone or is not an Activity the runnable
     * is dropped, not run.
     */
    private void runOnUiThread(Runnable r) {
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view instanceof Activity) {
                view.getTheContext().runOnUiThread(r);
            }
        }
    }

    /**
     * Starts backup recording with the result of the capture permission request, only when backup
     * recording is enabled; creates a recorder first when none exists.
     */
    @Override
    public void startFlightRecording(int resultCode, Intent data) {
        if (mBackupRecorderEnabled) {
            if (mFlightRecorder == null) {
                mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
                mVideoRecordingInProgress = true;
            }
            mFlightRecorder.startRecording(resultCode, data);
        }
    }

    /**
     * Stops a started recording but keeps the recorder object.
     */
    public void stopFlightRecording() {
        if (mFlightRecorder != null && mFlightRecorder.recordingStarted()) {
            mFlightRecorder.stopRecording();
        }
    }

    @Override
    public CameraRecResolutionUseCase getCamRecResUseCase() {
        return mCamRecResUseCase;
    }

    @Override
    public SourceSelectUseCase getSourceSelectorUseCase() {
        return mSourceSelectUseCase;
    }

    //lifecycle related
    @Override
    public void onActivityDestroyed(boolean isFinishing) {
        Timber.tag("PilotingPresenter").v("isFinishing: " + isFinishing);

        // Only a finishing activity stops recording and shuts down the peer-to-peer state and the
        // wiflink client and server; a destroy that is not finishing keeps them.
        if (isFinishing) {
            //stop the flight recording
            stopFlightRecording();

            //Disconnect the p2pState
            GroundStationManager.getAndroidWifip2pState().removePeerOnDestroy();

            if (GroundStationManager.getWiflinkClient() != null) {
                GroundStationManager.getWiflinkClient().stopClient();
            }

            if (GroundStationManager.getWiflinkServer() != null) {
                GroundStationManager.getWiflinkServer().stopServer(false);
            }
        }
    }

    private void onRemoteConnectionReach(){

    }

    @Override
    public void onSensorsStatusReceived(SensorsDiagnosisUseCase.OptFluxState optfluxState1,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState2,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState3,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState4,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState5,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState6,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState7)
    {
        // Turns seven optical-flow sensor states into one warning. Unbound among sensors 4 to 7
        // wins at severity 1. Otherwise any broken in 1 to 3, two broken in 4 to 7, or any broken
        // together with any damaged give the broken error at severity 2; a single broken sensor
        // gives a broken warning; three damaged a damaged error; one or two damaged a damaged
        // warning; none hides it.
        WeakReference<MainContract.TheView> viewReference = mView;
        if (viewReference == null) {
            return;
        }
        MainContract.TheView view = viewReference.get();
        if (view == null) {
            return;
        }
        boolean errorOrWarningAvailable = false;
        int severity = 1;
        String message = view.getTheContext().getString(R.string.warning_of_sensor_damaged);

        // If unbound exist no need to check anything else
        boolean isAnyUnbound =
                getOfStateCount(SensorsDiagnosisUseCase.OptFluxState.UNBOUND,
                        optfluxState4, optfluxState5, optfluxState6,
                        optfluxState7) >= 1;
        if (isAnyUnbound) {
            errorOrWarningAvailable = true;
            severity = 1;
            message = view.getTheContext().getString(R.string.warning_of_sensor_unbound);
        } else {
            // Check broken sensors
            int brokenFirstGroupCount = getOfStateCount(SensorsDiagnosisUseCase.OptFluxState.BROKEN,
                    optfluxState1, optfluxState2,
                    optfluxState3);
            int brokenSecondGroupCount = getOfStateCount(SensorsDiagnosisUseCase.OptFluxState.BROKEN,
                    optfluxState4, optfluxState5, optfluxState6,
                    optfluxState7);
            // Check damaged sensors
            int damagedCount = getOfStateCount(SensorsDiagnosisUseCase.OptFluxState.DAMAGED,
                    optfluxState1, optfluxState2, optfluxState3,
                    optfluxState4, optfluxState5, optfluxState6,
                    optfluxState7);
            // check broken counter.
            // theoretically its always error of sensor broken when more than one of any sensor is broken
            if (brokenFirstGroupCount >= 1) {
                // Example: sensors 4 and 6 broken, the rest fine: first group 0, second group 2,
                // so the second test gives the broken error at severity 2.
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_broken);
            } else if (brokenSecondGroupCount >= 2) {
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_broken);
            } else if (brokenFirstGroupCount + brokenSecondGroupCount >= 1 && damagedCount >= 1) {
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_broken);
            } else if (brokenFirstGroupCount + brokenSecondGroupCount >= 1) {
                errorOrWarningAvailable = true;
                severity = 1;
                message = view.getTheContext().getString(R.string.warning_of_sensor_broken);
            } else if (damagedCount >=3) {
                // Example: sensors 1, 2 and 5 damaged with none broken: damagedCount is 3, so the
                // damaged error at severity 2.
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_damaged);
            } else if (damagedCount >= 1) {
                errorOrWarningAvailable = true;
                severity = 1;
                message = view.getTheContext().getString(R.string.warning_of_sensor_damaged);
            }
        }
        // With nothing found the banner is hidden, though the default text and severity are still
        // sent.
        setOfWarningState(errorOrWarningAvailable, severity, message);
    }

    @Override
    public void onBindingFailed(int sensorNumber, SensorsDiagnosisUseCase.BindingError bindingError) {

    }

    /**
     * A failed diagnosis shows the damaged warning at severity 1.
     */
    @Override
    public void onSensorsStatusFailed(SensorsDiagnosisUseCase.DiagnosisError diagnosisError) {
        WeakReference<MainContract.TheView> viewReference = mView;
        if (viewReference == null) {
            return;
        }
        MainContract.TheView view = viewReference.get();
        if (view == null) {
            return;
        }
        String sensorsWarning = view.getTheContext().getString(R.string.warning_of_sensor_damaged);
        setOfWarningState(true, 1, sensorsWarning);
    }

    /**
     * Counts the arguments equal to the given state; == works because enum constants are unique
     * instances.
     */
    private int getOfStateCount(SensorsDiagnosisUseCase.OptFluxState stateToCount,
                                SensorsDiagnosisUseCase.OptFluxState ... optFluxStates) {
        int count = 0;
        for (SensorsDiagnosisUseCase.OptFluxState state : optFluxStates) {
            if (state == stateToCount) {
                count++;
            }
        }
        return count;
    }

    /**
     * Posts visibility, severity and text of the optical-flow banner to the UI thread in one
     * runnable.
     */
    private void setOfWarningState(boolean errorOrWarningAvailable, int severity, String message) {
        WeakReference<MainContract.TheView> viewReference = mView;
        if (viewReference == null) {
            return;
        }
        MainContract.TheView view = viewReference.get();
        if (view == null) {
            return;
        }
        boolean finalErrorOrWarningAvailable = errorOrWarningAvailable;
        int finalSeverity = severity;
        String finalMessage = message;
        runOnUiThread(() -> {
            view.setWarningVisibility(WarningsEnum.ERROR_OF_SENSOR_BROKEN,
                    finalErrorOrWarningAvailable);
            view.setWarningSeverity(WarningsEnum.ERROR_OF_SENSOR_BROKEN, finalSeverity);
            view.setWarningText(WarningsEnum.ERROR_OF_SENSOR_BROKEN, finalMessage);
        });
    }

    @Override
    public void onMotorsStatusReceived(MotorStatusUseCase.MotorState frontLeftState, int frontLeftTemperature,
                                       long frontLeftDuration,
                                       MotorStatusUseCase.MotorState frontRightState, int frontRightTemperature,
                                       long frontRightDuration,
                                       MotorStatusUseCase.MotorState rearRightState, int rearRightTemperature,
                                       long rearRightDuration,
                                       MotorStatusUseCase.MotorState rearLeftState, int rearLeftTemperature,
                                       long rearLeftDuration)
    {
        // Only check the data once.
        if (!mIsMotorHoursAsked) {
            // Only the first answer per connection fills the lists; createMotorLists places each
            // motor in the 25-hour list, the 23-hour list or neither. Temperatures and states are
            // not used here.
            mMotorsFlightTimeOver25h.clear();
            mMotorsFlightTimeOver23h.clear();
            Wrapper2Params<String, Long> m = new Wrapper2Params<String, Long>("Front Left", frontLeftDuration);
            createMotorLists(m);
            m = new Wrapper2Params<String, Long>("Front Right", frontRightDuration);
            createMotorLists(m);
            m = new Wrapper2Params<String, Long>("Rear Right", rearRightDuration);
            createMotorLists(m);
            m = new Wrapper2Params<String, Long>("Rear Left", rearLeftDuration);
            createMotorLists(m);
            mIsMotorHoursAsked = true;
        }
    }

    /**
     * Sorts one motor by its flight time: at or above E2_MOTOR_HOURS_MAX_THRESHOLD into the
     * 25-hour list, otherwise at or above E2_MOTOR_HOURS_23H_THRESHOLD into the 23-hour list. A
     * value equal to the maximum goes only to the 25-hour list because that test comes first; a
     * null entry is ignored.
     */
    public void createMotorLists (Wrapper2Params<String, Long> MotorInfo){
        if (MotorInfo != null) {
            // Motor Warning If flight time is over 25 hours
            if (MotorInfo.getParam2() >= MotorStatusUseCase.E2_MOTOR_HOURS_MAX_THRESHOLD) {
                mMotorsFlightTimeOver25h.add(MotorInfo);
            }
            // Motor Warning If flight time is between 23 and 25 hours
            else if (MotorInfo.getParam2() >= MotorStatusUseCase.E2_MOTOR_HOURS_23H_THRESHOLD &&
                     MotorInfo.getParam2() <= MotorStatusUseCase.E2_MOTOR_HOURS_MAX_THRESHOLD)
            {
                mMotorsFlightTimeOver23h.add(MotorInfo);
            }
        }
    }

    @Override
    public void onMotorsStatusFailed() {
    }

    /**
     * Once data is available, stops listening and marks the cycles as asked, so
     * updateFlightPreparationSection does not add the listener again.
     */
    @Override
    public void bmsDataAvailable(boolean available) {
        if (available) {
            mIsBatteryCyclesAsked = true;
            mBatteryBmsStatusUseCase.removeListener(this);
        }
    }

    /**
     * Shows the cycle count and sorts it against the thresholds: above the 40-cycle threshold
     * stores the 40 value, from the 35 threshold through the 40 threshold stores the 35 value,
     * below that clears both.
     */
    @Override
    public void bmsStatusData(float soc, int voltage, int current, int temperature, int cycles,
                              int internalResistance, int statusFlags,
                              BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus,
                              BatteryBmsStatusUseCase.SocStatus socStatus, int[] cellVoltages,
                              String serialNumber, String firmwareVersion)
    {
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view != null) {
                view.setBatteryCycles(cycles);
            }
        }
        if (cycles > BatteryBmsStatusUseCase.E2_BATTERY_CYCLES_40_CYCLES_THRESHOLD) {
            mBatteryWarning40Cycles = cycles;
        }
        else if (cycles >= BatteryBmsStatusUseCase.E2_BATTERY_CYCLES_35_CYCLES_THRESHOLD &&
                 cycles <= BatteryBmsStatusUseCase.E2_BATTERY_CYCLES_40_CYCLES_THRESHOLD) {
            mBatteryWarning35Cycles = cycles;
        }
        else {
            mBatteryWarning35Cycles = -1;
            mBatteryWarning40Cycles = -1;
        }
    }

    /**
     * Buffers spread samples; at ten it counts those of 33 or more and, only when all ten are,
     * raises the flying or idle weak-spread warning once at ROBOT_READY. The buffer is emptied
     * after each evaluation, so samples are judged in blocks of ten, about ten seconds at one
     * sample per second.
     */
    private void updateAndCheckRex (Integer rex){
        if (rex != null) {
            mRexBuffer.add(rex);
            if (mRexBuffer.size() >= 10) {
                int sum = 0;
                try {
                    // Count the buffered values that are at least 33
                    for (int i=0; i < mRexBuffer.size(); i++) {
                        if (mRexBuffer.get(i) >= 33) {
                            sum++;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    // An index error empties the buffer; the evaluation then goes on with the
                    // count gathered so far.
                    Timber.tag(TAG).e("Error in mRexBuffer. Resetting. Error was: " + e.getMessage());
                    mRexBuffer.clear();
                }

                if (sum == 10) {
                    WeakReference<MainContract.TheView> viewReference = mView;
                    if (viewReference != null) {
                        MainContract.TheView view = viewReference.get();
                        if (view != null && mCurrentSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY) {
                            if (mIsDroneFlying) {
                                // show warning once while the drone flies
                                if (!mIsRexSignalShownWhileFlying) {
                                    mIsRexSignalShownWhileFlying = true;
                                    runOnUiThread(() -> view.setWarningVisibility(
                                            WarningsEnum.WARNING_REX_SIGNAL_FLYING, true));
                                }
                            } else {
                                // show warning once while the drone does not fly
                                if (!mIsRexSignalShownWhileIdle) {
                                    mIsRexSignalShownWhileIdle = true;
                                    runOnUiThread(() -> view.setWarningVisibility(
                                            WarningsEnum.WARNING_REX_SIGNAL_IDLE, true));
                                }
                            }
                        }
                    }
                }
                mRexBuffer.clear();
            }
        }
    }

    @Override
    public void cameraRecResolutionEnabled(boolean enabled) {
    }

    @Override
    public void onInitBindingAck(boolean isInitBindingSuccessfully) {
    }

    @Override
    public void onBindingAck(int sensorNumber, SensorsDiagnosisUseCase.BindingStatus bindingStatus) {
    }

    @Override
    public void settingsButtonLongPressed() { }

    @Override
    public void onVideoStreamReset() { }
}
