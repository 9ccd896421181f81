package com.fenvara.GroundStation;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.utils.Wrapper2Params;
import com.fenvara.GroundStation.warnings.WarningsEnum;
import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class PilotingPresenter extends BasePresenter<MainContract.TheView>
        implements ConnectionStateChangeListener, VideoFramesListener, OnAircraftDataUpdateListener,
        TemperatureReadingUseCase.TemperatureListener, StorageSpaceCheckingUseCase.LimitedInternalStorageListener,
        SDKRegistrationManager.RegistrationStatusUpdateListener,
        FlightNamingRecorder.FlightNamingChangeListener, CameraRecResolutionUseCase.CameraRecResolutionHandler,
        SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener, MotorStatusUseCase.MotorsStatusUpdateListener,
        BatteryBmsStatusUseCase.BatteryBmsStatusHandler, MainContract.ThePresenter {
    private static final String TAG;
    private WeakReference<MainContract.TheView> mView;


    private int mBatteryWarning35Cycles;
    private int mBatteryWarning40Cycles;
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver25h;
    private List<Wrapper2Params<String, Long>> mMotorsFlightTimeOver23h;
    private boolean mIsMotorHoursAsked;
    private boolean mIsBatteryCyclesAsked;
    private BatteryBmsStatusUseCase mBatteryBmsStatusUseCase;
    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;

    private List <Integer> mRexBuffer;
    private boolean mIsRexSignalShownWhileFlying;
    private boolean mIsRexSignalShownWhileIdle;
    private boolean mIsDroneFlying;

    private void onRemoteConnectionReach(){

    }

    /**
     * Reduces the seven sensor states to one warning slot. An unbound sensor among 4 to 7 wins
     * over everything. Otherwise these are errors: any broken sensor among 1 to 3, two broken
     * among 4 to 7, or one broken sensor together with any damaged one. A lone broken sensor among
     * 4 to 7 is a warning, three or more damaged sensors an error, and one or two damaged a
     * warning.
     */
    @Override
    public void onSensorsStatusReceived(SensorsDiagnosisUseCase.OptFluxState optfluxState1,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState2,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState3,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState4,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState5,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState6,
                                        SensorsDiagnosisUseCase.OptFluxState optfluxState7)
    {
        WeakReference<MainContract.TheView> viewReference = mView;
        if (viewReference == null) {
            return;
        }
        MainContract.TheView view = viewReference.get();
        if (view == null) {
            return;
        }
        // When no problem is found, these defaults still reach setOfWarningState with the flag
        // false, which hides the slot. The default text is only what the hidden slot carries.
        boolean errorOrWarningAvailable = false;
        int severity = 1;
        String message = view.getTheContext().getString(R.string.warning_of_sensor_damaged);

        // If unbound exist no need to check anything else
        boolean isAnyUnbound =
                getOfStateCount(SensorsDiagnosisUseCase.OptFluxState.UNBOUND,
                        optfluxState4, optfluxState5, optfluxState6,
                        optfluxState7) >= 1;
        // Unbound is only looked for in sensors 4 to 7, so states 1 to 3 never trigger it.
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
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_broken);
            } else if (brokenSecondGroupCount >= 2) {
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_broken);
            } else if (brokenFirstGroupCount + brokenSecondGroupCount >= 1 && damagedCount >= 1) {
                // For example, sensor 5 broken and sensor 2 damaged gives severity 2 here, while
                // sensor 5 broken alone falls through to the warning below.
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_broken);
            } else if (brokenFirstGroupCount + brokenSecondGroupCount >= 1) {
                errorOrWarningAvailable = true;
                severity = 1;
                message = view.getTheContext().getString(R.string.warning_of_sensor_broken);
            } else if (damagedCount >=3) {
                // Damage is counted across all seven sensors, so sensors 1, 4 and 7 damaged
                // together is an error.
                errorOrWarningAvailable = true;
                severity = 2;
                message = view.getTheContext().getString(R.string.error_of_sensor_damaged);
            } else if (damagedCount >= 1) {
                errorOrWarningAvailable = true;
                severity = 1;
                message = view.getTheContext().getString(R.string.warning_of_sensor_damaged);
            }
        }
        // Every outcome, including no problem, goes through the same slot, so the latest report
        // always replaces the previous one.
        setOfWarningState(errorOrWarningAvailable, severity, message);
    }

    @Override
    public void onBindingFailed(int i, SensorsDiagnosisUseCase.BindingError bindingError) {

    }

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
        // A failed diagnosis is shown as the damaged-sensor warning at severity 1 rather than
        // leaving the slot unchanged.
        String sensorsWarning = view.getTheContext().getString(R.string.warning_of_sensor_damaged);
        setOfWarningState(true, 1, sensorsWarning);
    }

    /**
     * Counts matching enum constants. Null entries never match a non-null state, and no states
     * gives 0.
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
     * Nothing is shown once the view has been collected; past this check the UI task holds the
     * view strongly.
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
            // All sensor results share the ERROR_OF_SENSOR_BROKEN slot, and the severity and text
            // tell the cases apart.
            view.setWarningVisibility(WarningsEnum.ERROR_OF_SENSOR_BROKEN,
                    finalErrorOrWarningAvailable);
            view.setWarningSeverity(WarningsEnum.ERROR_OF_SENSOR_BROKEN, finalSeverity);
            view.setWarningText(WarningsEnum.ERROR_OF_SENSOR_BROKEN, finalMessage);
        });
    }

    @Override
    public void onMotorsStatusReceived(MotorStatusUseCase.MotorState frontLeftState, int i,
                                       long frontLeftDuration,
                                       MotorStatusUseCase.MotorState frontRightState, int i1,
                                       long frontRightDuration,
                                       MotorStatusUseCase.MotorState rearRightState, int i2,
                                       long rearRightDuration,
                                       MotorStatusUseCase.MotorState rearLeftState, int i3,
                                       long rearLeftDuration)
    {
        // Only check the data once.
        if (!mIsMotorHoursAsked) {
            // Both lists are rebuilt from scratch on the one accepted callback. Later callbacks
            // are ignored once the flag below is set.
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
     * Durations are in seconds: 90000 s is 25 h and 82800 s is 23 h. A motor at exactly 90000 goes
     * only to the 25 h list because the first branch catches it. Below 82800 it goes into neither
     * list, and null input is ignored.
     */
    public void createMotorLists (Wrapper2Params<String, Long> MotorInfo){
        if (MotorInfo != null) {
            // Motor Warning If flight time is over 25 hours
            if (MotorInfo.getParam2() >= 90000) {
                mMotorsFlightTimeOver25h.add(MotorInfo);
            }
            // Motor Warning If flight time is between 23 and 25 hours
            else if (MotorInfo.getParam2() >= 82800 &&
                     MotorInfo.getParam2() <= 90000)
            {
                mMotorsFlightTimeOver23h.add(MotorInfo);
            }
        }
    }

    @Override
    public void onMotorsStatusFailed() {
    }

    @Override
    public void bmsDataAvailable(boolean errorCodeNotDetected) {
        if (errorCodeNotDetected) {
            // Only a reading without an error code detaches the listener; readings with an error
            // code keep it attached.
            mIsBatteryCyclesAsked = true;
            mBatteryBmsStatusUseCase.removeListener(this);
        }
    }

    @Override
    public void bmsStatusData(float current, int soc, int rsoc, int voltage, int cycles,
                              int healthStatus, int errorCode,
                              BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus,
                              BatteryBmsStatusUseCase.SocStatus socStatus, int[] allErrors,
                              String manufacturerDate, String firstUseDate)
    {
        if (mView != null) {
            MainContract.TheView view = null;
            view = mView.get();
            if (view != null) {
                view.setBatteryCycles(cycles);
            }
        }
        // A value of -1 in both fields means no cycle warning. A field is reset only when cycles
        // fall below 35, so 42 followed by 37 leaves mBatteryWarning40Cycles at 42 and sets
        // mBatteryWarning35Cycles to 37.
        if (cycles > 40) {
            mBatteryWarning40Cycles = cycles;
        }
        else if (cycles >= 35 && cycles <= 40) {
            mBatteryWarning35Cycles = cycles;
        }
        else {
            mBatteryWarning35Cycles = -1;
            mBatteryWarning40Cycles = -1;
        }
    }

    /**
     * Readings are judged in batches of ten, and the warning needs all ten at 33 or more, so nine
     * high values and one of 32 show nothing. Batches never overlap, and a null reading is dropped
     * without being counted.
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
                    // The batch is dropped, and the partial count is still compared against ten
                    // below.
                    Timber.tag(TAG).e("Error in mRexBuffer. Resetting. Error was: " + e.getMessage());
                    mRexBuffer.clear();
                }

                if (sum == 10) {
                    WeakReference<MainContract.TheView> viewReference = mView;
                    if (viewReference != null) {
                        MainContract.TheView view = viewReference.get();
                        // The view must still be alive and the connection state must equal 4;
                        // otherwise the full batch is discarded with no warning.
                        if (view != null && mCurrentSourceStateUseCase.getConnectionState() == 4) {
                            // Flying and idle have separate one-shot flags, so each warning is
                            // shown at most once while its flag stays set.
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
                // Runs whether or not a warning was shown, so the next batch starts empty.
                mRexBuffer.clear();
            }
        }
    }

    @Override
    public void cameraRecResolutionEnabled(boolean analogSignalEnabled) {
    }

    private class State {
        boolean armingDelaySequenceOn = false;
        int armingDelayCounter = 0;
    }

    private enum CameraStartType {
        STOPPED, STARTED_AUTOMATICALLY, STARTED_MANUALLY
    }

    @Override
    public void onInitBindingAck(boolean b) {
    }

    @Override
    public void onBindingAck(int i, SensorsDiagnosisUseCase.BindingStatus bindingStatus) {
    }

    class Signal {
        int downlink;
        int uplink;
        int downlinkTxt;
        int uplinkTxt;
    }

    public enum CameraFeedShown {
        NOTHING,


        HDMI,

        ANALOG,

        THERMAL
    }

    @Override
    public void settingsButtonLongPressed() { }

    @Override
    public void onVideoStreamReset() { }
}
