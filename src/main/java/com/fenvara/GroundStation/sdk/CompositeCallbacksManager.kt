/*
 * Base for managers that hand out callback groups for RC battery, RC hardware, RC and aircraft
 * antenna RSSI, and uplink and downlink signal quality. Subclasses supply each group and a
 * catch-up step, and updateRCrole reports the controller to the connection state singleton.
 */
package com.fenvara.GroundStation.sdk

import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager

abstract class CompositeCallbacksManager {

    abstract fun catchUpWithConnectionState()

    /**
     * Any of these getters may return null, so callers must check before using the group.
     */
    abstract fun getRCBatteryCallbacks(): HwStateCallback<Any>?

    abstract fun getUplinkSignalQualityCallbacks(): HwStateCallback<Any>?

    abstract fun getDownlinkSignalQualityCallbacks(): HwStateCallback<Any>?

    abstract fun getRCHardwareCallbacks(): HwStateCallback<Any>?

    abstract fun getRCAntennaRSSICallbacks(): HwStateCallback<Any>?

    abstract fun getAircraftAntennaRSSICallbacks(): HwStateCallback<Any>?

    open fun updateRCrole() {
        // Re-announce the controller once the connection state has reached level 2 or beyond
        if (SDKConnectionStateManager.getInstance().getConnectionState() >= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
            // Below that threshold this method does nothing, so calling it early has no effect.
            SDKConnectionStateManager.getInstance().controllerConnected()
        }
    }
}
