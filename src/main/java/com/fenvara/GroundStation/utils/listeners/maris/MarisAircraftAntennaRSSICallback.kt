/*
 * A singleton that both collects listeners and serves as the MarisTwoParamsCallback receiving
 * TypeWrapper<RFInfo> values. Each value given to onSuccess is passed on to every registered
 * listener in the order they were added. onError drops the error string, so listeners only ever
 * see values. Registering the same callback twice, as judged by equals, keeps a single entry.
 */
package com.fenvara.GroundStation.utils.listeners.maris

import com.fenvara.GroundStation.sdk.HwStateCallback
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RFInfo
import com.fenvara.TypeWrapper
import java.util.concurrent.CopyOnWriteArrayList

object MarisAircraftAntennaRSSICallback : HwStateCallback<MarisTwoParamsCallback<TypeWrapper<RFInfo>, String>>, MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> {

    /**
     * A copy-on-write list lets listeners register or unregister while onSuccess is looping; the
     * loop runs over the list as it was when it started.
     */
    private val registeredListeners = CopyOnWriteArrayList<MarisTwoParamsCallback<TypeWrapper<RFInfo>, String>>()

    override fun registerCallback(callback: MarisTwoParamsCallback<TypeWrapper<RFInfo>, String>) {
        if (!registeredListeners.contains(callback)) {
            registeredListeners.add(callback)
        }
    }

    override fun unregisterCallback(callback: MarisTwoParamsCallback<TypeWrapper<RFInfo>, String>) {
        if (registeredListeners.contains(callback)) {
            registeredListeners.remove(callback)
        }
    }

    override fun onSuccess(value: TypeWrapper<RFInfo>) {
        registeredListeners.forEach { it.onSuccess(value) }
    }

    override fun onError(error: String) {}

}
