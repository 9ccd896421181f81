/*
 * Enumerates five gimbal control states, from ACCEPTED to UNKNOWN.
 */
package com.fenvara.GroundStation.sdk

enum class SDKGimbalcontrolState {
    ACCEPTED,
    REJECTED,
    TIMEOUT,
    GETTED,
    UNKNOWN
}
