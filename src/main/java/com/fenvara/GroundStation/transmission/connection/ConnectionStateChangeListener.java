package com.fenvara.GroundStation.transmission.connection;

/**
 * Interface for listeners to the connection state managers.
 * Will allow the objects interessted to be notified of connection state changes
 * (require at least one of the connection states implementers as source)
 *
 */

public interface ConnectionStateChangeListener {
    /**
     * Called when the state changes
     * @param newState the new state (can be one of the allowed states in {@link BaseConnectionStateManager})
     */
    void onConnectionStateChange(int newState);

    /**
     * Called when the connection is exihibiting a "reset", meaning that it will probably be unstable for a quick moment.
     * Can be used to clean buffers.
     */
    void onConnectionReset();
}
