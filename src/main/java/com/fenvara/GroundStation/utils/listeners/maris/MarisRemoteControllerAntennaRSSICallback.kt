/*
 * Works like the other RSSI callback singleton, for a separate stream of TypeWrapper<RFInfo>
 * values. Listeners are kept once each and receive every onSuccess value in the order they
 * registered. onError ignores its argument, so errors never reach the listeners.
 */
package com.fenvara.GroundStation.utils.listeners.maris

import com.fenvara.GroundStation.sdk.HwStateCallback
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RFInfo
import com.fenvara.TypeWrapper
import java.util.concurrent.CopyOnWriteArrayList

object MarisRemoteControllerAntennaRSSICallback : HwStateCallback<MarisTwoParamsCallback<TypeWrapper<RFInfo>, String>>, MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> {

    /**
     * Copy-on-write storage means a listener that unregisters during onSuccess does not break the
     * loop, which keeps iterating over the earlier list.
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
