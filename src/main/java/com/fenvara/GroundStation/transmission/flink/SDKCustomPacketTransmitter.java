/*
 * Transmitter backed by the SDK manager's onboard-device data channel. Call notifyProductChanged
 * after the connected product changes. It caches whether a flight controller is present, routes
 * incoming onboard data into the listener fan-out, and announces the new connection state.
 * sendRawPacket checks that cached flag, while isAircraftAvailable asks the SDK directly each
 * time.
 */
package com.fenvara.GroundStation.transmission.flink;

import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;

import kotlin.Unit;

import timber.log.Timber;

public class SDKCustomPacketTransmitter extends FlinkDataTransmitter {
    private static final String TAG = "CustPacketMng";
    private boolean mFlightControllerAvailable;

    public SDKCustomPacketTransmitter() {

    }

    /**
     * Created on the first call to getInstance. The constructor is public, so other instances can
     * still exist alongside this one.
     */
    private static SDKCustomPacketTransmitter mInstance;
    public static SDKCustomPacketTransmitter getInstance() {
        if (mInstance == null) {
            mInstance = new SDKCustomPacketTransmitter();
        }
        return mInstance;
    }

    public void notifyProductChanged() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        // If there is no SDK manager, nothing changes: the cached flag keeps its previous value
        // and no aircraft-changed event is sent.
        if (sdkManager != null) {
            if (sdkManager.isFlightControllerAvailable()) {
                mFlightControllerAvailable = true;
                sdkManager.setOnboardSDKDeviceData(data -> {
                    triggerListenersPacketReceived(data);
                    return Unit.INSTANCE;
                });
            } else {
                Timber.tag(TAG).d("Flight controller not available");
                mFlightControllerAvailable = false;
            }
            triggerListenersAircraftChanged(mFlightControllerAvailable);
        }
    }

    @Override
    public void sendRawPacket(byte[] packet) {
        if (mFlightControllerAvailable) {
            SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
            if (sdkManager != null) {
                // Errors go to an empty callback, so a failed send is not reported back to the
                // caller.
                sdkManager.sendDataToOnboardDevice(packet, TAG, sdkError -> {});
            }
        } else {
            Timber.tag(TAG).i("Cannot send packet, flight controller not available");
        }
    }

    @Override
    public boolean isAircraftAvailable() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        return sdkManager != null && sdkManager.isFlightControllerAvailable();
    }

}
