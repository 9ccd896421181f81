/*
 * Forwards one aircraft antenna signal-strength update to every callback registered in
 * DjiSDKManagerImpl.SdkAircraftAntennaRSSICallback, as an SdkAntenna built from the two integers.
 * The LightbridgeAntennaRSSI argument itself is not passed on.
 */
package com.fenvara.GroundStation.sdk

import dji.common.airlink.LightbridgeAntennaRSSI

internal object SdkAircraftAntennaRssiUpdate : (LightbridgeAntennaRSSI, Int, Int) -> Unit {
    override operator fun invoke(
        rssi: LightbridgeAntennaRSSI,
        signalStrength: Int,
        highestStrength: Int
    ) {
        DjiSDKManagerImpl.SdkAircraftAntennaRSSICallback.callbacks.forEach { callback ->
            callback.runCommand(
                    SdkAntenna(
                            signalStrength,
                            highestStrength
                    )
            )
        }
    }
}
