/*
 * Reads the current connection state and the handshake data from the shared switching connection
 * state manager on demand, without registering any listener.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SwitchingConnectionStateManager;

public class CurrentSourceHandshakeDataUseCase {

    private SwitchingConnectionStateManager mStateManager;

    public CurrentSourceHandshakeDataUseCase() {
        mStateManager = GroundStationManager.getSwitchingConnectionStateManagerInstance();
    }

    public int getConnectionState() {
        return mStateManager.getCurrentConnectionState();
    }

    public Handshaker.HandshakeData getHandshakeData() {
        return mStateManager.getHandshakeData();
    }

    /**
     * Empty because the constructor registers nothing with the state manager, so there is nothing
     * to release.
     */
    public void destroy() {}
}
