/*
 * Merges two independent streams, aircraft state and telemetry, into combined AircraftData
 * snapshots. Whichever stream updates, the latest value from the other is reused and a fresh
 * snapshot goes to the data listeners registered on the base feeder.
 */
package com.fenvara.GroundStation.transmission.aircraft;

import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryListener;

public class AircraftDataFeedBundler extends BaseAircraftDataFeeder implements OnAircraftStateUpdateListener, TelemetryListener {

    /**
     * Latest value from each stream; it stays null until that stream has delivered once, so early
     * snapshots carry a null half.
     */
    private AircraftState mCurrentAircraftState;
    private TelemetryData mCurrentTelemetryData;

    public AircraftDataFeedBundler() {
    }

    @Override
    public void onTelemetryUpdate(TelemetryData telemetryData) {
        mCurrentTelemetryData = telemetryData;
        transmitData();
    }

    @Override
    public void onAircraftStateUpdate(AircraftState aircraftState) {
        mCurrentAircraftState = aircraftState;
        transmitData();
    }

    private void transmitData() {
        AircraftData aircraftData = new AircraftData();
        aircraftData.aircraftState = mCurrentAircraftState;
        aircraftData.telemetryData = mCurrentTelemetryData;

        fireAircraftDataListeners(aircraftData);
    }

    @Override
    public AircraftData getCurrentAircraftData() {
        // A new wrapper on every call, holding the same state and telemetry references as the
        // fields.
        AircraftData aircraftData = new AircraftData();
        aircraftData.aircraftState = mCurrentAircraftState;
        aircraftData.telemetryData = mCurrentTelemetryData;

        return aircraftData;
    }
}
