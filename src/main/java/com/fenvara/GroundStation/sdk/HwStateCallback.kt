package com.fenvara.GroundStation.sdk

/**
 * Both methods take a nullable callback, so implementations must accept null.
 */
interface HwStateCallback<T> {
    fun registerCallback(callback: T?)
    fun unregisterCallback(callback: T?)
}
