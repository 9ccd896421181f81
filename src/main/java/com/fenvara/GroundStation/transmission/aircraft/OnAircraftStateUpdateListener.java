package com.fenvara.GroundStation.transmission.aircraft;

/**
 * A single-method callback, so it can be supplied as a lambda.
 */
public interface OnAircraftStateUpdateListener{

    /**
     * Called whenever a new update of Aircraft state has been received.
     */
    public void onAircraftStateUpdate(AircraftState aircraftState);
}
