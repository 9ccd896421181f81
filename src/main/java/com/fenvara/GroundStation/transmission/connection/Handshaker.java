/*
 * Connects the ground station to a robot by running a fixed chain of handshake steps. Each step
 * sends one command, either through the local pipeline command transmitter or through the remote
 * controller video settings, and waits for its reply. Every request is wrapped in an RxJava Single
 * with a timeout: on success the step stores its results in a fresh HandshakeData and calls the
 * next step method directly, and on error or timeout a whole new attempt is scheduled after a
 * short delay. Later steps are run or skipped by comparing against the protocol version read in
 * the first step, so that step must always come first. The listener hears of attempts, steps,
 * timeouts and finally receives the filled HandshakeData, after the robot model and payload flag
 * have been pushed into RobotModelHolder.
 */
package com.fenvara.GroundStation.transmission.connection;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKChannelSelectionMode;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.controller.RemoteControllerVideoOutputSettings;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.utils.VersionUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This handles the entire handshake procedure.
 *
 * It goes by various steps, and these involve sending commands to the robot.
 *
 * The whole class uses RxJava to embed the timeout mechanism, with callbacks on completion and failure.
 */
public class Handshaker {

    private static final String TAG = "Handshaker";

    /**
     * Step numbers are passed to the listener through onHandshakeStep in run order from 1 upward.
     * A step that is then skipped still reports its number, because each step notifies before it
     * checks the protocol version.
     */
    private static final int HANDSHAKE_STEP_PROTOCOL_VERSION = 1;
    private static final int HANDSHAKE_STEP_AIRCRAFT_ID = 2;
    private static final int HANDSHAKE_STEP_CLOCK_SYNC = 3;
    private static final int HANDSHAKE_STEP_LB_BANDWIDTH_SETTING = 4;
    private static final int HANDSHAKE_STEP_SECONDARY_VIDEO_ENABLE = 5;
    private static final int HANDSHAKE_STEP_EXT_ENABLE = 6;
    private static final int HANDSHAKE_STEP_SECONDARY_PORT_SET = 7;
    private static final int HANDSHAKE_STEP_SECONDARY_VIDEO_OSD_ENABLE = 8;

    /**
     * Steps 9 to 18 query or set robot state and are shared by both SDK paths; with the Maris SDK
     * the flow jumps from step 3 straight to step 9.
     */
    private static final int HANDSHAKE_STEP_SERVICE_TIME_CHECK = 9;
    private static final int HANDSHAKE_STEP_FLIGHT_CONTROLS_MODE = 10;
    private static final int HANDSHAKE_STEP_FLIGHT_SPEED_MODE = 11;
    private static final int HANDSHAKE_STEP_MAGNETOMETER = 12;
    private static final int HANDSHAKE_STEP_TIME_RESTRICTION = 13;
    private static final int HANDSHAKE_STEP_RADIO_SETTINGS = 14;
    private static final int HANDSHAKE_STEP_BATTERY_RESISTANCE = 15;
    private static final int HANDSHAKE_STEP_FLIGHT_NAMING = 16;
    private static final int HANDSHAKE_STEP_FLIGHT_ROBOT_MODEL = 17;
    private static final int HANDSHAKE_STEP_HAS_RAD = 18;

    /**
     * Reported once every earlier step has passed or been skipped, just before onHandshakeComplete
     * is called.
     */
    private static final int HANDSHAKE_STEP_ALL_DONE = 19;

    /**
     * Reply timeout in seconds for most steps. A step with no reply within it errors out and
     * triggers retryHandshake.
     */
    private static final int HANDSHAKE_TIMEOUT = 2;
    /**
     * Longer timeout in seconds, used only by the flight naming, robot model and RAD sensor steps.
     */
    private static final int HANDSHAKE_TIMEOUT_LONG = 4;
    /**
     * Delay in seconds between a failed step and the start of the next full attempt.
     */
    private static final int HANDSHAKE_RETRY_DELAY = 1;

    /**
     * The holder of this class needs to be aware of its status to start service steps and
     * offer feedback to the user.
     */
    public interface OnHandshakeStatusChangeListener {
        /**
         * Called at the start of each attempt with its number, which is 1 after handshake() and
         * grows by one on each retry.
         */
        void onHandshakeAttempt(int attemptCount);

        /**
         * Called with one of the HANDSHAKE_STEP constants each time a step begins, including steps
         * that end up skipped.
         */
        void onHandshakeStep(int currentStep);

        /**
         * Called once per successful attempt with that attempt's data object; a later attempt
         * builds a new object instead of changing this one.
         */
        void onHandshakeComplete(HandshakeData data);

        /**
         * Called on every step error or timeout, before the retry flag is checked.
         */
        void onTimeout();
    }

    /**
     * Results of the current attempt. A new instance replaces it at the start of every attempt, so
     * values from a failed attempt never carry into the next one.
     */
    private HandshakeData mData;
    /**
     * Controller role set by setControllerMode. It is read at attempt start, when addressing is
     * prepared, and by the clock sync and radio steps.
     */
    private boolean mActForMaster;

    // Whether a failed attempt should be followed by a new one.
    private boolean mShouldRetryHandshaking = false;

    /**
     * Last started step; written and reported to the listener, never used to choose the next step.
     */
    private int mHandshakeStep = 0;
    /**
     * Counts attempts since the last handshake() call. There is no upper limit here: retries go on
     * until stopHandshakingAttempt turns them off.
     */
    private int mHandshakeAttempt = 0;

    private OnHandshakeStatusChangeListener mListener;

    /**
     * Pending timer that starts the next attempt. It is disposed before a new one is scheduled, so
     * at most one attempt is queued.
     */
    private Disposable mHandshakeRetryStopper;
    /**
     * Subscription of the step currently waiting for a reply. Each step overwrites it, and
     * disposing it cancels both the wait and its timeout.
     */
    private Disposable mCurrentHandshakeStepStopper;

    /**
     * Fetched at the start of step 4 and used by steps 4 to 8, so those steps depend on step 4
     * running first.
     */
    private RemoteControllerVideoOutputSettings mRemoteControllerVideoOutputSettings;

    public void setControllerMode(boolean mainController) {
        // Takes effect on the next attempt only, since the role is copied into mData and onto the
        // transmitters when doHandshakeAttempt runs.
        mActForMaster = mainController;
    }


    /**
     * Resets the count to 0 and runs attempt 1 at once on the calling thread; later attempts run
     * from the retry timer.
     */
    public void handshake() {
        mHandshakeAttempt = 0;
        doHandshakeAttempt();
    }

    /**
     * Turns retries off and cancels both the pending retry timer and the step in flight. A later
     * handshake() turns retries back on, because doHandshakeAttempt sets the flag again.
     */
    public void stopHandshakingAttempt() {
        stopPendingHandshakeRetries();
    }

    public void setListener(OnHandshakeStatusChangeListener listener) {
        mListener = listener;
    }

    //region Callbacks Utilities
    private void notifyHandshakeComplete() {
        // Each notify helper does nothing when no listener is set, so the handshake can run
        // without one.
        if (mListener != null) {
            mListener.onHandshakeComplete(mData);
        }
    }

    private void notifyHandshakeStep(int currentStep) {
        if (mListener != null) {
            mListener.onHandshakeStep(currentStep);
        }
    }

    private void notifyHandshakeTimeout() {
        if (mListener != null) {
            mListener.onTimeout();
        }
    }

    private void notifyHandshakeAttemptBegin(int attemptCount) {
        if (mListener != null) {
            mListener.onHandshakeAttempt(attemptCount);
        }
    }
    //endregion


    /**
     * Starts the whole procedure. This will send a handshake signal.
     */
    private void doHandshakeAttempt() {
        // The count grows before the listener is told, so the first attempt reports 1 and each
        // retry reports one more.
        mHandshakeAttempt += 1;
        Timber.tag(TAG).v("Begin handshake attempt " + mHandshakeAttempt);

        notifyHandshakeAttemptBegin(mHandshakeAttempt);

        // Empty data holders for a fresh connection
        mData = new HandshakeData();

        // Store the controller mode
        mData.isMainController = mActForMaster;

        // Resume connection and allow pending retry mechanism.
        mShouldRetryHandshaking = true;
        // Addressing must be set before the first command, because the protocol version request
        // goes out through the same command transmitter.
        prepareAddressSetting();
        // Protocol version comes first because every later step decides from it whether to run or
        // to skip.
        handshakeStepProtocolVersion();
    }


    /**
     * Runs on any step error, including timeouts. It reports a timeout, then, only if retries are
     * allowed, cancels the current step and schedules doHandshakeAttempt after
     * HANDSHAKE_RETRY_DELAY. A retry restarts the whole chain from step 1 with new data, not just
     * the failed step.
     */
    private void retryHandshake() {
        Timber.tag(TAG).v("Timed out, retrying");
        notifyHandshakeTimeout();

        if (!mShouldRetryHandshaking) {
            return;
        }

        // Disposing an earlier pending timer first keeps a single attempt scheduled even if two
        // failures arrive close together.
        if (mHandshakeRetryStopper != null && !mHandshakeRetryStopper.isDisposed()) {
            mHandshakeRetryStopper.dispose();
        }

        // Disposing the step subscription is harmless if it has already ended and stops it if it
        // has not.
        if (mCurrentHandshakeStepStopper != null && !mCurrentHandshakeStepStopper.isDisposed()) {
            mCurrentHandshakeStepStopper.dispose();
        }

        // Completable.timer runs on RxJava's computation scheduler by default, so the next attempt
        // and its listener callbacks start on that thread, not on the caller's.
        mHandshakeRetryStopper  = Completable.timer(HANDSHAKE_RETRY_DELAY, TimeUnit.SECONDS)
                .subscribe(this::doHandshakeAttempt);
    }


    private void stopPendingHandshakeRetries() {
        // Cleared first so that a failure handled after this point reports the timeout and then
        // returns without scheduling a new attempt.
        mShouldRetryHandshaking = false;

        if (mHandshakeRetryStopper != null && !mHandshakeRetryStopper.isDisposed()) {
            mHandshakeRetryStopper.dispose();
        }

        if (mCurrentHandshakeStepStopper != null && !mCurrentHandshakeStepStopper.isDisposed()) {
            mCurrentHandshakeStepStopper.dispose();
        }
    }

    /**
     * Sets the addressing at the transmitter level according to the controller mode.
     */
    private void prepareAddressSetting() {
        FlinkCommandTransmitter commandTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        // The master flag on the command transmitter follows the controller role for this attempt.
        commandTransmitter.setIsMaster(mActForMaster);

        // Set the allowed incoming address range so we don't process commands up our down the chain when calling
        // ACK commands.
        GroundStationManager.getLocalPipelineRequestTransmitterInstance()
                .setIncomingAddressFilter(mActForMaster ? 0 : 1);
    }


    /**
     * Sets the command transmitter's local protocol version to 0.0.0, the opposite of the lock
     * applied in the protocol step.
     */
    private void resetProtocolVersion() {
        GroundStationManager.getLocalPipelineCommandTransmitterInstance().setLocalProtocolVersion(0, 0, 0);
    }


    //region SDK Communication Utilities

    private Single<ProtocolVersionData> getProtocolVersionObservable() {
        // Wraps the callback in a Single. The reply status is not examined, so any reply succeeds;
        // with no reply the Single never signals and the caller's timeout ends it.
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transceiver.sendGetVersionCommand((status, major, minor, revision) -> {
                ProtocolVersionData versionData = new ProtocolVersionData();
                versionData.major = major;
                versionData.minor = minor;
                versionData.revision = revision;
                emitter.onSuccess(versionData);
            });
        });
    }


    /**
     * Step 1. On success it copies the three version parts into mData and sets them on the
     * transmitter, so the transmitter holds the robot's version before any later command is sent.
     */
    private void handshakeStepProtocolVersion() {
        mHandshakeStep = HANDSHAKE_STEP_PROTOCOL_VERSION;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " protocol");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getProtocolVersionObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        versionData -> {
                            mData.protocolMajorVersion = versionData.major;
                            mData.protocolMinorVersion = versionData.minor;
                            mData.protocolRevVersion = versionData.revision;
                            // As soon  as we have the protocol version, lock it on the command transceiver
                            GroundStationManager.getLocalPipelineCommandTransmitterInstance().setLocalProtocolVersion(versionData.major, versionData.minor, versionData.revision);
                            handshakeStepRobotId();
                         },
                        throwable -> retryHandshake()
                );
    }


    /**
     * Same pattern as the version request: any reply emits a HardwareId, whatever its status.
     */
    private Single<HardwareId> getHardwareIdObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transceiver.sendGetRobotIDCommand((status, robotID, revisionSha1, buildNumber, firmwareVersion) -> {
                HardwareId hwId = new HardwareId();
                hwId.robotID = robotID;
                hwId.revisionSha1 = revisionSha1;
                hwId.buildNumber = buildNumber;
                hwId.firmwareVersion = firmwareVersion;
                // Callback call: send the completion to the observable.
                emitter.onSuccess(hwId);
            });
        });
    }
    /**
     *
     * Fetches the hardware id data.
     */
    private void handshakeStepRobotId() {
        mHandshakeStep = HANDSHAKE_STEP_AIRCRAFT_ID;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " HW ID");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getHardwareIdObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        hwId -> {
                            // Only the id and firmware version are kept; the revision hash and
                            // build number read into HardwareId are dropped.
                            mData.robotID = hwId.robotID;
                            mData.robotFwVersion = hwId.firmwareVersion;
                            handshakeStepClockSync();
                         },
                        throwable -> retryHandshake()
                );
    }


    /**
     * Sends the given seconds value and emits the reply status; the status is never checked, so
     * any reply moves on to the next step.
     */
    private Single<Integer> getSetSystemClockObservable(long epochSeconds) {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transceiver.sendSetSystemClockCommand(epochSeconds, status -> emitter.onSuccess(status));
        });
    }

    /**
     *
     * Sends the system clock to the remote entity.
     */
    private void handshakeStepClockSync() {
        mHandshakeStep = HANDSHAKE_STEP_CLOCK_SYNC;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " clock");
        notifyHandshakeStep(mHandshakeStep);

        // Only the main controller syncs the clock, and only from protocol 0.1.0 on.
        boolean requireClockSync = (mData.protocolMajorVersion > 0 || mData.protocolMinorVersion >= 1)
                && mActForMaster;

        // Example: protocol 0.0.3 gives false and skips the sync, while 0.1.0 or 1.0.0 gives true;
        // a non-main controller never syncs. When the sync is skipped the flow goes to step 4
        // whatever SDK is in use.
        if (requireClockSync) {
            // This takes into account the current offset given by our timezone.
            long nowEpochTime = System.currentTimeMillis();
            // The offset covers daylight saving at that instant, so the value sent is local
            // wall-clock time in seconds, not UTC.
            int timeOffsetMs = Calendar.getInstance().getTimeZone().getOffset(nowEpochTime);

            // Example: nowEpochTime 10,000 ms with a UTC+2 offset of 7,200,000 ms gives 7,210,000
            // / 1000 = 7,210 seconds; integer division drops leftover milliseconds.
            long systemEpochSeconds = (nowEpochTime + timeOffsetMs) / 1000;
            Timber.tag(TAG).v("Handshake clock sync: sending to robot the value " + systemEpochSeconds);

            mCurrentHandshakeStepStopper = getSetSystemClockObservable(systemEpochSeconds)
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            result -> {
                                // The next step depends on the SDK in use
                                SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
                                // The DJI SDK path continues with the remote controller video
                                // steps 4 to 8.
                                if (sdkManager instanceof DjiSDKManagerImpl) {
                                    handshakeStepLBVideoBandwidth();
                                } else if (sdkManager instanceof MarisSDKManagerImpl) {
                                    // The Maris SDK path goes straight to step 9, so the video
                                    // steps never run and the video settings object is not
                                    // fetched. If the manager is neither type, no further step is
                                    // started and no retry is scheduled.
                                    handshakeStepServiceCheck();
                                    Timber.tag(TAG).i("handshake step 3");
                                }
                            },
                            throwable -> retryHandshake());
        } else {
            // Skip this step
            handshakeStepLBVideoBandwidth();
        }
    }

    /**
     * Requests a share of 1.0 for the LB video input port. The success flag is ignored and 0 is
     * emitted, so any reply passes the step.
     */
    private Single<Integer> getLBVideoBandwidthAllocationObservable() {
        return Single.create(emitter -> mRemoteControllerVideoOutputSettings
                .setBandwidthAllocationForLBVideoInputPort(1.0f, success -> emitter.onSuccess(0)));
    }

    private void handshakeStepLBVideoBandwidth() {
        // Fetched here rather than at construction; steps 5 to 8 read the same field, which is why
        // they only run after this step.
        mRemoteControllerVideoOutputSettings = GroundStationManager.getRemoteControllerHDSettings();

        mHandshakeStep = HANDSHAKE_STEP_LB_BANDWIDTH_SETTING;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " video bandwidth");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getLBVideoBandwidthAllocationObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        result -> handshakeStepSecondaryVideoOutputEnabling(),
                        throwable -> retryHandshake());
    }

    /**
     * Enables the secondary video output. Like the other video setters, it emits 0 whatever the
     * success flag says.
     */
    private Single<Integer> getSecondaryVideoOutputEnablingObservable() {
        return Single.create(emitter -> mRemoteControllerVideoOutputSettings
                .setSecondaryVideoOutputEnabled(true, success -> emitter.onSuccess(0)));
    }

    private void handshakeStepSecondaryVideoOutputEnabling() {
        mHandshakeStep = HANDSHAKE_STEP_SECONDARY_VIDEO_ENABLE;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " secondary video enable");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getSecondaryVideoOutputEnablingObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        result -> handshakeStepEXTVideoInputPortEnabling(),
                        throwable -> retryHandshake());
    }

    /**
     * Passes false, disabling the EXT video input port; any reply advances.
     */
    private Single<Integer> getEXTVideoInputPortEnablingObservable() {
        return Single.create(emitter -> mRemoteControllerVideoOutputSettings
                .setEXTVideoInputPortEnabled(false, success -> emitter.onSuccess(0)));
    }

    private void handshakeStepEXTVideoInputPortEnabling() {
        mHandshakeStep = HANDSHAKE_STEP_EXT_ENABLE;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " EXT enable");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getEXTVideoInputPortEnablingObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        result -> handshakeStepSecondaryVideoOutputPortSetting(),
                        throwable -> retryHandshake());
    }

    /**
     * Passes the port value 12 unchanged to the settings object; any reply advances.
     */
    private Single<Integer> getSecondaryVideoOutputPortSettingObservable() {
        return Single.create(emitter -> mRemoteControllerVideoOutputSettings
                .setSecondaryVideoOutputPort(12, success -> emitter.onSuccess(0)));
    }

    private void handshakeStepSecondaryVideoOutputPortSetting() {
        mHandshakeStep = HANDSHAKE_STEP_SECONDARY_PORT_SET;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " port set");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getSecondaryVideoOutputPortSettingObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        result -> handshakeStepSecondaryVideoOSDEnabling(),
                        throwable -> retryHandshake());
    }

    /**
     * Passes false, disabling the on-screen display on the secondary output.
     */
    private Single<Integer> getSecondaryVideoOSDEnablingObservable() {
        return Single.create(emitter -> mRemoteControllerVideoOutputSettings
                .setSecondaryVideoOSDEnabled(false, success -> emitter.onSuccess(0)));
    }

    /**
     * Step 8 closes the video group and hands over to the service check that the Maris path also
     * reaches.
     */
    private void handshakeStepSecondaryVideoOSDEnabling() {
        mHandshakeStep = HANDSHAKE_STEP_SECONDARY_VIDEO_OSD_ENABLE;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " port set");
        notifyHandshakeStep(mHandshakeStep);

        mCurrentHandshakeStepStopper = getSecondaryVideoOSDEnablingObservable()
                .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                .subscribe(
                        result -> handshakeStepServiceCheck(),
                        throwable -> retryHandshake());
    }

    /**
     * Reads four counters; the callback status is not checked, and only total flight time and last
     * service time are kept in mData.
     */
    private Single<OverallFlightStats> getFlightStatsObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transceiver.sendGetFlightStatsCommand((status, totalFlightTime, lastServiceTime, totalArmings, totalCollisions) -> {
                OverallFlightStats stats = new OverallFlightStats();

                stats.totalFlightTime = totalFlightTime;
                stats.lastServiceTime = lastServiceTime;
                stats.totalArmings = totalArmings;
                stats.totalCollisions = totalCollisions;

                emitter.onSuccess(stats);
            });
        });
    }



    private void handshakeStepServiceCheck() {
        mHandshakeStep = HANDSHAKE_STEP_SERVICE_TIME_CHECK;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " service check");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 0.2.0, skip it if we are using older fw versions.
        boolean newFlightStatsAvailable = mData.protocolMajorVersion >= 1 || mData.protocolMinorVersion >= 2;
        // Example: protocol 0.1.5 skips the query, while 0.2.0 and 1.0.0 run it. When skipped,
        // both flight time fields stay 0.
        if (newFlightStatsAvailable) {
            mCurrentHandshakeStepStopper = getFlightStatsObservable()
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            stats -> {
                                mData.robotTotalFlightTime = stats.totalFlightTime;
                                mData.robotLastServiceTime = stats.lastServiceTime;
                                // Continue
                                handshakeStepFlightControlsMode();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 0.2.0 and newer support global flight time");
            handshakeStepFlightControlsMode();
        }
    }

    /**
     * Result holder. Result 0 means the robot reported a mode; both defaults are overwritten by
     * the callback before anyone reads them.
     */
    private class FlightControlsModeResult {
        int result = 0;
        int mode = 1;
    }

    private Single<FlightControlsModeResult> getFlightControlsModeObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transmitter.sendGetFlightControlModeCommand((result, mode) -> {
                FlightControlsModeResult modeResult = new FlightControlsModeResult();

                modeResult.result = result;
                modeResult.mode = mode;

                emitter.onSuccess(modeResult);
            });
        });
    }

    private void handshakeStepFlightControlsMode() {
        mHandshakeStep = HANDSHAKE_STEP_FLIGHT_CONTROLS_MODE;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " controls mode");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.0.0, skip it if we are using older fw versions.
        boolean hasFlightModeStatus = mData.protocolMajorVersion >= 1;
        // Steps 10 to 13 share this rule: they run only on major version 1 or higher, so any 0.x
        // robot skips all four.
        if (hasFlightModeStatus) {
            mCurrentHandshakeStepStopper = getFlightControlsModeObservable()
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            modeResult -> {
                                // A non-zero result leaves the mode unset and its known flag
                                // false, but the chain still moves on; only a missing reply causes
                                // a retry.
                                if (modeResult.result == 0) {
                                    mData.flightControlsMode = modeResult.mode;
                                    mData.isFlightControlsModeKnown = true;
                                }

                                // Next step
                                handshakeStepSpeedControlMode();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.0.0 and newer support flight controls mode");
            handshakeStepSpeedControlMode();
        }
    }

    /**
     * Holder for the speed query; result 0 marks the choice and profile as valid.
     */
    private class FlightSpeedControlModeResult {
        int result;
        int speedChoice;
        int speedProfile;
    }

    private Single<FlightSpeedControlModeResult> getFlightSpeedControlModeObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transmitter.sendGetFlightSpeedControlModeCommand((result, speedChoice, speedProfile) -> {
                FlightSpeedControlModeResult modeResult = new FlightSpeedControlModeResult();

                modeResult.result = result;
                modeResult.speedChoice = speedChoice;
                modeResult.speedProfile = speedProfile;

                emitter.onSuccess(modeResult);
            });
        });
    }


    private void handshakeStepSpeedControlMode() {
        mHandshakeStep = HANDSHAKE_STEP_FLIGHT_SPEED_MODE;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " speed mode");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.0.0, skip it if we are using older fw versions.
        boolean hasFlightModeStatus = mData.protocolMajorVersion >= 1;
        if (hasFlightModeStatus) {
            mCurrentHandshakeStepStopper = getFlightSpeedControlModeObservable()
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            modeResult -> {
                                // Same rule as the controls mode step: values are kept only on
                                // result 0, and a non-zero result still advances.
                                if (modeResult.result == 0) {
                                    mData.flightSpeedChoice = modeResult.speedChoice;
                                    mData.flightSpeedProfile = modeResult.speedProfile;
                                    mData.isFlightSpeedModeKnown = true;
                                }

                                // Next step
                                handshakeStepMagnetometerStatus();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.0.0 and newer support speed control mode");
            handshakeStepMagnetometerStatus();
        }
    }

    /**
     * Holder for the magnetometer query; enabled is only copied into mData when result is 0.
     */
    private class MagnetometerStatusResult {
        int result = 0;
        boolean enabled;
    }

    private Single<MagnetometerStatusResult> getMagnetometerStatusObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transmitter.sendGetMagnetometerStatusCommand((result, enabled) -> {
                MagnetometerStatusResult magnetometerResult = new MagnetometerStatusResult();

                magnetometerResult.result = result;
                magnetometerResult.enabled = enabled;

                emitter.onSuccess(magnetometerResult);
            });
        });
    }

    private void handshakeStepMagnetometerStatus() {
        mHandshakeStep = HANDSHAKE_STEP_MAGNETOMETER;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " magnetometer status");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.0.0, skip it if we are using older fw versions.
        boolean hasFlightModeStatus = mData.protocolMajorVersion >= 1;
        if (hasFlightModeStatus) {
            mCurrentHandshakeStepStopper = getMagnetometerStatusObservable()
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            magnetometerResult -> {
                                if (magnetometerResult.result == 0) {
                                    mData.isMagnetometerEnabled = magnetometerResult.enabled;
                                    mData.isMagnetometerStatusKnown = true;
                                }

                                // Next step
                                handshakeStepFlightTimeRestrictionStatus();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.0.0 and newer support magnetometer status");
            handshakeStepFlightTimeRestrictionStatus();
        }
    }

    /**
     * Holder for the restriction query. A flightTimeLeft of -1 is treated as no restriction by the
     * step below.
     */
    private class FlightTimeRestrictionStatusResult {
        int result = 0;
        int flightTimeLeft;
    }

    private Single<FlightTimeRestrictionStatusResult> getFlightTimeRestrictionStatusObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transmitter.sendGetRestrictedFlightTimeStatusCommand((result, flightTimeLeft) -> {
                FlightTimeRestrictionStatusResult magnetometerResult = new FlightTimeRestrictionStatusResult();

                magnetometerResult.result = result;
                magnetometerResult.flightTimeLeft = flightTimeLeft;

                emitter.onSuccess(magnetometerResult);
            });
        });
    }

    private void handshakeStepFlightTimeRestrictionStatus() {
        mHandshakeStep = HANDSHAKE_STEP_TIME_RESTRICTION;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " Flight time restriction status");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.0.0, skip it if we are using older fw versions.
        boolean hasFlightModeStatus = mData.protocolMajorVersion >= 1;
        if (hasFlightModeStatus) {
            mCurrentHandshakeStepStopper = getFlightTimeRestrictionStatusObservable()
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            flightTimeResult -> {
                                if (flightTimeResult.result == 0) {
                                    // Example: -1 gives unrestricted with restrictedFlightTime 0,
                                    // while 300 gives restricted with restrictedFlightTime 300.
                                    if (flightTimeResult.flightTimeLeft == -1) {
                                        mData.isFlightTimeRestricted = false;
                                        mData.restrictedFlightTime = 0;
                                    } else {
                                        mData.isFlightTimeRestricted = true;
                                        mData.restrictedFlightTime = flightTimeResult.flightTimeLeft;
                                    }

                                    mData.isRestrictedFlightTimeStatusKnown = true;
                                }

                                // Next step
                                handshakeStepRadioParams();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.0.0 and newer support flight time restriction status");
            handshakeStepRadioParams();
        }
    }

    private void handshakeStepRadioParams() {
        mHandshakeStep = HANDSHAKE_STEP_RADIO_SETTINGS;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " Radio channel mode");
        notifyHandshakeStep(mHandshakeStep);

        // Ask the SDK for the setting. Only the main controller queries this.
        if (mActForMaster) {
          // Only the main controller asks the SDK; any other controller goes straight to step 15
          // and leaves the radio flag false.
          mCurrentHandshakeStepStopper = Single.<Boolean>create(emitter -> {
          SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
          // With no SDK manager the Single never signals, so the timeout ends the step and a new
          // attempt starts.
          if (sdkManager != null) {
            sdkManager.getChannelSelectionMode(new CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError>() {
              @Override
              public void onSuccess(Wrapper<SDKChannelSelectionMode> t) {
                // Every mode other than AUTO counts as manual.
                emitter.onSuccess(t.getReturnType() != SDKChannelSelectionMode.AUTO);
              }

              @Override
              public void onError(SDKError error) {
                // An error is only forwarded while the subscriber still listens; once the timeout
                // or a stop has disposed it, the error is dropped.
                if (!emitter.isDisposed()) {
                  emitter.onError(new Exception("SDK error: " + error));
                }
              }
            });
          }
          }).timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                  .subscribe(
                          isManual -> {
                              mData.isRadioChannelModeManualOnMaster = isManual;
                              // Next step
                              handshakeStepBatteryInternalResistance();
                          },
                          throwable -> retryHandshake());

        } else {
            handshakeStepBatteryInternalResistance();
        }
    }

    /**
     * Holder for the battery query; resistance is kept only when result is 0.
     */
    private class BatteryInternalResistanceResult {
        int result = 0;
        int resistance = 0;
    }

    private Single<BatteryInternalResistanceResult> getBatteryInternalResistanceObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transmitter.sendGetDroneBatteryInternalResistanceCommand((result, resistance) -> {
                BatteryInternalResistanceResult vd = new BatteryInternalResistanceResult();

                vd.result = result;
                vd.resistance = resistance;

                emitter.onSuccess(vd);
            });
        });
    }

    private void handshakeStepBatteryInternalResistance() {
        mHandshakeStep = HANDSHAKE_STEP_BATTERY_RESISTANCE;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " battery internal resistance");
        notifyHandshakeStep(mHandshakeStep);

        // Skip this step on protocols older than 0.2.0.
        boolean hasInternalResistance = mData.protocolMajorVersion >= 1 || mData.protocolMinorVersion >= 2;
        // Same 0.2.0 rule as the service check: major 1 or higher, or minor 2 or higher.
        if (hasInternalResistance) {
            mCurrentHandshakeStepStopper = getBatteryInternalResistanceObservable()
                    .timeout(HANDSHAKE_TIMEOUT, TimeUnit.SECONDS)
                    .subscribe(
                            resistanceResult -> {
                                if (resistanceResult.result == 0) {
                                    mData.batteryResistance = resistanceResult.resistance;
                                    mData.isBatteryResistanceKnown = true;
                                }

                                // Next step
                                handshakeStepFlightNaming();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.0.0 and newer support speed control mode");
            handshakeStepFlightNaming();
        }
    }

    /**
     * Sends the current flight number, mission name and flight name taken from the flight naming
     * recorder. The reply status is ignored and 0 emitted.
     */
    private Single<Integer> getFlightNamingSettingObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            FlightNamingRecorder recorder = GroundStationManager.getFlightNamingRecorder();
            FlightNamingRecorder.FlightNaming data = recorder.getCurrentFlightNaming();
            transceiver.sendSetFlightNamingDataCommand(
                    data.flightNumber,
                    data.missionName,
                    data.flightName,
                    status -> emitter.onSuccess(0));
        });
    }

    private void handshakeStepFlightNaming() {
        mHandshakeStep = HANDSHAKE_STEP_FLIGHT_NAMING;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " Flight naming");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.1.0, skip it if we are using older fw versions.
        boolean hasFlightNaming = mData.protocolMajorVersion > 1 || (mData.protocolMajorVersion == 1 && mData.protocolMinorVersion >= 1);
        // 1.1.0, 1.2.0 and any 2.x qualify, 1.0.x does not.
        if (hasFlightNaming) {
            // Uses the longer timeout, like the two steps after it.
            mCurrentHandshakeStepStopper = getFlightNamingSettingObservable()
                    .timeout(HANDSHAKE_TIMEOUT_LONG, TimeUnit.SECONDS)
                    .subscribe(
                            namingResult -> handshakeStepRobotModel(),
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.1.0 and newer support flight naming");
            handshakeStepRobotModel();
        }
    }

    /**
     * Emits the model byte from the reply; the status is not examined.
     */
    private Single<Byte> getRobotModelObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transceiver.sendGetRobotModelCommand((status, model) -> {
                emitter.onSuccess(model);
            });
        });
    }

    private void handshakeStepRobotModel() {
        mHandshakeStep = HANDSHAKE_STEP_FLIGHT_ROBOT_MODEL;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " Robot model");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.2.0, skip it if we are using older fw versions.
        boolean hasRobotModel = mData.protocolMajorVersion > 1 || (mData.protocolMajorVersion == 1 && mData.protocolMinorVersion >= 2);
        // When skipped, the flow also jumps past the RAD step to the final step, since a robot
        // older than 1.2.0 is also older than 1.3.0; hasRadSensor then keeps its default false.
        if (hasRobotModel) {
            mCurrentHandshakeStepStopper = getRobotModelObservable()
                    .timeout(HANDSHAKE_TIMEOUT_LONG, TimeUnit.SECONDS)
                    .subscribe(
                            model -> {
                                mData.robotModel = model;
                                handshakeStepHasRadSensor();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.2.0 and newer support robot model. Defaulting to Elios.");
            // Model 0 is stored as the default when the robot cannot report one, and it is what
            // RobotModelHolder receives.
            mData.robotModel = 0;
            handshakeStepAllIsGood();
        }
    }

    /**
     * Holder for the RAD query; a sensor id of 1 or more means a sensor is present.
     */
    private class RadStateResult {
        long radSensorId;
        float radLifetimeDose;
    }

    private Single<RadStateResult> getHasRadSensorObservable() {
        return Single.create(emitter -> {
            FlinkCommandTransmitter transceiver = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
            transceiver.sendGetHasRadSensorCommand((status, radSensorId, radLifetimeDose) -> {
                RadStateResult response = new RadStateResult();
                response.radSensorId = radSensorId;
                response.radLifetimeDose = radLifetimeDose;
                emitter.onSuccess(response);
            });
        });
    }

    private void handshakeStepHasRadSensor() {
        mHandshakeStep = HANDSHAKE_STEP_HAS_RAD;
        Timber.tag(TAG).v("Step " + mHandshakeStep + " RAD sensor");
        notifyHandshakeStep(mHandshakeStep);

        // This step was added in the protocol 1.3.0, skip it if we are using older fw versions.
        boolean hasRadInfo = mData.protocolMajorVersion > 1 || (mData.protocolMajorVersion == 1 && mData.protocolMinorVersion >= 3);
        if (hasRadInfo) {
            mCurrentHandshakeStepStopper = getHasRadSensorObservable()
                    .timeout(HANDSHAKE_TIMEOUT_LONG, TimeUnit.SECONDS)
                    .subscribe(
                            statusResult -> {
                                // Example: id 0 gives no sensor and type 0; id 2 gives
                                // hasRadSensor true and radSensorType 2. The int cast keeps only
                                // the low 32 bits of the id.
                                mData.hasRadSensor = statusResult.radSensorId >= 1;
                                mData.radLifetimeDose = statusResult.radLifetimeDose;
                                mData.radSensorType = (int)statusResult.radSensorId;
                                handshakeStepAllIsGood();
                            },
                            throwable -> retryHandshake()
                    );
        } else {
            // Simulate step completed
            Timber.tag(TAG).d("Handshake step " + mHandshakeStep + " - Skipping this step, only protocol 1.3.0 and newer support RAD sensor. Defaulting to false.");
            mData.hasRadSensor = false;
            handshakeStepAllIsGood();
        }
    }

    /**
     * Final step. The model and sensor flag go into RobotModelHolder before the listener hears of
     * completion, so code reacting to onHandshakeComplete already sees them.
     */
    private void handshakeStepAllIsGood() {
        RobotModelHolder.setRobotModel(mData.robotModel);
        RobotModelHolder.setPayloads(mData.hasRadSensor);

        mHandshakeStep = HANDSHAKE_STEP_ALL_DONE;
        Timber.tag(TAG).v("Last step, handshake complete");
        notifyHandshakeStep(mHandshakeStep);

        // Compute if we have upgradeable FW.
        mData.fwUpgradeability = VersionUtils.getAdvertisableUpgradeability(mData);

        // Logs firmware, protocol and upgradeability under a separate tag once the attempt has
        // succeeded.
        Timber.tag("QCHECK").d("FW: " + mData.robotFwVersion);
        Timber.tag("QCHECK").d("Protocol: " + mData.protocolMajorVersion + "." + mData.protocolMinorVersion + "." + mData.protocolRevVersion);
        Timber.tag("QCHECK").d("Upgradeability: " + mData.fwUpgradeability);

        // Called last, so the listener receives mData with fwUpgradeability already computed.
        notifyHandshakeComplete();
    }


    //endregion


    //region POJO classes used as pseudo-tuple data holders
    private class ProtocolVersionData {
        /**
         * The three parts of the protocol version as reported by the robot.
         */
        public int major;
        public int minor;
        public int revision;
    }

    private class HardwareId {
        /**
         * Copied into mData as robotID; the other three strings are read from the reply as well.
         */
        public String robotID;
        public String revisionSha1;
        public String buildNumber;
        public String firmwareVersion;
    }

    private class OverallFlightStats {
        /**
         * Counters from the flight stats reply; armings and collisions are not copied into mData.
         */
        public long totalFlightTime;
        public long lastServiceTime;
        public long totalArmings;
        public long totalCollisions;
    }

    //endregion


    public static class HandshakeData {
        // Protocol version
        public int protocolMajorVersion;
        /**
         * Together with major and revision, this is locked on the transmitter in step 1 and drives
         * every later skip decision.
         */
        public int protocolMinorVersion;
        public int protocolRevVersion;

        // Robot identification
        public String robotID;
        /**
         * Firmware version string from step 2, used later when upgradeability is computed.
         */
        public String robotFwVersion;

        // Flight usage data
        public long robotTotalFlightTime;
        /**
         * Stays 0 when the protocol is older than 0.2.0 and the stats step is skipped.
         */
        public long robotLastServiceTime;

        // Flight modes
        public boolean isFlightControlsModeKnown;
        /**
         * Valid only when isFlightControlsModeKnown is true; otherwise it stays 0.
         */
        public int flightControlsMode;

        public boolean isFlightSpeedModeKnown;
        /**
         * Choice and profile are valid only when isFlightSpeedModeKnown is true.
         */
        public int flightSpeedChoice;
        public int flightSpeedProfile;

        public boolean isMagnetometerStatusKnown;
        /**
         * Valid only when isMagnetometerStatusKnown is true.
         */
        public boolean isMagnetometerEnabled;

        // Is the remote controller a master controller or not (remote)
        public boolean isMainController;

        // Radio: is the remote controller in manual mode ? (radio endpoints)
        public boolean isRadioChannelModeManualOnMaster;

        // Restricted flight time
        public boolean isFlightTimeRestricted;
        public boolean isRestrictedFlightTimeStatusKnown;
        /**
         * Remaining restricted flight time as reported. It is 0 both when unrestricted and when
         * the status is unknown, so check the two flags first.
         */
        public int restrictedFlightTime;

        // Battery internal resistance data
        public boolean isBatteryResistanceKnown;
        /**
         * Valid only when isBatteryResistanceKnown is true.
         */
        public int batteryResistance;

        /**
         * Filled by VersionUtils in the final step, so it reads 0 in any object seen before
         * completion.
         */
        public int fwUpgradeability;

        // Robot type & options
        public byte robotModel;
        /**
         * True when the reported sensor id is 1 or more; false when the protocol is older than
         * 1.3.0.
         */
        public boolean hasRadSensor;
        public float radLifetimeDose;
        /**
         * The reported sensor id cast to int; 0 when there is no sensor or the step was skipped.
         */
        public int radSensorType;

        @Override
        public String toString() {
            // Lists every field by name for logging, with the two strings in single quotes.
            return "HandshakeData{" +
                    "protocolMajorVersion=" + protocolMajorVersion +
                    ", protocolMinorVersion=" + protocolMinorVersion +
                    ", protocolRevVersion=" + protocolRevVersion +
                    ", robotID='" + robotID + '\'' +
                    ", robotFwVersion='" + robotFwVersion + '\'' +
                    ", robotTotalFlightTime=" + robotTotalFlightTime +
                    ", robotLastServiceTime=" + robotLastServiceTime +
                    ", isFlightControlsModeKnown=" + isFlightControlsModeKnown +
                    ", flightControlsMode=" + flightControlsMode +
                    ", isFlightSpeedModeKnown=" + isFlightSpeedModeKnown +
                    ", flightSpeedChoice=" + flightSpeedChoice +
                    ", flightSpeedProfile=" + flightSpeedProfile +
                    ", isMagnetometerStatusKnown=" + isMagnetometerStatusKnown +
                    ", isMagnetometerEnabled=" + isMagnetometerEnabled +
                    ", isMainController=" + isMainController +
                    ", isRadioChannelModeManualOnMaster=" + isRadioChannelModeManualOnMaster +
                    ", isFlightTimeRestricted=" + isFlightTimeRestricted +
                    ", restrictedFlightTime=" + restrictedFlightTime +
                    ", isRestrictedFlightTimeStatusKnown=" + isRestrictedFlightTimeStatusKnown +
                    ", isBatteryResistanceKnown=" + isBatteryResistanceKnown +
                    ", batteryResistance=" + batteryResistance +
                    ", fwUpgradeability=" + fwUpgradeability +
                    ", hasRadSensor=" + hasRadSensor +
                    ", radLifetimeDose=" + radLifetimeDose +
                    ", radSensorType=" + radSensorType +
                    '}';
        }
    }
}
