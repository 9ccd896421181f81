package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.sdk.CompositeCallbacksManager;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.HwStateCallback;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.utils.listeners.DJICompositeAircraftAntennaRSSICallback;
import com.fenvara.GroundStation.utils.listeners.DJICompositeRCBatteryStateCallback;
import com.fenvara.GroundStation.utils.listeners.DJICompositeRCHardwareStateCallback;
import com.fenvara.GroundStation.utils.listeners.DJICompositeRemoteControllerAntennaRSSICallback;
import com.fenvara.GroundStation.utils.listeners.DJICompositeSignalQualityCallback;

/**
 *
 * A DJI specific implementation of the <code>CompositeCallbacksManager</code> class.
 *
 */
public class DJICompositeCallbacksManager extends CompositeCallbacksManager implements ConnectionStateChangeListener {

    /**
     * Every SDK assignment in this class goes through this one instance.
     */
    private DjiSDKManagerImpl djiSDKManager = DjiSDKManagerImpl.INSTANCE;

    /**
     * Constructing the class ensures that all halted callbacks assignments will be attempted again.
     */
    public DJICompositeCallbacksManager() {
        // Java runs all field initializers before the constructor body, so the composites declared
        // below already exist when this catch-up hands them to the SDK.
        catchUpWithConnectionState();
    }

    /**
     * Each composite is created once and returned by both the getters and the assign methods, so
     * listeners registered through a getter before the connection is ready start receiving once
     * the assignment succeeds.
     */
    private DJICompositeRCHardwareStateCallback mCompositeRCHardwareStateCallbacks = new DJICompositeRCHardwareStateCallback();
    private DJICompositeRCBatteryStateCallback mDJICompositeRCBatteryStateCallbacks = new DJICompositeRCBatteryStateCallback();
    private DJICompositeAircraftAntennaRSSICallback mDJICompositeAircraftAntennaRSSICallbacks = new DJICompositeAircraftAntennaRSSICallback();
    private DJICompositeRemoteControllerAntennaRSSICallback mDJICompositeRemoteControllerAntennaRSSICallbacks = new DJICompositeRemoteControllerAntennaRSSICallback();
    /**
     * Uplink and downlink use separate instances of the same class so their listeners never
     * receive each other's values.
     */
    private DJICompositeSignalQualityCallback mDJICompositeUplinkQualityCallbacks = new DJICompositeSignalQualityCallback();
    private DJICompositeSignalQualityCallback mDJICompositeDownlinkQualityCallbacks = new DJICompositeSignalQualityCallback();

    /**
     * Used to register callbacks for the RC hardware state (eg sticks position).
     *
     * @return A listener <code>HwStateCallback<HardwareState.HardwareStateCallback></code> object to register.
     */
    @Override
    public HwStateCallback getRCHardwareCallbacks() {
        return mCompositeRCHardwareStateCallbacks;
    }

    /**
     * Used to register callbacks for the RC battery state.
     *
     * @return A listener <code>HwStateCallback<ChargeRemaining.Callback></code> object to register.
     */
    @Override
    public HwStateCallback getRCBatteryCallbacks() {
        return mDJICompositeRCBatteryStateCallbacks;
    }

    /**
     * Used to register callbacks for the RSSI of the the antennas of the aircraft.
     *
     * @return A listener <code>HwStateCallback<LightbridgeLink.AntennaRSSICallback></code> object to register.
     */
    @Override
    public HwStateCallback getAircraftAntennaRSSICallbacks() {
        return mDJICompositeAircraftAntennaRSSICallbacks;
    }

    /**
     * Used to register callbacks for the RSSI of the the antennas of the RC.
     *
     * @return A listener <code>HwStateCallback<LightbridgeLink.AntennaRSSICallback></code> object to register.
     */
    @Override
    public HwStateCallback getRCAntennaRSSICallbacks() {
        return mDJICompositeRemoteControllerAntennaRSSICallbacks;
    }

    /**
     * Used to register callbacks for the quality the uplink signal.
     *
     * @return A listener <code>HwStateCallback<SignalQualityCallback></code> object to register.
     */
    @Override
    public HwStateCallback getUplinkSignalQualityCallbacks() {
        return mDJICompositeUplinkQualityCallbacks;
    }

    /**
     * Used to register callbacks for the quality the downlink signal.
     *
     * @return A listener <code>HwStateCallback<SignalQualityCallback></code> object to register.
     */
    @Override
    public HwStateCallback getDownlinkSignalQualityCallbacks() {
        return mDJICompositeDownlinkQualityCallbacks;
    }

    /**
     * Builds the connection progressively in case the callbacks that were meant to
     * be assigned weren't able to because the connection was not complete.
     */
    @Override
    public void catchUpWithConnectionState() {
        // State 2 or higher runs the RC assignments and 3 or higher also runs
        // assignAllLBCallbacks, so at state 3 both run, RC first.
        if (SDKConnectionStateManager.getInstance().getConnectionState() >= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
            assignAllRCCallbacks();
        }
        if (SDKConnectionStateManager.getInstance().getConnectionState() >= BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
            assignAllLBCallbacks();
        }
    }

    /**
     * Assigns all the RC state callbacks to the SDK.
     * This is only attempted if the remote controller is available.
     */
    public void assignAllRCCallbacks() {
        // If the RC is not available yet nothing is assigned; the next connection state change
        // tries again.
        if (djiSDKManager != null && djiSDKManager.isRemoteControllerAvailable()) {
            djiSDKManager.getRemoteController().getReturnType().setHardwareStateCallback(mCompositeRCHardwareStateCallbacks);
            djiSDKManager.getRemoteController().getReturnType().setChargeRemainingCallback(mDJICompositeRCBatteryStateCallbacks);
        }
    }

    /**
     * Assigns RSSI stats callbacks to the SDK.
     * This is only attempted if the AirLink is available.
     */
    public void assignAllLBCallbacks() {

        // Nothing is assigned while the AirLink is unavailable; a later state change retries.
        if (djiSDKManager != null && djiSDKManager.isSDKAirLinkAvailable()) {
            djiSDKManager.getSDKAirLink().getReturnType().setAircraftAntennaRSSICallback(mDJICompositeAircraftAntennaRSSICallbacks);
            djiSDKManager.getSDKAirLink().getReturnType().setRemoteControllerAntennaRSSICallback(mDJICompositeRemoteControllerAntennaRSSICallbacks);

            djiSDKManager.getAirLink().getReturnType().setUplinkSignalQualityCallback(mDJICompositeUplinkQualityCallbacks);
            djiSDKManager.getAirLink().getReturnType().setDownlinkSignalQualityCallback(mDJICompositeDownlinkQualityCallbacks);
        }
    }

    /**
     * Implements the connection state listener method so that connection is built up progressively
     * as the app connects to the aircraft.
     *
     * @param connectionState The current connection status.
     */
    @Override
    public void onConnectionStateChange(int connectionState) {
        // The passed value is ignored and the state is re-read from SDKConnectionStateManager. The
        // same composite objects are assigned on every change, so their registered listeners carry
        // over.
        catchUpWithConnectionState();
    }

    /**
     * Does nothing on connection reset.
     */
    @Override
    public void onConnectionReset() {

    }
}
