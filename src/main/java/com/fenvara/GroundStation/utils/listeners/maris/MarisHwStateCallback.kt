/*
 * Defines a single-method listener that receives each update as a String.
 */
package com.fenvara.GroundStation.utils.listeners.maris

interface MarisHwStateCallback {
    fun onUpdate(value: String)
}
