/*
 * Tracks the progress of a handshake: connected, still connecting, or disconnected.
 */
package com.fenvara.GroundStation.sdk

enum class HandshakeState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
