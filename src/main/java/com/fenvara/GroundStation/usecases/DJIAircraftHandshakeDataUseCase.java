package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.transmission.connection.DJIConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.Handshaker;

/**
 * A UseCase that simplifies the usage of {@link DJIConnectionStateManager} by providing just the
 * results of the {@link com.fenvara.GroundStation.transmission.connection.Handshaker},
 * instead of needing to access the complete {@link DJIConnectionStateManager} from the UI.
 *
 */

public class DJIAircraftHandshakeDataUseCase {

    private DJIConnectionStateManager mStateManager;

    /**
     * No listener is registered here, so the values are read from the manager on each call. That
     * is why destroy has nothing to release.
     */
    public DJIAircraftHandshakeDataUseCase() {
        mStateManager = GroundStationApplication.getDJIConnectionStateManagerInstance();
    }

    public int getConnectionState() {
        return mStateManager.getCurrentConnectionState();
    }

    /**
     * Returns whatever handshake result the manager holds at the moment of the call.
     */
    public Handshaker.HandshakeData getHandshakeData() {
        return mStateManager.getHandshakeData();
    }

    public void destroy() {
    }
}
