/*
 * Mutable snapshot of hardware input: C1 button presence and click, a retract/deploy state, and
 * three stick positions.
 */
package com.fenvara.GroundStation.sdk

data class HwState(
        var c1ButtonIsClicked: Boolean,
        var c1ButtonIsPresent: Boolean,
        var state: State,
        var leftStickVerticalPosition: Int,
        var rightStickVerticalPosition: Int,
        var rightStickHorizontalPosition: Int
) {
    enum class State {
        RETRACT,
        DEPLOY
    }
}
