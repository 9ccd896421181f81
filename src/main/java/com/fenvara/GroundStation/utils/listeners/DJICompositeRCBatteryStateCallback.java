package com.fenvara.GroundStation.utils.listeners;

import android.support.annotation.NonNull;

import com.fenvara.GroundStation.sdk.HwStateCallback;

import dji.common.remotecontroller.ChargeRemaining;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * Implements <code>HwStateCallback<ChargeRemaining.Callback></code> to create a composite class.
 *
 */

public class DJICompositeRCBatteryStateCallback implements HwStateCallback<ChargeRemaining.Callback>, ChargeRemaining.Callback {

    /**
     * Holds the latest charge so that late registrants get a value immediately instead of waiting
     * for the next update.
     */
    private ChargeRemaining mPreviousBatteryInfo;
    private CopyOnWriteArrayList<ChargeRemaining.Callback> registeredListeners = new CopyOnWriteArrayList<>();

    /**
     * Register the callback passed as parameter in the composite.
     */
    @Override
    public void registerCallback(ChargeRemaining.Callback callback) {

        // Null callbacks are ignored.
        if (callback == null) {
            return;
        }

        if (!registeredListeners.contains(callback)) {
            registeredListeners.add(callback);
        }

        // Send the last known battery info if any
        ChargeRemaining previousBatteryInfo = mPreviousBatteryInfo;
        // The field is read once into a local, so the null check and the delivered value always
        // match. Registering the same callback again also resends the cached value.
        if (previousBatteryInfo != null) {
            callback.onUpdate(previousBatteryInfo);
        }
    }

    /**
     * Remove the callback passed as parameter from the composite.
     */
    @Override
    public void unregisterCallback(ChargeRemaining.Callback callback) {
        registeredListeners.remove(callback);
    }

    /**
     * Implements <code>ChargeRemaining.Callback</code>
     * When this new value is notified, it is sent to every callback in the composite.
     */
    @Override
    public void onUpdate(@NonNull ChargeRemaining chargeRemaining) {

        // Caching before dispatch means a listener that registers during this loop gets the new
        // value from registerCallback instead of the old one.
        mPreviousBatteryInfo = chargeRemaining;

        for (ChargeRemaining.Callback listener : registeredListeners) {
            // Skips null entries.
            if (listener != null) {
                listener.onUpdate(chargeRemaining);
            }
        }
    }
}
