package com.fenvara.GroundStation.utils.listeners;

import android.support.annotation.NonNull;

import com.fenvara.GroundStation.sdk.HwStateCallback;

import dji.common.remotecontroller.HardwareState;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Implements <code>HwStateCallback<HardwareState.HardwareStateCallback></code> to create a composite class.
 *
 */

public class DJICompositeRCHardwareStateCallback implements HwStateCallback<HardwareState.HardwareStateCallback>, HardwareState.HardwareStateCallback {

    private CopyOnWriteArrayList<HardwareState.HardwareStateCallback> registeredListeners = new CopyOnWriteArrayList<>();

    /**
     * Register the callback passed as parameter in the composite.
     */
    @Override
    public void registerCallback(HardwareState.HardwareStateCallback callback) {
        // Null and duplicate callbacks are ignored, so each listener gets one call per update.
        if (callback != null && !registeredListeners.contains(callback)) {
            registeredListeners.add(callback);
        }
    }

    /**
     * Remove the callback passed as parameter from the composite.
     */
    @Override
    public void unregisterCallback(HardwareState.HardwareStateCallback callback) {
        // A null or unregistered callback leaves the list unchanged.
        if (callback != null && registeredListeners.contains(callback)) {
            registeredListeners.remove(callback);
        }
    }

    /**
     * Implements <code>HardwareState.HardwareStateCallback</code>
     * When this new value is notified, it is sent to every callback in the composite.
     */
    @Override
    public void onUpdate(@NonNull HardwareState hardwareState) {
        for (HardwareState.HardwareStateCallback listener : registeredListeners) {
            // No state is cached, so listeners receive only updates that arrive after they
            // register.
            listener.onUpdate(hardwareState);
        }
    }
}
