/*
 * Keeps the current registration status as one of four integer codes and tells registered
 * listeners whenever it is set. notifyRegistrationStatusChanged stores the new value and then
 * calls every listener with it; getCurrentRegistrationStatus returns the stored value, starting at
 * REGISTRATION_NOT_ATTEMPTED.
 */
package com.fenvara.GroundStation.transmission.registration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKRegistrationManager {

    public static final int REGISTRATION_NOT_ATTEMPTED = 0;
    public static final int REGISTRATION_SUCCESS = 1;
    public static final int REGISTRATION_FAILED = 2;
    public static final int REGISTRATION_SKIPPED = 3;

    public interface RegistrationStatusUpdateListener {
        void onRegistrationStatusUpdate(int newStatus);
    }

    private int mRegistrationStatus = REGISTRATION_NOT_ATTEMPTED;
    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
     * during fireListeners without a ConcurrentModificationException.
     */
    private List<RegistrationStatusUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    public void addRegistrationListener(RegistrationStatusUpdateListener listener) {
        // Null is rejected and duplicates are skipped, so each listener is notified once per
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

    public int getCurrentRegistrationStatus() {
        return mRegistrationStatus;
    }

    public void notifyRegistrationStatusChanged(int newStatus) {
        // The status is stored before firing, and listeners are called on every call, even when
        // newStatus equals the current value.
        mRegistrationStatus = newStatus;
        fireListeners();
    }

    private void fireListeners() {
        for (RegistrationStatusUpdateListener listener : mListeners) {
            // The field is read on each iteration, so if a listener sets a new status during
            // notification, the remaining listeners of the outer loop see the newer value.
            listener.onRegistrationStatusUpdate(mRegistrationStatus);
        }
    }
}
