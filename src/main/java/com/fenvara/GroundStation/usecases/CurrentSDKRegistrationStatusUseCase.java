/*
 * Relays SDK registration status from the shared registration manager to a single listener, and
 * lets callers read the current status directly. The constructor subscribes to the manager and
 * onDestroy unsubscribes, so each instance should be paired with one onDestroy call.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;

public class CurrentSDKRegistrationStatusUseCase implements SDKRegistrationManager.RegistrationStatusUpdateListener {
    private SDKRegistrationManager mRegistrationManager;
    private SDKRegistrationManager.RegistrationStatusUpdateListener mRegistrationListener;

    public CurrentSDKRegistrationStatusUseCase() {
        mRegistrationManager = GroundStationManager.getSDKRegistrationManager();
        mRegistrationManager.addRegistrationListener(this);
    }

    @Override
    public void onRegistrationStatusUpdate(int status) {
        // Updates that arrive before a listener is set, or after it is cleared, are dropped and
        // not replayed.
        SDKRegistrationManager.RegistrationStatusUpdateListener listener = mRegistrationListener;
        if( listener != null ) {
            listener.onRegistrationStatusUpdate(status);
        }
    }

    public int getRegistrationStatus() {
        return mRegistrationManager.getCurrentRegistrationStatus();
    }

    public void setRegistrationStatusUpdateListener( SDKRegistrationManager.RegistrationStatusUpdateListener listener ) {
        mRegistrationListener = listener;
    }

    public void onDestroy() {
        mRegistrationManager.removeRegistrationListener(this);
    }
}
