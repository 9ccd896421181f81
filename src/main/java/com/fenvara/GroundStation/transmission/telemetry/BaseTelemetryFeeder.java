package com.fenvara.GroundStation.transmission.telemetry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds telemetry listeners and calls them in registration order on the caller's thread.
 */
public abstract class BaseTelemetryFeeder {

    private List<TelemetryListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Add listener for telemetry updates.
     * Each time new telemetry data is available, all the listeners are notified with new data.
     * When connection is lost, all the listeners are notified with null data.
     *
     * @param listener listener, for null values nothing will be added
     */
    public void addTelemetryListener(TelemetryListener listener) {
        if (listener != null) {
            // Duplicates are not filtered; a listener added twice gets every update twice.
            mListeners.add(listener);
        }
    }

    /**
     * Removes the specified listener from the telemetry feeder
     *
     * @param listener listener
     */
    public void removeTelemetryListener(TelemetryListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Fires the telemetry update event with the specified telemetry data
     *
     * @param telemetry the new telemetry data
     */
    protected void fireTelemetryListenersTelemetryUpdate(TelemetryData telemetry) {
        // A null update is passed through unchanged and means connection loss.
        for (TelemetryListener listener : mListeners) {
            listener.onTelemetryUpdate(telemetry);
        }
    }
}
