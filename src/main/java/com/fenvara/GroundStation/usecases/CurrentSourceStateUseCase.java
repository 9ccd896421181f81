/*
 * Relays connection state changes and resets from the shared switching connection state manager to
 * one optional listener, and answers current state queries. The constructor registers this object
 * with the manager, so destroy must be called to unregister it; until then the manager keeps a
 * reference to it.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SwitchingConnectionStateManager;

public class CurrentSourceStateUseCase implements ConnectionStateChangeListener{

    private SwitchingConnectionStateManager mStateManager;
    /**
     * The single downstream listener; setting another replaces it, and setting null stops
     * forwarding without unregistering from the manager.
     */
    private ConnectionStateChangeListener mStateListener;

    public CurrentSourceStateUseCase() {
        mStateManager = GroundStationManager.getSwitchingConnectionStateManagerInstance();
        mStateManager.addOnConnectionStateChangeListener(this);
    }

    public int getConnectionState() {
        return mStateManager.getCurrentConnectionState();
    }

    public void setStateChangeListener(ConnectionStateChangeListener mStateListener) {
        this.mStateListener = mStateListener;
    }

    @Override
    public void onConnectionStateChange(int state) {
        if (mStateListener != null) {
            mStateListener.onConnectionStateChange(state);
        }
    }

    @Override
    public void onConnectionReset() {
        if (mStateListener != null) {
            mStateListener.onConnectionReset();
        }
    }

    public void destroy() {
        mStateManager.removeConnectionStateChangeListener(this);
    }
}
