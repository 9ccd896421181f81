package com.fenvara.GroundStation.utils.listeners;

import com.fenvara.GroundStation.sdk.HwStateCallback;

import dji.common.airlink.SignalQualityCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Implements <code>HwStateCallback<SignalQualityCallback></code> to create a composite class.
 *
 */

public class DJICompositeSignalQualityCallback implements HwStateCallback<SignalQualityCallback>, SignalQualityCallback {

    /**
     * The same class serves both uplink and downlink; each link has its own instance and its own
     * list.
     */
    private CopyOnWriteArrayList<SignalQualityCallback> registeredListeners = new CopyOnWriteArrayList<>();

    /**
     * Register the callback passed as parameter in the composite.
     */
    @Override
    public void registerCallback(SignalQualityCallback callback) {
        // Duplicates are ignored, so a listener is called once per update.
        if (!registeredListeners.contains(callback)) {
            registeredListeners.add(callback);
        }
    }

    /**
     * Remove the callback passed as parameter from the composite.
     */
    @Override
    public void unregisterCallback(SignalQualityCallback callback) {
        registeredListeners.remove(callback);
    }

    /**
     * Implements <code>SignalQualityCallback</code>
     * When this new value is notified, it is sent to every callback in the composite.
     */
    @Override
    public void onUpdate(int signalQuality) {
        // The value is passed on unchanged and not stored.
        for (SignalQualityCallback listener : registeredListeners) {
            listener.onUpdate(signalQuality);
        }
    }
}
