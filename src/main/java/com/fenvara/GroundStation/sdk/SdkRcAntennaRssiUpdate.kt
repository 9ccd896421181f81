/*
 * Forwards one remote-controller antenna signal-strength update to every callback registered in
 * DjiSDKManagerImpl.SdkRCAntennaRSSICallback. Each receives an SdkAntenna built from the two
 * integers, and the rssi argument is not passed on.
 */
package com.fenvara.GroundStation.sdk

import dji.common.airlink.LightbridgeAntennaRSSI

internal object SdkRcAntennaRssiUpdate : (LightbridgeAntennaRSSI, Int, Int) -> Unit {
    override operator fun invoke(
        rssi: LightbridgeAntennaRSSI,
        signalStrength: Int,
        highestStrength: Int
    ) {
        DjiSDKManagerImpl.SdkRCAntennaRSSICallback.callbacks.forEach { callback ->
            callback.runCommand(
                    SdkAntenna(
                            signalStrength,
                            highestStrength
                    )
            )
        }
    }
}
