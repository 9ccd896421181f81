/*
 * Holds one composite callback object per remote controller and air link data stream and installs
 * them on the SDK objects once the connection has gone far enough. The getters hand out these same
 * objects. catchUpWithConnectionState reads the shared connection manager's state number. At 2 or
 * above it sets the remote controller hardware and battery callbacks, and at 3 or above it also
 * sets the Lightbridge antenna RSSI callbacks and the uplink and downlink signal quality
 * callbacks. It runs on construction and on every state change, so the same objects are set again
 * each time.
 */
package com.fenvara.GroundStation.transmission;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.utils.DJIProductUtils;
import com.fenvara.GroundStation.utils.listeners.CompositeAircraftAntennaRSSICallback;
import com.fenvara.GroundStation.utils.listeners.CompositeRCBatteryStateCallback;
import com.fenvara.GroundStation.utils.listeners.CompositeRCHardwareStateCallback;
import com.fenvara.GroundStation.utils.listeners.CompositeRemoteControllerAntennaRSSICallback;
import com.fenvara.GroundStation.utils.listeners.CompositeSignalQualityCallback;

import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.remotecontroller.RemoteController;

public class CompositeDJICallbacksManager implements ConnectionStateChangeListener {

    //State
    private int mPrevConnectionState;
    /**
     * Latest state passed to onConnectionStateChange; mPrevConnectionState holds the one before
     * it.
     */
    private int mConnectionState;

    //Fields
    private CompositeRCHardwareStateCallback mCompositeRCHardwareStateCallbacks = new CompositeRCHardwareStateCallback();
    private CompositeRCBatteryStateCallback mCompositeRCBatteryStateCallbacks = new CompositeRCBatteryStateCallback();
    private CompositeAircraftAntennaRSSICallback mCompositeAircraftAntennaRSSICallbacks = new CompositeAircraftAntennaRSSICallback();
    private CompositeRemoteControllerAntennaRSSICallback mCompositeRemoteControllerAntennaRSSICallbacks = new CompositeRemoteControllerAntennaRSSICallback();
    private CompositeSignalQualityCallback mCompositeUplinkQualityCallbacks = new CompositeSignalQualityCallback();
    private CompositeSignalQualityCallback mCompositeDownlinkQualityCallbacks = new CompositeSignalQualityCallback();

    /**
     * Catching up in the constructor lets a manager created after the connection is established
     * install callbacks without waiting for a state change.
     */
    public CompositeDJICallbacksManager() {
        this.catchUpWithConnectionState();
    }


    public CompositeRCHardwareStateCallback getRCHardwareStateCallbacks() {
        return mCompositeRCHardwareStateCallbacks;
    }

    public CompositeRCBatteryStateCallback getRCBatteryStateCallbacks() {
        return mCompositeRCBatteryStateCallbacks;
    }

    public CompositeAircraftAntennaRSSICallback getAircraftAntennaRSSICallbacks() {
        return mCompositeAircraftAntennaRSSICallbacks;
    }

    public CompositeRemoteControllerAntennaRSSICallback getRemoteControllerAntennaRSSICallbacks() {
        return mCompositeRemoteControllerAntennaRSSICallbacks;
    }

    public CompositeSignalQualityCallback getUplinkSignalQualityCallbacks() {
        return mCompositeUplinkQualityCallbacks;
    }

    public CompositeSignalQualityCallback getDownlinkSignalQualityCallbacks() {
        return mCompositeDownlinkQualityCallbacks;
    }

    // From state 2 on the remote controller callbacks are assigned, from state 3 on the Lightbridge ones
    public void catchUpWithConnectionState() {
        // Example: state 3 passes both checks, state 2 sets only the remote controller callbacks,
        // and 1 or less sets none.
        if (GroundStationApplication.getDJIConnectionStateManagerInstance().getConnectionState() >= 2)
            assignAllRCCallbacks();
        if (GroundStationApplication.getDJIConnectionStateManagerInstance().getConnectionState() >= 3)
            this.assignAllLBCallbacks();
    }

    public void updateRCrole() {
        // Below state 2 this does nothing.
        if (GroundStationApplication.getDJIConnectionStateManagerInstance().getConnectionState() >= 2)
            GroundStationApplication.getDJIConnectionStateManagerInstance().controllerConnected();
    }


    private void assignAllRCCallbacks() {
        // Checked on each pass, so a missing remote controller is skipped without error.
        if (DJIProductUtils.isRemoteControllerAvailable()) {
            RemoteController djiRemoteController = DJIProductUtils.getRemoteController();
            djiRemoteController.setHardwareStateCallback(mCompositeRCHardwareStateCallbacks);
            djiRemoteController.setChargeRemainingCallback(mCompositeRCBatteryStateCallbacks);
        }
    }

    private void assignAllLBCallbacks() {
        if (DJIProductUtils.isLightbridgeAirLinkAvailable()) {
            LightbridgeLink djiLBLink = DJIProductUtils.getLightbridgeAirLink();
            djiLBLink.setAircraftAntennaRSSICallback(mCompositeAircraftAntennaRSSICallbacks);
            djiLBLink.setRemoteControllerAntennaRSSICallback(mCompositeRemoteControllerAntennaRSSICallbacks);

            // The RSSI callbacks go on the LightbridgeLink, while the signal quality callbacks go
            // on the AirLink itself.
            AirLink djiAirLink = DJIProductUtils.getAirLink();
            djiAirLink.setUplinkSignalQualityCallback(mCompositeUplinkQualityCallbacks);
            djiAirLink.setDownlinkSignalQualityCallback(mCompositeDownlinkQualityCallbacks);
        }
    }


    @Override
    public void onConnectionStateChange(int connectionState) {
        // The previous state is saved before being overwritten. Catch-up runs on every change,
        // including a drop, but it only sets callbacks and never removes them.
        this.mPrevConnectionState  = mConnectionState;
        mConnectionState = connectionState;
        this.catchUpWithConnectionState();
    }

    @Override
    public void onConnectionReset() {

    }
}
