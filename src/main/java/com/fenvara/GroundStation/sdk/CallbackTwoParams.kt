/*
 * Listener with separate success and error callbacks, each taking its own contravariant type.
 */
package com.fenvara.GroundStation.sdk

interface CallbackTwoParams<in T, in E> {
    fun onSuccess(param: T)
    fun onError(param: E)
}
