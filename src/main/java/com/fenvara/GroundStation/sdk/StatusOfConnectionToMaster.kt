/*
 * Enumerates the possible results of a connection attempt: one accepted outcome and five others.
 */
package com.fenvara.GroundStation.sdk

enum class StatusOfConnectionToMaster {
    ACCEPTED,
    PASSWORD_ERROR,
    REJECTED,
    MAXIMUM_CAPACITY,
    TIMEOUT,
    UNKNOWN
}
