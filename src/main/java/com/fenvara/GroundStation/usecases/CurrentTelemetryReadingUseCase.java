/*
 * Turns aircraft data updates from the shared feed switcher into telemetry updates for one
 * optional listener, and reads the latest telemetry on demand. The constructor subscribes to the
 * feeder and destroy unsubscribes, so each instance must be destroyed to stop callbacks.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.BaseAircraftDataFeeder;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryListener;

public class CurrentTelemetryReadingUseCase implements OnAircraftDataUpdateListener {

    private TelemetryListener mListener;
    private BaseAircraftDataFeeder mAircraftDataFeeder;

    public CurrentTelemetryReadingUseCase() {

        mAircraftDataFeeder = GroundStationManager.getAircraftDataFeedSwitcherInstance();
        mAircraftDataFeeder.addAircraftDataListener(this);
    }

    @Override
    public void onAircraftDataUpdate(AircraftData aircraftData) {
        // A null aircraft update is still forwarded, as a null telemetry value, so the listener
        // learns that no data is present.
        TelemetryData currentTelemetryData = (aircraftData != null) ? aircraftData.telemetryData : null;

        if (mListener != null) {
            mListener.onTelemetryUpdate(currentTelemetryData);
        }
    }

    public void setTelemetryListener(TelemetryListener mListener) {
        this.mListener = mListener;
    }

    public TelemetryData getCurrentTelemetry() {
        AircraftData currentAircraftData = mAircraftDataFeeder.getCurrentAircraftData();
        // Null when the feeder has no current aircraft data yet.
        return ( currentAircraftData != null) ? currentAircraftData.telemetryData : null;
    }

    public void destroy() {
        mAircraftDataFeeder.removeAircraftDataListener(this);
    }

}
