/*
 * Declares a type that holds MarisHwStateCallback listeners through HwStateCallback and is also
 * such a listener, receiving updates as strings.
 */
package com.fenvara.GroundStation.utils.listeners.maris

import com.fenvara.GroundStation.sdk.HwStateCallback

class MarisCompositeRCHardwareStateCallback : HwStateCallback<MarisHwStateCallback>, MarisHwStateCallback {

    override fun onUpdate(value: String) {
        TODO("not implemented")
    }

    override fun registerCallback(callback: MarisHwStateCallback) {
        TODO("not implemented")
    }

    override fun unregisterCallback(callback: MarisHwStateCallback) {
        TODO("not implemented")
    }
}
