package com.fenvara.GroundStation;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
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
import com.fenvara.GroundStation.utils.WirelessSignalUtils;
import com.fenvara.GroundStation.utils.Wrapper2Params;
import com.fenvara.GroundStation.warnings.Command;
import com.fenvara.GroundStation.warnings.FullscreenWarning;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * The presenter of the piloting screen, it is part of the MVP pattern
 * of presenter, view and model. The view represents ui part of the
 * corresponding GUI, the model represents a state of the application and the
 * presenter is used as a connection between the model and the view. The view is
 * able to trigger certain actions (usually triggered by user) in the presenter.
 * The presenter can then update the state of the view and the model.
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
        BatteryBmsStatusUseCase.BatteryBmsStatusHandler,
        MainContract.ThePresenter {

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
     * An enum represents the state of the camera.
     */
    private enum CameraStartType {
        STOPPED,
        STARTED_AUTOMATICALLY,
        STARTED_MANUALLY
    }

    /**
     * Which camera feed is currently shown.
     */
    public enum CameraFeedShown {
        NOTHING,
        HDMI,
        ANALOG,
        THERMAL
    }


    /**
     * A weak reference, so the presenter does not keep the view alive. Every use must handle get()
     * returning null.
     */
    private WeakReference<MainContract.TheView> mView;
    private Handler mHandler;
    private State mPresenterState;

    /**
     * -1 marks that no POI count has been seen yet.
     */
    private int mPrevPOICounter = -1;
    private boolean mRCAntennaSignalAvailable = false;
    private boolean mDataRateAvailable = false;
    private boolean mDroneAntennaSignalAvailable = false;
    private boolean mSignalTooWeak = false;
    private int mAirAntenna1, mAirAntenna2;
    private int mRCAntenna1, mRCAntenna2;
    /**
     * -1 until the first quality report arrives.
     */
    private int mUplinkQuality = -1;        //Quality of the link rc->aircraft
    private int mDownlinkQuality = -1;      //Quality of the link aircraft->rc
    private int mDataRate;
    private long mTransmissionQualitySentTimestamp = 0;

    private boolean mFullRedMotorWarningShown = false;
    private boolean mFullRedBatteryWarningShown = false;
    /**
     * Read from preferences in readHUDSettings.
     */
    private int mUnitSystem = 0;
    private boolean mBackupRecorderEnabled = false;
    private boolean mVideoIsActive;

    private CameraFeedShown mCameraFeedShown = CameraFeedShown.NOTHING;

    //flight recorders
    private boolean mVideoRecordingInProgress;
    private FlightRecorder mFlightRecorder;

    private SourceSelectUseCase mSourceSelectUseCase;

    // Time window in milliseconds over which antenna signal values are averaged
    private static final int AVERAGE_DELAY = 1500;

    private CameraRecResolutionUseCase mCamRecResUseCase;
    private CameraStartType mCameraStartType;

    private TelemetryData mCurrentTelemetryData;

    private boolean mIsDroneFlying;

    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver25h;
    private int mBatteryWarning40Cycles;

    private long start;
    private boolean started;

    private int averageAir;
    private int averageRc;
    private ArrayList<Integer> airValues;
    private ArrayList<Integer> rcValues;
    private long startTime;
    private boolean averageStarted;

    private Runnable mPreArmingDingRunnable;

    /**
     * Present a fullscreen red warning, the parameters will be displayed
     * on the appropriate texts on the view of the fullscreen warning.
     */
    private void showFullscreenRedWarningDialog(MainContract.TheView view, int iconId,
                                                String headerText, String text, String supportText,
                                                final Command warningDismissedCommand) {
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
        // The empty-list check must come before Collections.max, which throws
        // NoSuchElementException on an empty collection. The flag keeps the warning to one showing
        // per presenter.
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
        // The flag is set as soon as the dialog is requested, not when it is dismissed. If
        // runOnUiThread drops the request because the view is not an Activity, the warning is
        // still never retried.
        mFullRedMotorWarningShown = true;
    }

    /**
     * Check if the fullscreen warning for the battery should be generated and
     * generate it if needed.
     */
    private void displayFullScreenBatteryWarning(AircraftState aircraftState) {
        // Nothing here checks the cycle count, so the caller must decide that the warning applies.
        // The flag limits it to one showing.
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
        // Alarm levels: 3 for a battery error, 1 for battery warning level 1, 2 for warning level
        // 2 or low voltage, and 0 otherwise. With no telemetry, or with flightState 1, the level
        // is always 0.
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

    class Signal {
        int uplink;
        int uplinkTxt;
        int downlink;
        int downlinkTxt;
    }

    private void updateSignalStrengthData() {
        int uplinkReading = -1;
        int downlinkReading = -1;

        final SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null && sdkManager.isSDKAirLinkAvailable()) {
            if (sdkManager instanceof DjiSDKManagerImpl) {
                // Takes the lower value of each antenna pair, so the weaker antenna drives the
                // average.
                averageSignalValue(Math.min(mAirAntenna1, mAirAntenna2),Math.min(mRCAntenna1,mRCAntenna2));
                // averageRc and averageAir keep their last value until a full AVERAGE_DELAY window
                // completes, so the displayed level can lag by up to 1.5 s.
                uplinkReading = WirelessSignalUtils.dbmToQualityStep(averageRc, false);
                downlinkReading = WirelessSignalUtils.dbmToQualityStep(averageAir, true);
            } else if (sdkManager instanceof  MarisSDKManagerImpl) {
                uplinkReading = WirelessSignalUtils.snrToLevels(mUplinkQuality, false);
                downlinkReading = WirelessSignalUtils.snrToLevels(mDownlinkQuality, true);
            }
        }

        // Values are copied into a fresh object so the UI runnable shows this call's readings, not
        // later field changes.
        final Signal signal = new Signal();
        signal.uplink = uplinkReading;
        signal.uplinkTxt = mUplinkQuality;
        signal.downlink = downlinkReading;
        signal.downlinkTxt = mDownlinkQuality;

        // Only levels 0 or 1 count as too weak. A -1 reading (no link data) does not.
        mSignalTooWeak = (uplinkReading == 1 || uplinkReading == 0
                || downlinkReading == 1 || downlinkReading == 0 );

        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView view = mView.get();
                if(view != null) {
                    // SNR text is shown only for the Maris SDK. The DJI path shows levels only.
                    if (sdkManager instanceof MarisSDKManagerImpl) {
                        view.setSNR(signal.downlinkTxt, signal.uplinkTxt);
                    }
                    view.setSignalStrengthDisplay(signal.downlink, signal.uplink);
                }
            }
        });

        //transmit antennas info to other clients <-> aircraft
        long currentTimeMillis = System.currentTimeMillis();
        // The broadcast waits until all three values have arrived, then goes out at most once per
        // 1000 ms. A zero timestamp lets the first one go out immediately.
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
            // The window stays open until both antenna signals are available. The first call after
            // 1000 ms with both present checks the diff, and resetting started makes the next call
            // open a new window.
            if(started && System.currentTimeMillis() - start >= 1000 && mRCAntennaSignalAvailable && mDroneAntennaSignalAvailable){
                updateAndCheckRex(antennasSignalDiff(mRCAntenna1, mRCAntenna2, mAirAntenna1, mAirAntenna2));
                started = false;
            }
        }
    }
    /**
     * Collects samples and publishes their mean once AVERAGE_DELAY ms have passed since the first
     * sample of the window. For example, -60, -70 and -65 average to -65.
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

    private int getAverage(ArrayList<Integer> values){
        // An empty list yields -1. Integer division truncates toward zero, so -196 / 3 gives -65.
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
        if (mCurrentTelemetryData != null) {
            // Entering flightState 4 starts the pre-arming sequence once, and leaving it stops the
            // sequence. Focus is cleared and the keyboard hidden first.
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
            // The backup recorder starts automatically only when the Wi-Fi link client reports
            // false. A null report does not start it, because Boolean.FALSE.equals(null) is false.
            if (mBackupRecorderEnabled && mCurrentTelemetryData.flightState == 4
                    && !mVideoRecordingInProgress && mFlightRecorder == null
                    && Boolean.FALSE.equals(GroundStationManager.getWiflinkClient().isClientConnected())) {
                if (mView != null) {
                    mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
                    mVideoRecordingInProgress = true;
                }
            }

            // Any state other than 1 marks the drone as flying. This lets the camera stop below
            // happen once per flight instead of on every telemetry update in state 1.
            if (mCurrentTelemetryData.flightState != 1 && !mIsDroneFlying) {
                mIsDroneFlying = true;
            }

            if (mCurrentTelemetryData.flightState == 1) {
                // The recorder is stopped and released before the camera is stopped, so a new
                // flight starts a fresh recorder.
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
            // Runs after the stop above. If the camera then counts as started automatically while
            // still in state 1, the preparation section is reset.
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

    private void updatePOIFeedback() {
        if (mCurrentTelemetryData != null) {
            int newPOICount = mCurrentTelemetryData.poiCounter;
            if (mPrevPOICounter != newPOICount) {
                // -1 means there is no baseline yet. The first count after missing telemetry is
                // only stored, and any later change, even a decrease, triggers feedback.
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
        // Repeated calls while running only refresh the view and do not restart the countdown or
        // the 3000 ms animation.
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
        // Pending ding callbacks are removed even when the sequence is already off, so none fire
        // after a stop.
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
            // Runs on the UI thread after the unit and IR settings are applied.
            updateWarnings();
        });
    }


    //This callback is called as soon as the video stream actually starts.
    @Override
    public void onVideoStreamStarted() {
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
        mVideoIsActive = false;
        // -1 means no source. onVideoFrameReceived drops frames while the source is -1.
        GroundStationManager.getSDKDeviceVideoFeeder().selectCameraSource(-1);
        updateFlightPreparationSection();
    }

    @Override
    public void onVideoFrameReceived(byte[] frameData, int frameDataSize) {
        final SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {

            int cameraSource = GroundStationManager.getSDKDeviceVideoFeeder().getCameraSource();
            // Frames that arrive before a source is selected are discarded, not queued.
            if (cameraSource != -1) {
                sdkManager.sendDataToDecoder(frameData, frameDataSize, cameraSource);
            }

        }
    }

    /**
     * Runs r only when the view is still alive and is an Activity. Otherwise r is silently
     * dropped, along with every UI update and the updateWarnings call routed through here.
     */
    private void runOnUiThread(Runnable r) {
        if (mView != null) {
            MainContract.TheView view = mView.get();
            if (view instanceof Activity) {
                view.getTheContext().runOnUiThread(r);
            }
        }
    }

    @Override
    public void startFlightRecording(int resultCode, Intent data) {
        if (mBackupRecorderEnabled) {
            if (mFlightRecorder == null) {
                // An existing recorder is reused. A new one is created only when none is held.
                mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
                mVideoRecordingInProgress = true;
            }
            mFlightRecorder.startRecording(resultCode, data);
        }
    }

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

        // Teardown happens only when the activity is finishing, so a recreated activity keeps the
        // recording and the links.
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

}
