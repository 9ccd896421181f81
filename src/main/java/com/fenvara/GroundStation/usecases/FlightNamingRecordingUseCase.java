/*
 * Passes flight naming settings (project name, description, media type and the extracted-save
 * flag) to the shared flight naming recorder, and relays the recorder's change notifications to
 * one optional listener. The constructor subscribes this object to the recorder and destroy
 * unsubscribes it.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;

public class FlightNamingRecordingUseCase implements FlightNamingRecorder.FlightNamingChangeListener {

    private FlightNamingRecorder mFlightNamingRecorder;
    private FlightNamingRecorder.FlightNamingChangeListener mChangeListener;

    public FlightNamingRecordingUseCase() {
        mFlightNamingRecorder = GroundStationManager.getFlightNamingRecorder();
        mFlightNamingRecorder.addFlightNamingChangeListener(this);
    }

    public void saveCurrentFlightNaming(String projectName, String description, int mediaType, boolean saveExtracted) {
        mFlightNamingRecorder.recordFlightNaming(projectName, description, mediaType, saveExtracted);
    }

    public FlightNamingRecorder.FlightNaming getCurrentFlightNaming() {
        return mFlightNamingRecorder.getCurrentFlightNaming();
    }

    /**
     * Replaces any earlier listener, since only one receives changes.
     */
    public void setFlightNamingChangeListener(FlightNamingRecorder.FlightNamingChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    @Override
    public void onFlightNamingChange(String projectName, String flightDescription, int mediaType, boolean saveExtracted) {
        // Arguments pass through unchanged; with no listener set, changes are dropped rather than
        // queued.
        if (mChangeListener != null) mChangeListener.onFlightNamingChange(projectName, flightDescription, mediaType, saveExtracted);
    }

    public void destroy() {
        mFlightNamingRecorder.removeFlightNamingChangeListener(this);
    }
}
