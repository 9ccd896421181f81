/*
 * Relays remote controller charge updates to registered listeners and keeps the most recent one. A
 * listener that registers after updates have started gets that last value at once instead of
 * waiting for the next update.
 */
package com.fenvara.GroundStation.utils.listeners;

import android.support.annotation.NonNull;

import dji.common.remotecontroller.ChargeRemaining;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeRCBatteryStateCallback implements ChargeRemaining.Callback{

    private CopyOnWriteArrayList<ChargeRemaining.Callback> registeredListeners = new CopyOnWriteArrayList<ChargeRemaining.Callback>();
    private ChargeRemaining mPreviousBatteryInfo;

    public void registerCallback(ChargeRemaining.Callback callback)
    {
        if(callback == null)
            return;

        if(!registeredListeners.contains(callback))
            registeredListeners.add(callback);

        // Before the first onUpdate the cached value is null and nothing is replayed. Registering
        // a listener that is already present adds no entry but still replays the cached value to
        // it.
        if(mPreviousBatteryInfo != null)
            callback.onUpdate(mPreviousBatteryInfo);
    }

    public void unregisterCallback(ChargeRemaining.Callback callback)
    {
        registeredListeners.remove(callback);
    }

    @Override
    public void onUpdate(@NonNull ChargeRemaining chargeRemaining) {
        // The value is cached before the loop, so any registration from here on replays this
        // update.
        mPreviousBatteryInfo = chargeRemaining;

        for(ChargeRemaining.Callback callback : registeredListeners)
        {
            if(callback != null)
                callback.onUpdate(chargeRemaining);
        }
    }

}
