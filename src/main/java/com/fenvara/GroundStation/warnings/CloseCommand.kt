/*
 * Declares one closeCommand callback that takes no arguments and returns nothing.
 */
package com.fenvara.GroundStation.warnings

interface CloseCommand {
    fun closeCommand()
}
