/*
 * Read-only pass-through to the shared connection state manager singleton, giving its current
 * connection state and handshake data; destroy has nothing to release because nothing is
 * registered.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;

public class SDKAircraftHandshakeDataUseCase {

    private SDKConnectionStateManager mStateManager = SDKConnectionStateManager.getInstance();

    public int getConnectionState() {
        return mStateManager.getCurrentConnectionState();
    }

    public Handshaker.HandshakeData getHandshakeData() {
        return mStateManager.getHandshakeData();
    }

    public void destroy() {

    }
}
