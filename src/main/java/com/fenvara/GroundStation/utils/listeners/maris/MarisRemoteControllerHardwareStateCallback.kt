/*
 * A singleton hub for TypeWrapper<RcLoop> values: onSuccess forwards each value to every
 * registered listener in the order they were added. Duplicate registrations, as judged by equals,
 * are ignored. onError does nothing, so listeners only receive values.
 */
package com.fenvara.GroundStation.utils.listeners.maris

import com.fenvara.GroundStation.sdk.HwStateCallback
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RcLoop
import com.fenvara.TypeWrapper
import java.util.concurrent.CopyOnWriteArrayList

object MarisRemoteControllerHardwareStateCallback : HwStateCallback<MarisTwoParamsCallback<TypeWrapper<RcLoop>, String>>, MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> {

    /**
     * Iteration runs over a snapshot, so onSuccess can run while listeners are being added or
     * removed on another thread without a ConcurrentModificationException.
     */
    private val registeredListeners = CopyOnWriteArrayList<MarisTwoParamsCallback<TypeWrapper<RcLoop>, String>>()

    override fun registerCallback(callback: MarisTwoParamsCallback<TypeWrapper<RcLoop>, String>) {
        if (!registeredListeners.contains(callback)) {
            registeredListeners.add(callback)
        }
    }

    override fun unregisterCallback(callback: MarisTwoParamsCallback<TypeWrapper<RcLoop>, String>) {
        if (registeredListeners.contains(callback)) {
            registeredListeners.remove(callback)
        }
    }

    override fun onSuccess(value: TypeWrapper<RcLoop>) {
        registeredListeners.forEach { it.onSuccess(value) }
    }

    override fun onError(error: String) {}

}
