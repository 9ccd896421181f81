package com.fenvara.GroundStation.transmission.aircraft;

import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;

/**
 * Combination of real-time flight data coming from the aircraft itself.
 */
public class AircraftData {

    /**
     * Either field may be null until its source has reported once.
     */
    public AircraftState aircraftState;

    public TelemetryData telemetryData;
}
