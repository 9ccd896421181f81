package com.fenvara.GroundStation.sdk

/**
 * Defines a generic interface for different
 * data rates / bandwidths.
 *
 * @name SDKDataRate
 * @category ChannelSelection
 */

enum class SDKDataRate {
    BANDWIDTH_4_MBPS,
    BANDWIDTH_6_MBPS,
    BANDWIDTH_8_MBPS,
    BANDWIDTH_10_MBPS,
    /**
     * UNKNOWN sits outside the four listed bandwidths.
     */
    UNKNOWN
}
