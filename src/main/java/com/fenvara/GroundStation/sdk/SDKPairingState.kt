/*
 * Pairing and binding states reported through getPairingState, from idle through waiting steps to
 * binding outcomes.
 */
package com.fenvara.GroundStation.sdk

enum class SDKPairingState {
    UNPAIRED,
    PAIRING,
    PAIRED,
    UNKNOWN,
    DISCONNECTED,
    CONNECTED,
    WAITING_CONNECTION1,
    WAITING_GROUND_INFO,
    WAITING_AIR_RESPONSE,
    WAITING_CONNECTION2,
    BINDING_FAILED,
    BINDING_STOPPED,
    BINDING_ENDED_SUCCESSFULLY
}
