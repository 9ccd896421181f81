/*
 * Holds three integer temperature readings and an uninterpreted reserved byte array, all mutable.
 */
package com.fenvara

data class MicrohardTelemetry (
    var microhardTemperature: Int,
    var neptuneBoardTemperature: Int,
    var neptuneCPUTemperature: Int,
    var reserved: ByteArray
)
