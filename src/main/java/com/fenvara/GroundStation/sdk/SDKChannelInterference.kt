/*
 * Mutable holder pairing an integer channel with an integer power value.
 */
package com.fenvara.GroundStation.sdk

data class SDKChannelInterference(
    var channel:Int,
    var power:Int
)
