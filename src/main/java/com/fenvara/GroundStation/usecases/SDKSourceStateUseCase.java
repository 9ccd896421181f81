/*
 * Relays connection state events from the shared connection state manager to one optional
 * listener. The constructor registers this object with the manager, so each instance stays
 * registered until destroy is called. Events that arrive while no listener is set are dropped.
 */
package com.fenvara.GroundStation.usecases;

import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;

public class SDKSourceStateUseCase implements ConnectionStateChangeListener {

    private SDKConnectionStateManager mStateManager = SDKConnectionStateManager.getInstance();
    private ConnectionStateChangeListener mStateListener;

    public SDKSourceStateUseCase() {
        mStateManager.addOnConnectionStateChangeListener(this);
    }

    public int getConnectionState() {
        return mStateManager.getCurrentConnectionState();
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding but leaves this object
     * registered with the manager.
     */
    public void setStateChangeListener(ConnectionStateChangeListener listener) {
        mStateListener = listener;
    }

    @Override
    public void onConnectionStateChange(int state) {
        if(mStateListener != null) {
            mStateListener.onConnectionStateChange(state);
        }
    }

    @Override
    public void onConnectionReset() {
        if(mStateListener != null) {
            mStateListener.onConnectionReset();
        }
    }

    public void destroy() {
        mStateManager.removeConnectionStateChangeListener(this);
    }
}
