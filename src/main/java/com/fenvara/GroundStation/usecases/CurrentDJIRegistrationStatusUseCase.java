package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.transmission.registration.DJIRegistrationManager;

/**
 * A UseCase that simplifies the usage of {@link DJIRegistrationManager} by providing a public listener,
 * set by the UI, instead of needing to access the complete {@link DJIRegistrationManager} from
 * the UI.
 *
 */

public class CurrentDJIRegistrationStatusUseCase implements DJIRegistrationManager.RegistrationStatusUpdateListener {

    private DJIRegistrationManager mRegistrationManager;
    private DJIRegistrationManager.RegistrationStatusUpdateListener mRegistrationListener;

    public CurrentDJIRegistrationStatusUseCase() {
        mRegistrationManager = GroundStationApplication.getDJIRegistrationManager();
        // Registers with the shared manager on construction. onDestroy must be called, or the
        // manager keeps a reference to this object.
        mRegistrationManager.addRegistrationListener(this);
    }

    @Override
    public void onRegistrationStatusUpdate(int regStatus) {
        // Updates that arrive before a UI listener is set are dropped. getRegistrationStatus gives
        // the current value instead.
        if (mRegistrationListener != null) {
            mRegistrationListener.onRegistrationStatusUpdate(regStatus);
        }
    }

    public int getRegistrationStatus() {
        return mRegistrationManager.getCurrentRegistrationStatus();
    }

    /**
     * Holds a single listener. Setting one replaces the previous one, and null stops forwarding.
     */
    public void setRegistrationStatusUpdateListener(DJIRegistrationManager.RegistrationStatusUpdateListener listener) {
        mRegistrationListener = listener;
    }

    public void onDestroy() {
        mRegistrationManager.removeRegistrationListener(this);
    }

    public void attemptRegistration() {
        mRegistrationManager.attemptRegistration();
    }
}
