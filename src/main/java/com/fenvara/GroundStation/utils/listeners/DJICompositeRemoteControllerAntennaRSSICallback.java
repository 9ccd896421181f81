package com.fenvara.GroundStation.utils.listeners;

import com.fenvara.GroundStation.sdk.HwStateCallback;

import dji.common.airlink.LightbridgeAntennaRSSI;
import dji.sdk.airlink.LightbridgeLink;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Implements <code>HwStateCallback<LightbridgeLink.AntennaRSSICallback></code> to create a composite class.
 *
 */

public class DJICompositeRemoteControllerAntennaRSSICallback implements HwStateCallback<LightbridgeLink.AntennaRSSICallback>, LightbridgeLink.AntennaRSSICallback {

    /**
     * Dispatch iterates a snapshot, so listeners may register or unregister while an update is
     * being delivered.
     */
    private CopyOnWriteArrayList<LightbridgeLink.AntennaRSSICallback> registeredListeners = new CopyOnWriteArrayList<>();

    /**
     * Register the callback passed as parameter in the composite.
     */
    @Override
    public void registerCallback(LightbridgeLink.AntennaRSSICallback callback) {
        // Duplicates are ignored, so a listener is called once per update.
        if (!registeredListeners.contains(callback)) {
            registeredListeners.add(callback);
        }
    }

    /**
     * Remove the callback passed as parameter from the composite.
     */
    @Override
    public void unregisterCallback(LightbridgeLink.AntennaRSSICallback callback) {
        // Removing an unknown callback does nothing.
        registeredListeners.remove(callback);
    }

    /**
     * Implements <code>LightbridgeLink.AntennaRSSICallback</code>
     * When this new value is notified, it is sent to every callback in the composite.
     */
    @Override
    public void onUpdate(LightbridgeAntennaRSSI lightbridgeAntennaRSSI) {
        for (LightbridgeLink.AntennaRSSICallback listener : registeredListeners) {
            // Nothing is cached, so a new listener waits for the next update.
            listener.onUpdate(lightbridgeAntennaRSSI);
        }
    }
}
