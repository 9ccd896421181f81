/*
 * Dispatches each remote controller hardware state update to all registered listeners. Null
 * listeners are ignored by both register and unregister, and duplicate registrations are skipped,
 * so each listener gets one call per update. Nothing is cached, so unlike the charge relay a new
 * listener waits for the next update.
 */
package com.fenvara.GroundStation.utils.listeners;

import android.support.annotation.NonNull;

import dji.common.remotecontroller.HardwareState;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeRCHardwareStateCallback implements HardwareState.HardwareStateCallback {

    private CopyOnWriteArrayList<HardwareState.HardwareStateCallback> registeredListeners = new CopyOnWriteArrayList<HardwareState.HardwareStateCallback>();

    public void registerCallback(HardwareState.HardwareStateCallback callback)
    {
        if(callback == null)
            return;

        if(!registeredListeners.contains(callback))
            registeredListeners.add(callback);
    }

    public void unregisterCallback(HardwareState.HardwareStateCallback callback)
    {
        if(callback == null)
            return;

        if(registeredListeners.contains(callback))
            registeredListeners.remove(callback);
    }

    @Override
    public void onUpdate(@NonNull HardwareState hardwareState) {
        // This loop runs over a copy-on-write snapshot, so listeners may register or unregister
        // from inside a callback.
        for(HardwareState.HardwareStateCallback callback : registeredListeners)
            callback.onUpdate(hardwareState);
    }
}
