/*
 * A fun interface, so a Kotlin lambda can be passed wherever a Command is expected.
 */
package com.fenvara.GroundStation.warnings

fun interface Command {
    fun runCommand()
}
