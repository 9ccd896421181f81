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

public class DJICompositeAircraftAntennaRSSICallback implements HwStateCallback<LightbridgeLink.AntennaRSSICallback>, LightbridgeLink.AntennaRSSICallback {

    /**
     * Iteration in onUpdate works on a snapshot, so a listener may register or unregister during
     * dispatch without breaking the loop.
     */
    private CopyOnWriteArrayList<LightbridgeLink.AntennaRSSICallback> registeredListeners = new CopyOnWriteArrayList<>();

    /**
     * Register the callback passed as parameter in the composite.
     */
    @Override
    public void registerCallback(LightbridgeLink.AntennaRSSICallback callback) {
        // Duplicates are ignored, so each listener receives one call per update.
        if (!registeredListeners.contains(callback)) {
            registeredListeners.add(callback);
        }
    }

    /**
     * Remove the callback passed as parameter from the composite.
     */
    @Override
    public void unregisterCallback(LightbridgeLink.AntennaRSSICallback callback) {
        // Removing a callback that was never registered does nothing.
        registeredListeners.remove(callback);
    }

    /**
     * Implements <code>LightbridgeLink.AntennaRSSICallback</code>
     * When this new value is notified, it is sent to every callback in the composite.
     */
    @Override
    public void onUpdate(LightbridgeAntennaRSSI rssi) {
        for (LightbridgeLink.AntennaRSSICallback listener : registeredListeners) {
            // No value is kept, so a new listener only sees updates that arrive after it
            // registers.
            listener.onUpdate(rssi);
        }
    }
}
