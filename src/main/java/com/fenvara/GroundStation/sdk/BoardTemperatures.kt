/*
 * Groups three mutable integer temperature readings; equality and copying come from data class.
 */
package com.fenvara.GroundStation.sdk

data class BoardTemperatures(
    var microhardTemperature: Int,
    var neptuneBoardTemperature: Int,
    var neptuneCPUTemperature: Int
)
