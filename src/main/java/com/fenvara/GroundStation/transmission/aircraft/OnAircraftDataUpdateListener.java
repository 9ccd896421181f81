/*
 * Callback contract for receiving AircraftData updates.
 */
package com.fenvara.GroundStation.transmission.aircraft;

public interface OnAircraftDataUpdateListener{


    public void onAircraftDataUpdate(AircraftData aircraftData);
}
