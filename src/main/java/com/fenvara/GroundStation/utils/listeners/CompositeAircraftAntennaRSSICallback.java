/*
 * Forwards each aircraft antenna RSSI update to every listener registered with it, in registration
 * order. The list is copy-on-write, so a listener added or removed while onUpdate is looping does
 * not change that pass, which runs over the list as it stood when the loop began.
 */
package com.fenvara.GroundStation.utils.listeners;

import dji.common.airlink.LightbridgeAntennaRSSI;
import dji.sdk.airlink.LightbridgeLink;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeAircraftAntennaRSSICallback implements LightbridgeLink.AntennaRSSICallback {

    private CopyOnWriteArrayList<LightbridgeLink.AntennaRSSICallback> registeredListeners = new CopyOnWriteArrayList<LightbridgeLink.AntennaRSSICallback>();

    public void registerCallback(LightbridgeLink.AntennaRSSICallback callback)
    {
        // Duplicates are skipped, so a listener registered twice is still called once per update.
        if(!registeredListeners.contains(callback))
            registeredListeners.add(callback);
    }

    public void unregisterCallback(LightbridgeLink.AntennaRSSICallback callback)
    {
        registeredListeners.remove(callback);
    }

    @Override
    public void onUpdate(LightbridgeAntennaRSSI rssi)
    {
        for(LightbridgeLink.AntennaRSSICallback callback : registeredListeners)
        {
            callback.onUpdate(rssi);
        }
    }
}
