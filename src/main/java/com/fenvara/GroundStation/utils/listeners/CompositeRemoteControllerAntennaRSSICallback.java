/*
 * Forwards each remote controller antenna RSSI update to every registered listener. It loops over
 * a copy-on-write snapshot, so a registration made during a dispatch takes effect from the next
 * update.
 */
package com.fenvara.GroundStation.utils.listeners;

import dji.common.airlink.LightbridgeAntennaRSSI;
import dji.sdk.airlink.LightbridgeLink;

import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeRemoteControllerAntennaRSSICallback implements LightbridgeLink.AntennaRSSICallback{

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
    public void onUpdate(LightbridgeAntennaRSSI antennaRSSI)
    {
        for(LightbridgeLink.AntennaRSSICallback callback : registeredListeners)
        {
            callback.onUpdate(antennaRSSI);
        }
    }
}
