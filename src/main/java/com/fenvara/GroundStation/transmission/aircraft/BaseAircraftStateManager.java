/*
 * Holds one shared AircraftState and broadcasts it to state listeners after every change.
 * updateAircraftState swaps in a whole new object, while the other update methods edit fields of
 * the current object in place under the instance lock. Listeners are notified outside the lock, so
 * they receive the same live object and see later edits to it.
 */
package com.fenvara.GroundStation.transmission.aircraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Source of continuous updates for {@link AircraftState}
 */
public class BaseAircraftStateManager {

    /**
     * Shared with every listener and with getAircraftState callers. It is null until a state is
     * set, and the in-place update methods throw NullPointerException while it is null.
     */
    protected AircraftState mAircraftState;

    private List<OnAircraftStateUpdateListener> mListeners = new CopyOnWriteArrayList<>();

    public void addAircraftStateListener(OnAircraftStateUpdateListener listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeAircraftStateListener(OnAircraftStateUpdateListener listener) {
        if(mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    protected void fireAircraftStateListeners(AircraftState aircraftState) {
        for(int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).onAircraftStateUpdate(aircraftState);
        }
    }

    public void updateAircraftState(AircraftState aircraftState) {
        synchronized (this) {
            mAircraftState = aircraftState;
        }

        // Notification runs after the lock is released, so a slow listener does not hold up other
        // updaters.
        fireAircraftStateListeners(mAircraftState);
    }

    /**
     * Copies only the acknowledgement flags listed here and localHeadingOffset from the given
     * state. Every other field, including outdatedAvionicsAcknowledged and the robot and handshake
     * data, keeps its current value.
     */
    public void updateUserRelatedAircraftState(AircraftState state) {
        synchronized (this) {
            mAircraftState.cameraProblemAcknowledged = state.cameraProblemAcknowledged;
            mAircraftState.logSDCardAcknowledged = state.logSDCardAcknowledged;
            mAircraftState.manualRadioChannelWarningAcknowledged = state.manualRadioChannelWarningAcknowledged;
            mAircraftState.serviceDueWarningAcknowledged = state.serviceDueWarningAcknowledged;
            mAircraftState.slowLogSDCardWriteSpeedAcknowledged = state.slowLogSDCardWriteSpeedAcknowledged;
            mAircraftState.thermalCameraProblemAcknowledged = state.thermalCameraProblemAcknowledged;
            mAircraftState.unreliableBatteryLevelAcknowledged = state.unreliableBatteryLevelAcknowledged;

            mAircraftState.payloadTempAcknowledged = state.payloadTempAcknowledged;
            mAircraftState.camStoppedRecordingAcknowledged = state.camStoppedRecordingAcknowledged;
            mAircraftState.lightingTempAcknowledged = state.lightingTempAcknowledged;
            mAircraftState.motorHoursAcknowledged = state.motorHoursAcknowledged;
            mAircraftState.batteryCyclesAcknowledged = state.batteryCyclesAcknowledged;
            mAircraftState.opticalFlowSensorBrokenAcknowledged = state.opticalFlowSensorBrokenAcknowledged;
            mAircraftState.radDataBadAcknowledge = state.radDataBadAcknowledge;

            mAircraftState.localHeadingOffset = state.localHeadingOffset;
            mAircraftState.cameraSDCardMissingAcknowledged = state.cameraSDCardMissingAcknowledged;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    public void updateMagnetometerStatus(boolean enabled) {
        synchronized (this) {
            mAircraftState.magnetometerStatus = enabled;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    public void updateControlsMode(int mode) {
        synchronized (this) {
            mAircraftState.controlsMode = mode;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    /**
     * The mode is stored in speedChoice and the profile in speedProfile; speedControlModeKnown is
     * left unchanged.
     */
    public void updateSpeedControlMode(int mode, int profile) {
        synchronized (this) {
            mAircraftState.speedChoice = mode;
            mAircraftState.speedProfile = profile;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    /**
     * Marks the restriction data stale without touching restrictedFlightTimeLeft or
     * flightTimeRestricted, so the previous values stay readable until the next update.
     */
    public void invalidateRestrictedStatus() {
        synchronized (this) {
            mAircraftState.restrictedStatusOutdated = true;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    public void updateRestrictedStatus(boolean isRestricted, int timeLeft) {
        synchronized (this) {
            mAircraftState.restrictedStatusOutdated = false;
            mAircraftState.restrictedStatusError = false;

            mAircraftState.restrictedFlightTimeLeft = timeLeft;
            mAircraftState.flightTimeRestricted = isRestricted;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    /**
     * Clears the stale flag and sets the error flag, but keeps the last known time left and
     * restriction status.
     */
    public void updateRestrictedStatusWithError() {
        synchronized (this) {
            mAircraftState.restrictedStatusOutdated = false;
            mAircraftState.restrictedStatusError = true;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    /**
     * Returns the live shared object without locking; edits made through it do not notify
     * listeners.
     */
    public AircraftState getAircraftState() {
        return mAircraftState;
    }
}
