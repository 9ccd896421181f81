/*
 * Routes a user-supplied aircraft state to whichever pipeline is currently selected, local or
 * network. The three collaborators are fetched once from GroundStationManager in the constructor,
 * while the source is read again on every update, so a change of source takes effect on the next
 * call.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.LocalAircraftStateManager;
import com.fenvara.GroundStation.transmission.aircraft.NetworkAircraftStateManager;
import com.fenvara.GroundStation.transmission.sources.SourceSelector;

public class AircraftStateUpdateUseCase {
    private LocalAircraftStateManager mLocalAircraftStateManager;
    private NetworkAircraftStateManager mNetworkAircraftStateManager;
    private SourceSelector mSourceSelector;

    public AircraftStateUpdateUseCase() {
        mLocalAircraftStateManager = GroundStationManager.getLocalPipelineAircraftStateManagerInstance();
        mNetworkAircraftStateManager = GroundStationManager.getNetworkPipelineAircraftStateManagerInstance();
        mSourceSelector = GroundStationManager.getSourceSelector();
    }

    public void destroy() {

    }

    public void updateUserRelatedState(AircraftState state) {
        // Any source value other than 0 or 1 matches neither branch, and the state is then dropped
        // without error.
        int source = mSourceSelector.getCurrentSource();
        // 0: local pipeline, 1: network pipeline
        if (source == 0) {
            mLocalAircraftStateManager.updateUserRelatedAircraftState(state);
        } else if (source == 1) {
            mNetworkAircraftStateManager.updateUserRelatedAircraftState(state);
        }
    }

}
