/*
 * Exposes the current aircraft state from the aircraft data feed switcher, both as a push to one
 * listener and as an on-demand read. The constructor registers with the feed, so destroy has to be
 * called to detach it.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.BaseAircraftDataFeeder;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;

public class CurrentAircraftStateReadingUseCase implements OnAircraftDataUpdateListener {
    private BaseAircraftDataFeeder mAircraftDataFeeder;
    private OnAircraftStateUpdateListener mListener;

    public CurrentAircraftStateReadingUseCase() {
        mAircraftDataFeeder = GroundStationManager.getAircraftDataFeedSwitcherInstance();
        mAircraftDataFeeder.addAircraftDataListener(this);
    }

    @Override
    public void onAircraftDataUpdate(AircraftData aircraftData) {
        // The listener is called even when the data is null, in which case it receives a null
        // state.
        AircraftState aircraftState = null;
        if (aircraftData != null) {
            aircraftState = aircraftData.aircraftState;
        }
        OnAircraftStateUpdateListener listener = mListener;
        if (listener != null) {
            listener.onAircraftStateUpdate(aircraftState);
        }
    }

    public void setAircraftStateListener(OnAircraftStateUpdateListener listener) {
        mListener = listener;
    }

    public AircraftState getCurrentAircraftState() {
        // Reads the feed's latest data directly instead of a cached copy, and returns null when no
        // data is available yet.
        AircraftData data = mAircraftDataFeeder.getCurrentAircraftData();
        if (data != null) {
            return data.aircraftState;
        } else {
            return null;
        }
    }

    public void destroy() {
        mAircraftDataFeeder.removeAircraftDataListener(this);
    }
}
