package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.BatteryStatusContract;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryListener;
import com.fenvara.GroundStation.usecases.AutoLandModeUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.CurrentTelemetryReadingUseCase;

import java.lang.ref.WeakReference;

/**
 * This presenter communicates through the SDK with the drone
 */
public class BatteryStatusPresenter extends BasePresenter<BatteryStatusContract.TheView>
        implements ConnectionStateChangeListener,
                   TelemetryListener,
                   OnAircraftStateUpdateListener,
                   OnAircraftDataUpdateListener,
                   BatteryBmsStatusUseCase.BatteryBmsStatusHandler,
                   AutoLandModeUseCase.AutoLandModeListener,
                   BatteryStatusContract.ThePresenter {

    /**
     * Set in updateState from the robot model: a model with BMS info gives ELIOS2, one without
     * gives ELIOS1, and no assigned robot gives UNKOWN.
     */
    public enum DroneType {
        UNKOWN,
        ELIOS1,
        ELIOS2
    }

    /**
     * the currently selected drone type (ELIOS1 / ELIOS2 / unkown)
     */
    private DroneType                               mDroneType = DroneType.UNKOWN;

    /**
     * a weak reference to the view
     */
    private WeakReference<BatteryStatusContract.TheView>  mView;

    /**
     * connection state use case
     */
    private CurrentSourceStateUseCase               mStateUseCase;

    /**
     * telemetry reading use case
     */
    private CurrentTelemetryReadingUseCase          mTelemetryUseCase;

    /**
     * battery BMS data reading use case
     */
    private BatteryBmsStatusUseCase                 mBatteryBmsStatusUseCase;

    /**
     * aircraft state updates use case
     */
    private CurrentAircraftStateReadingUseCase      mAircraftStateUseCase;

    /**
     * aircraft auto land mode use case
     */
    private AutoLandModeUseCase                     mAutoLandModeUseCase;

    /**
     * Main SDK interface
     */
    private SDKManager                              mSdkManager;

    /**
     * current RC battery level (%)
     */
    private int                                     mRCBattLevel = -1;

    /**
     * current drone current draw
     */
    private float                                   mRobotCurrent = -1.0f;

    /**
     * current drone battery voltage
     */
    private float                                   mRobotVoltage = -1.0f;

    /**
     * current drone up time
     */
    private int                                     mRobotUpTime = -1;

    /**
     * current drone internal battery resistance
     */
    private int                                     mRobotBattResistance = -1;

    /**
     * drone battery data reception state
     */
    private boolean                                 mIsRobotBattValid = false;

    /**
     * drone battery bms data reception state
     */
    private boolean                                 mIsRobotBmsValid = false;

    /**
     * rc battery level reception state
     */
    private boolean                                 mIsRCBattLevelValid = false;


    /**
     * Callback for the RC battery level update via the SDK
     */
    private CallbackOneParam<Integer> mRCBatteryStateUpdateCallback = batteryLevel -> {

        // This may run off the UI thread, and updateRcBattery posts the update to it. Each reading
        // marks the level valid again until updateState sees connection state 1.
        mRCBattLevel = batteryLevel;
        mIsRCBattLevelValid = true;
        updateRcBattery(mIsRCBattLevelValid, mRCBattLevel) ;
    };

    /**
     * BroadcastReceiver which listens for changes in the level of the tablet battery.
     */
    private BroadcastReceiver mTabletBatteryReceiver = new BroadcastReceiver() {
        // Runs on the main thread for each ACTION_BATTERY_CHANGED broadcast, while the receiver is
        // registered between viewWillAppear and viewWillDisappear.
        @Override
        public void onReceive(Context context, Intent intent) {

            updateTabletBatteryLevel(intent);
        }
    };

    /**
     * Package-private; BatteryStatusFragment creates it in onCreateView. All notifications go
     * through mView, a weak reference that detach clears.
     */
    BatteryStatusPresenter(BatteryStatusContract.TheView theView) {
        super(theView);

        mView = new WeakReference<>(theView);
        mStateUseCase = new CurrentSourceStateUseCase();
        mTelemetryUseCase = new CurrentTelemetryReadingUseCase();
        mBatteryBmsStatusUseCase = new BatteryBmsStatusUseCase();
        mAircraftStateUseCase = new CurrentAircraftStateReadingUseCase();
        mAutoLandModeUseCase = new AutoLandModeUseCase();

        mSdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (mSdkManager != null) {
            // Registered once for the presenter's life rather than on each appearance. After
            // detach, readings are dropped by the mView check in updateRcBattery.
            mSdkManager.registerCallbackBatteryState(mRCBatteryStateUpdateCallback);
        }

        mRCBattLevel = -1;

        // Starts with the BMS panels and the auto land threshold hidden, since nothing is known
        // until updateState runs.
        updateBmsDataVisibility();
        updateAutoLandModeVisibility(false);
        // This is the only call of obtainRCMode. If the remote controller is not connected at
        // construction, this presenter never sends a controller mode.
        obtainRCMode();
    }

    @Override
    public void detach() {
        // Every notify path checks mView for null first, so after this all view updates are
        // dropped. viewWillDisappear must run before this for the tablet receiver to be
        // unregistered.
        mView = null;
    }

    /**
     * Queries the RC controller mode when the remote controller is available and connected,
     * so the view can show the matching auto land battery threshold settings.
     */
    private void obtainRCMode() {
        // The null check must stay first, because the availability and connection calls would
        // otherwise dereference a null manager.
        if (mSdkManager == null || !mSdkManager.isRemoteControllerAvailable() ||
               !mSdkManager.isRemoteControllerConnected()) {
            return;
        }

        mSdkManager.getControllerMode(
            new CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>() {

                @Override
                public void onSuccess(Wrapper<RCControllerMode> controllerMode) {
                    if (controllerMode != null) {
                        // The reply may come off the UI thread; notifyViewAboutControllerMode
                        // posts it to that thread.
                        notifyViewAboutControllerMode(controllerMode.getReturnType());
                    }
                }

                @Override
                public void onError(SDKError error) {
                    // Errors are ignored
                }
            },
            null
        );
    }

    /**
     * The BatteryStatusPresenter is in charge of informing the view about the RC mode
     * @param   mode the current RC controller mode
     */
    private void notifyViewAboutControllerMode(final RCControllerMode mode) {
        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        // Callbacks into this presenter may arrive off the UI thread, so view methods are posted
        // to the activity.
        view.getTheContext().runOnUiThread(() -> view.setControllerMode(mode));
    }

    /**
     * Called by the View to notify that it will appear to the user
     *
     * This presenter must start listening to the connection state modifications
     * It must also update the display with the current state
     */
    @Override
    public void viewWillAppear() {

        // Listeners are set on each appearance, and viewWillDisappear tears these use cases down
        // again.
        mStateUseCase.setStateChangeListener(this);
        mTelemetryUseCase.setTelemetryListener(this);
        mBatteryBmsStatusUseCase.addListener(this);
        mAircraftStateUseCase.setAircraftStateListener(this);

        mAutoLandModeUseCase.setAutoLandModeListener(this);

        GroundStationManager.getAircraftDataFeedSwitcherInstance().addAircraftDataListener(this);

        //  Take an initial reading now. Next readings will be reported from the Broadcast
        //  via the `updateTabletBatteryLevel` function
        initTabletBatteryLevelReception();

        // Runs after the listeners are set, so a connection change after this read still reaches
        // onConnectionStateChange.
        updateState();
   }

    /**
     * Called by the View to notify that it will disappear to the user
     *
     * This presenter should stop listening to the connection state modifications
     */
    @Override
    public void viewWillDisappear() {
        mStateUseCase.destroy();
        mTelemetryUseCase.destroy();
        mBatteryBmsStatusUseCase.removeListener(this);
        mAircraftStateUseCase.destroy();
        mAutoLandModeUseCase.destroy();
        SDKConnectionStateManager.getInstance().removeConnectionStateChangeListener(this);
        // Needs mView still set, so this must be called before detach.
        stopTabletBatteryLevelReception();
    }

    /**
     * The BatteryStatusPresenter is in charge of informing the view about the remote controller battery
     * @param   isValid validity of the level
     * @param   batteryLevel the RC battery level (%)
     */
    private void updateRcBattery(final boolean isValid, final int batteryLevel) {
        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        view.getTheContext().runOnUiThread(() -> view.setRcBattery(isValid, batteryLevel));
    }

    /**
     * The BatteryStatusPresenter is in charge of informing the view about the tablet battery
     * @param   batteryStatusIntent the intent which carries the tablet battery level information
     */
    private void updateTabletBatteryLevel(Intent batteryStatusIntent) {

        // Example: level 45 with scale 100 gives 45.0, and level 3 with scale 4 gives 75.0. A
        // missing extra falls back to -1, so with both missing the result is 100.
        int level = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The float cast keeps the division from truncating: integer 45 / 100 would be 0.
        final float batteryLevel = level / (float) scale * 100;

        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        view.getTheContext().runOnUiThread(() -> view.setTabletBattery(batteryLevel));
    }

    /**
     * The BatteryStatusPresenter is in charge of informing the view about the tablet battery
     * This functions read the current tablet battery level when the presenter appears on the screen
     */
    private float initTabletBatteryLevelReception() {
        if (mView == null) {
            return -1;
        }

        // The receiver is registered on the view's activity, and stopTabletBatteryLevelReception
        // unregisters it from the same activity.
        Activity context = mView.get().getTheContext();
        if (context == null) {
            return -1;
        }

        // Register the BroadcastReceiver; the returned sticky intent holds the current level
        Intent batteryStatus = context.
                registerReceiver(mTabletBatteryReceiver,
                                 new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                );

        updateTabletBatteryLevel(batteryStatus);
        return -1;
    }


    /**
     * The BatteryStatusPresenter is in charge of informing the view about the tablet battery
     * This functions stops the tablet battery level reception when the presenter disappears from the screen
     */
    private void stopTabletBatteryLevelReception() {
        if (mView == null || mView.get() == null) {
            return;
        }

        // This must be the same activity used in initTabletBatteryLevelReception.
        mView.get().getTheContext().unregisterReceiver(mTabletBatteryReceiver);
    }

    /**
     * Since the presenter is started whenever the user enables the settings screen, it can start
     * in the middle of a connection. The BatteryStatusPresenter is in charge of informing
     * the view about the current connection status
     */
    private void updateState() {
        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();

        // A state of 1 clears RC validity but keeps the last level. States of 4 and above enable
        // auto land.
        final int state = mStateUseCase.getConnectionState();
        if (state == BaseConnectionStateManager.STATE_ALL_DISCONNECTED) {
            mIsRCBattLevelValid = false;
            updateRcBattery(mIsRCBattLevelValid, mRCBattLevel);
        }

        // A robot model with BMS info is treated as ELIOS2, and one without as ELIOS1.
        if (RobotModelHolder.isRobotAssigned()) {
            if (RobotModelHolder.getRobotModel().hasBatteryBmsInfo()) {
                mDroneType = DroneType.ELIOS2;
            } else {
                mDroneType = DroneType.ELIOS1;
            }
        } else {
            mDroneType = DroneType.UNKOWN;
        }

        if (view != null) {
            // state is captured now, but mDroneType is read when the lambda runs, not when it is
            // posted.
            view.getTheContext().runOnUiThread(() -> view.setDroneConnection(state, mDroneType));
        }

        // Below 4, the BMS panels are hidden and the BMS status is reset to UNKNOWN with zero
        // cycles.
        if (state >= BaseConnectionStateManager.STATE_ROBOT_READY) {
            updateAutoLandModeVisibility(true);
        } else {
            mIsRobotBmsValid = false;
            updateBmsDataVisibility();
            if (view != null) {
                view.getTheContext().runOnUiThread(() -> view.setE2BmsStatus(
                    false,
                    0,
                    BatteryBmsStatusUseCase.TemperatureStatus.UNKNOWN,
                    BatteryBmsStatusUseCase.SocStatus.UNKNOWN));
            }
            updateAutoLandModeVisibility(false);
        }
    }

    /**
     * Updates the E2 view visibility
     *
     */
    private void updateBmsDataVisibility() {
        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        // mIsRobotBmsValid is read when the lambda runs, so the view sees the latest
        // bmsDataAvailable value.
        view.getTheContext().runOnUiThread(
            () -> {
                view.setE2MeasurementVisibility(mIsRobotBmsValid);
                view.setE2BmsInfoVisibility(mIsRobotBmsValid);
            }
        );
    }

    /**
     * Updates the RC auto land battery threshold visibility in E2 view
     *
     * @param isAutoLandModeReady flag to set visibility of the auto land system;
     *                            when true, the current auto land mode is also requested
     */
    private void updateAutoLandModeVisibility(boolean isAutoLandModeReady) {
        if (isAutoLandModeReady) {
            // Requested even with no view attached; the answer comes back through
            // updateAutoLandMode.
            mAutoLandModeUseCase.getAutoLandMode();
        }

        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        view.getTheContext().runOnUiThread(
            () -> view.setE2AutoLandVisibility(isAutoLandModeReady)
        );
    }

    /**
     * Receive battery BMS data availability status
     *
     * @param   dataAvailable data availability status
     */
    @Override
    public void bmsDataAvailable(boolean dataAvailable) {
        // Drives both the measurement and the info panel visibility of the BMS view.
        mIsRobotBmsValid = dataAvailable;

        updateBmsDataVisibility();
    }

    /**
     * Propagate the battery bms status data to the UI
     *
     * @param soc                 Battery state of charge (%)
     * @param voltage             Battery voltage (mV)
     * @param current             Battery current (mA)
     * @param temperature         Battery temperature (°C)
     * @param cycleCount          Number of battery cycles
     * @param internalResistance  Internal resistance of the battery (mOhm)
     * @param statusFlags         Battery status bits (BatteryBmsStatusUseCase.STATUS_*)
     * @param temperatureStatus   Indication of battery temperature impact on performance
     * @param socStatus           Indication of remaining time compared to estimation
     * @param cellVoltages        Voltage information on the cells
     * @param serialNumber        Production serial number of the battery
     * @param firmwareVersion     Firmware information of the battery
     */
    @Override
    public void bmsStatusData(float soc,
                              int voltage,
                              int current,
                              int temperature,
                              int cycleCount,
                              int internalResistance,
                              int statusFlags,
                              BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus,
                              BatteryBmsStatusUseCase.SocStatus socStatus,
                              int[] cellVoltages,
                              String serialNumber,
                              String firmwareVersion) {

        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        view.getTheContext().runOnUiThread(
            () -> {
                view.setE2MeasurementValues(
                    cycleCount,
                    soc,
                    voltage,
                    current,
                    temperature,
                    cellVoltages,
                    statusFlags,
                    temperatureStatus,
                    socStatus);

                view.setE2BmsInfoValues(cycleCount, internalResistance, firmwareVersion, serialNumber, statusFlags);

                // Receiving data counts as a valid status, whatever bmsDataAvailable last
                // reported.
                view.setE2BmsStatus(
                    true,
                    statusFlags,
                    temperatureStatus,
                    socStatus);
            }
        );
    }

    /**
     * Called by the connection state manager whenever there is a modification in the connection state
     *
     * @param state the new state
     */
    @Override
    public void onConnectionStateChange(int state) {
        // Both connection callbacks re-run the full state evaluation, including drone type and BMS
        // visibility.
        updateState();
    }

    /**
     * Called by the connection state manager whenever the connection is reset
     */
    @Override
    public void onConnectionReset() {
        updateState();
    }


    /**
     * Updates the telemetry data (battery voltage, current, battery level, uptime)
     *
     * @param telemetryData current telemetry data
     */
    @Override
    public void onTelemetryUpdate(TelemetryData telemetryData) {
        final int batteryLevel;

        if (null != telemetryData) {
            // The cast truncates: 87.9 percent is sent as 87.
            batteryLevel = (int) telemetryData.batteryPercent;

            // Scaled by 1000 to give the volts and amps the view expects, so 14800 becomes 14.8.
            mRobotVoltage = telemetryData.batteryVoltage / 1000.f;
            mRobotCurrent = telemetryData.batteryCurrent / 1000.f;
            mRobotUpTime = telemetryData.batteryUptime;

            mIsRobotBattValid = true;
        } else {
            // Voltage, current and uptime keep their last values but are sent flagged invalid.
            batteryLevel = -1;
            mIsRobotBattValid = false;
        }

        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        view.getTheContext().runOnUiThread(
            () -> {
                // Level, voltage and current are sent only for ELIOS1, while uptime goes out for
                // every type. mDroneType is read when the lambda runs.
                if (mDroneType == DroneType.ELIOS1) {
                    view.setE1Measurements(mIsRobotBattValid, batteryLevel, mRobotVoltage, mRobotCurrent);
                }

                view.setDroneUpTime(mIsRobotBattValid, mRobotUpTime);
            }
        );
    }

    /**
     * Updates the internal battery resistance of the robot.
     *
     * @param state current drone state
     */
    @Override
    public void onAircraftStateUpdate(AircraftState state) {
        final boolean datavalid;

        // Resistance is used only when the state marks it as known. Otherwise -1 is sent flagged
        // invalid.
        if ((null != state) && state.batteryResistanceKnown) {
            mRobotBattResistance = state.batteryResistance;
            datavalid = true;
        } else {
            mRobotBattResistance = -1;
            datavalid = false;
        }

        if (null != mView) {
            final BatteryStatusContract.TheView view = mView.get();
            if (null != view) {
                view.getTheContext().runOnUiThread(
                    () -> view.setE1InternalResistance(datavalid, mRobotBattResistance)
                );
            }
        }
    }

    /**
     * Received the UI information about a request for a change in the auto land battery threshold
     *
     * @param autoLandMode new auto land wanted mode
     */
    public void sendAutoLandMode(AutoLandModeUseCase.AutoLandMode autoLandMode) {
        // Called from the view side; the resulting mode comes back through updateAutoLandMode.
        mAutoLandModeUseCase.sendAutoLandMode(autoLandMode);
    }

    /**
     * Threshold of battery auto land CB : inform the UI that the drone now get a new level
     *
     * @param autoLandMode new auto-land mode setting
     */
    @Override
    public void updateAutoLandMode(AutoLandModeUseCase.AutoLandMode autoLandMode) {

        if (mView == null) {
            return;
        }

        final BatteryStatusContract.TheView view = mView.get();
        if (view == null) {
            return;
        }

        view.getTheContext().runOnUiThread(() -> view.setAutoLandMode(autoLandMode));
    }

    @Override
    public void onAircraftDataUpdate(AircraftData data) {
        // Not used
    }
}
