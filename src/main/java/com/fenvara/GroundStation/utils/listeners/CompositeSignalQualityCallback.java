/*
 * Passes each integer signal quality value to every registered listener in registration order and
 * ignores duplicate registrations. Because the loop runs over the snapshot taken at its start, a
 * listener removed during a dispatch can still receive that one update.
 */
package com.fenvara.GroundStation.utils.listeners;

import dji.common.airlink.SignalQualityCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeSignalQualityCallback implements SignalQualityCallback {

    private CopyOnWriteArrayList<SignalQualityCallback> registeredListeners = new CopyOnWriteArrayList<SignalQualityCallback>();

    public void registerCallback(SignalQualityCallback callback)
    {
        if(!registeredListeners.contains(callback))
            registeredListeners.add(callback);
    }

    public void unregisterCallback(SignalQualityCallback callback)
    {
        registeredListeners.remove(callback);
    }

    @Override
    public void onUpdate(int signalQuality)
    {
        for(SignalQualityCallback callback : registeredListeners)
        {
            callback.onUpdate(signalQuality);
        }
    }
}
