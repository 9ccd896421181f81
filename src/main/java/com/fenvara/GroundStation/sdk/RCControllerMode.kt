/*
 * Enumerates the controller modes MASTER, SLAVE and UNKNOWN.
 */
package com.fenvara.GroundStation.sdk

enum class RCControllerMode {
    MASTER,
    SLAVE,
    UNKNOWN
}
