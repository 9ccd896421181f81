/*
 * Base for aircraft data sources. It keeps a listener list, pushes each AircraftData to the
 * listeners in registration order, and leaves subclasses to report the latest data on demand.
 */
package com.fenvara.GroundStation.transmission.aircraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Source of {@link AircraftState} and {@link com.fenvara.GroundStation.transmission.telemetry.TelemetryData}
 */
public abstract class BaseAircraftDataFeeder {

    /**
     * A copy-on-write list, so listeners can be added or removed from other threads while an
     * update is being delivered.
     */
    private List<OnAircraftDataUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    public void addAircraftDataListener(OnAircraftDataUpdateListener listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeAircraftDataListener(OnAircraftDataUpdateListener listener) {
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    protected void fireAircraftDataListeners(AircraftData aircraftData) {
        for(int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onAircraftDataUpdate(aircraftData);
        }
    }

    public abstract AircraftData getCurrentAircraftData();
}
