/*
 * A generic push contract: each new value of type T is handed to the implementer through notify.
 */
package com.fenvara.GroundStation.warnings

interface RexValue<T> {
    fun notify(value: T)
}
