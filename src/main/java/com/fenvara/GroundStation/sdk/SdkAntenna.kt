/*
 * Per-antenna signal readings for aircraft or controller; only the two antenna values are
 * required, and the rest default to null.
 */
package com.fenvara.GroundStation.sdk

data class SdkAntenna(
    var antenna1: Int,
    var antenna2: Int,
    var snr: Int? = null,
    var txPower: Int? = null,
    var txRate: Int? = null,
    var rxRate: Int? = null,
    var opMode: Int? = null,
    var bandwidth: Int? = null,
    var frequency: Int? = null
)
