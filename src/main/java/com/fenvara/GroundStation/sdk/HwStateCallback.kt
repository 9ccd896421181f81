package com.fenvara.GroundStation.sdk

/**
 * Registers and unregisters listeners of type T.
 */
interface HwStateCallback<T> {
    fun registerCallback(callback: T)
    fun unregisterCallback(callback: T)
}
