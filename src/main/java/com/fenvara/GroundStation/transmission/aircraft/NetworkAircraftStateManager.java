package com.fenvara.GroundStation.transmission.aircraft;

import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.Handshaker;

/**
 * Aircraft state manager for the general case of a network,
 * utilize the BaseConnectionStateManager to keep aircraft data litener updated about the necessary
 * changes
 */

public class NetworkAircraftStateManager extends BaseAircraftStateManager implements ConnectionStateChangeListener {

    // The connection state manager whose output is used to get values to construct the AircraftState instance
    private BaseConnectionStateManager mStateManager;

    // The AircraftState instance used here.
    private AircraftState mAircraftState;


    /**
     * Allows to set the BaseConnectionStateManager instance which is the source of "truth" (input) for the AircraftState data
     * @param connectionStateManager
     */
    public void setConnectionStateManager(BaseConnectionStateManager connectionStateManager) {
        mStateManager = connectionStateManager;
    }

    @Override
    public AircraftState getAircraftState() {
        return mAircraftState;
    }

    @Override
    public void updateAircraftState(AircraftState aircraftState) {
        // The lock covers only the reference swap. Listeners are fired outside it, so a listener
        // that calls back into this object does not run while holding the lock.
        synchronized (this) {
            mAircraftState = aircraftState;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    /**
     * Update the acknowledged variables and local heading offset of the AircraftState instance used here,
     * then fire the state listeners.
     */
    @Override
    public void updateUserRelatedAircraftState(AircraftState aircraftState){

        // Copies only the acknowledgement flags and localHeadingOffset; every other field keeps
        // the value set from the aircraft. mAircraftState must already exist here, which holds
        // only after a STATE_ROBOT_READY notification.
        synchronized (this) {
            // Update the user related aircraftState attributes only
            mAircraftState.cameraProblemAcknowledged = aircraftState.cameraProblemAcknowledged;
            mAircraftState.logSDCardAcknowledged = aircraftState.logSDCardAcknowledged;
            mAircraftState.manualRadioChannelWarningAcknowledged = aircraftState.manualRadioChannelWarningAcknowledged;
            mAircraftState.serviceDueWarningAcknowledged = aircraftState.serviceDueWarningAcknowledged;
            mAircraftState.slowLogSDCardWriteSpeedAcknowledged = aircraftState.slowLogSDCardWriteSpeedAcknowledged;
            mAircraftState.thermalCameraProblemAcknowledged = aircraftState.thermalCameraProblemAcknowledged;
            mAircraftState.unreliableBatteryLevelAcknowledged = aircraftState.unreliableBatteryLevelAcknowledged;
            mAircraftState.payloadTempAcknowledged = aircraftState.payloadTempAcknowledged;
            mAircraftState.camStoppedRecordingAcknowledged = aircraftState.camStoppedRecordingAcknowledged;
            mAircraftState.lightingTempAcknowledged = aircraftState.lightingTempAcknowledged;
            mAircraftState.motorHoursAcknowledged = aircraftState.motorHoursAcknowledged;
            mAircraftState.opticalFlowSensorBrokenAcknowledged = aircraftState.opticalFlowSensorBrokenAcknowledged;
            mAircraftState.localHeadingOffset = aircraftState.localHeadingOffset;
        }

        fireAircraftStateListeners(mAircraftState);
    }

    @Override
    public void onConnectionStateChange(int connectionState) {

        // Only STATE_ROBOT_READY yields a state object. Any other state clears it, and listeners
        // then receive null.
        if(connectionState == BaseConnectionStateManager.STATE_ROBOT_READY){
            // An existing instance is reused, so fields set earlier, such as acknowledgements,
            // survive a repeated STATE_ROBOT_READY notification.
            if(mAircraftState == null){
                mAircraftState = new AircraftState();
            }

            if(mStateManager != null) {
                Handshaker.HandshakeData data = mStateManager.getHandshakeData();

                // Without handshake data, listeners still get the instance, with the version and
                // identity fields left as they were.
                if (data != null) {
                    mAircraftState.protocolMajorVersion = data.protocolMajorVersion;
                    mAircraftState.protocolMinorVersion = data.protocolMinorVersion;
                    mAircraftState.protocolRevVersion = data.protocolRevVersion;
                    mAircraftState.robotID = data.robotID;
                    mAircraftState.robotFwVersion = data.robotFwVersion;
                    mAircraftState.robotFwUpgradeability = data.fwUpgradeability;
                    mAircraftState.robotTotalFlightTime = data.robotTotalFlightTime;
                    mAircraftState.robotLastServiceTime = data.robotLastServiceTime;
                    mAircraftState.isMainController = data.isMainController;
                    mAircraftState.isRadioChannelModeManualOnMaster = data.isRadioChannelModeManualOnMaster;
                }
            }
            fireAircraftStateListeners(mAircraftState);
        }else{
            // Listeners receive null here and must treat it as "no aircraft state".
            mAircraftState = null;
            fireAircraftStateListeners(mAircraftState);
        }
    }

    /**
     * A reset leaves the aircraft state untouched; only a state other than STATE_ROBOT_READY
     * clears it.
     */
    @Override
    public void onConnectionReset() {
    }

}
