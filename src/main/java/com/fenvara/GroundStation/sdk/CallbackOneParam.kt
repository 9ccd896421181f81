/*
 * One-method listener whose runCommand accepts one contravariant generic argument.
 */
package com.fenvara.GroundStation.sdk

interface CallbackOneParam<in T> {
    fun runCommand(runCount: T)
}
