/*
 * Forwards onboard SDK device bytes to the optional lambda; nothing is called when the data or the
 * lambda is null.
 */
package com.fenvara.GroundStation.sdk

import dji.sdk.flightcontroller.FlightController

class OnboardSdkDeviceDataCallback(
        private val onsuccess: ((ByteArray) -> Unit)?
) : FlightController.OnboardSDKDeviceDataCallback {
    override fun onReceive(data: ByteArray?) {
        if (data != null) {
            onsuccess?.invoke(data)
        }
    }
}
