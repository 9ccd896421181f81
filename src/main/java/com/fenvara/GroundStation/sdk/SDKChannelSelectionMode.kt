package com.fenvara.GroundStation.sdk

/**
 * Defines a generic interface for different
 * channel selection modes.
 *
 * @name SDKChannelSelectionMode
 * @category ChannelSelection
 */
enum class SDKChannelSelectionMode {
    AUTO,
    MANUAL,
    /**
     * UNKNOWN stands apart from the two real modes AUTO and MANUAL.
     */
    UNKNOWN
}
