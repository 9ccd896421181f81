package com.fenvara.GroundStation.transmission.registration;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.MApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles tracking the registration of the DJI SDK and provides capability to request a retry if it
 * failed
 *
 */

public class DJIRegistrationManager {
    public interface RegistrationStatusUpdateListener {
        void onRegistrationStatusUpdate(int regStatus);
    }

    /**
     * Starts as not attempted; getCurrentRegistrationStatus returns this until the first
     * notifyRegistrationStatusChanged call.
     */
    private int mRegistrationStatus = REGISTRATION_NOT_ATTEMPTED;
    /**
     * Copy-on-write, so a listener can add or remove itself from inside its callback without
     * breaking the loop in fireListeners.
     */
    private List<RegistrationStatusUpdateListener> mListeners = new CopyOnWriteArrayList<>();

//region Registration status values
    /** Registration has not yet been attempted */
    public static final int REGISTRATION_NOT_ATTEMPTED = 0;
    /** Registration has been attempted and succeeded */
    public static final int REGISTRATION_SUCCESS = 1;
    /** Registration has been attempted and failed */
    public static final int REGISTRATION_FAILED = 2;
//endregion

    public void addRegistrationListener(RegistrationStatusUpdateListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets one callback per status
        // change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeRegistrationListener(RegistrationStatusUpdateListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Get the most recently stored registration status value, as signaled earlier through
     * {@link #notifyRegistrationStatusChanged(int)}.
     * @return The current registration status.
     */
    public int getCurrentRegistrationStatus() {
        return mRegistrationStatus;
    }

    /**
     * Stores the new registration status and notifies all registered listeners.
     * @param regStatus The new registration status
     */
    public void notifyRegistrationStatusChanged(int regStatus) {
        // Stored before firing, so a listener that calls getCurrentRegistrationStatus sees the new
        // value. An unchanged status is still sent to listeners.
        mRegistrationStatus = regStatus;
        fireListeners();
    }

    private void fireListeners() {
        for (RegistrationStatusUpdateListener listener : mListeners) {
            listener.onRegistrationStatusUpdate(mRegistrationStatus);
        }
    }

    /**
     * Initiates an SDK registration attempt through the {@link MApplication}.
     */
    public void attemptRegistration() {
        ((MApplication) GroundStationApplication.getAppContext()).attemptSDKRegistration();
    }
}
