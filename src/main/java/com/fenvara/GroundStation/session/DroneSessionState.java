package com.fenvara.GroundStation.session;

/**
 * A new instance starts with the handshake not done.
 */
public class DroneSessionState {
    /**
     * Whether the handshake has been done
     */
    public boolean handshakeDone = false;
}
