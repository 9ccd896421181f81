/*
 * Maps a data rate from the SDK onto the app's SDKDataRate enum and passes it, wrapped, to a
 * two-method callback, or passes a wrapped error on failure.
 */
package com.fenvara.GroundStation.sdk

import dji.common.airlink.LightbridgeDataRate
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetDataRateCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKDataRate>, SDKError>): CommonCallbacks.CompletionCallbackWith<LightbridgeDataRate> {
    override fun onSuccess(dataRate: LightbridgeDataRate?) {
        // A null rate returns early, so neither onSuccess nor onError runs. Otherwise each SDK
        // constant maps to the SDKDataRate constant of the same name.
        when(dataRate ?: return){
            LightbridgeDataRate.BANDWIDTH_4_MBPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKDataRate.BANDWIDTH_4_MBPS))
            LightbridgeDataRate.BANDWIDTH_6_MBPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKDataRate.BANDWIDTH_6_MBPS))
            LightbridgeDataRate.BANDWIDTH_8_MBPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKDataRate.BANDWIDTH_8_MBPS))
            LightbridgeDataRate.BANDWIDTH_10_MBPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKDataRate.BANDWIDTH_10_MBPS))
            LightbridgeDataRate.UNKNOWN -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKDataRate.UNKNOWN))
        }
    }

    override fun onFailure(error: DJIError?) {
        // The error is wrapped and passed on even when it is null.
        callbackInterfaceTwoParams.onError(SDKError(error))
    }

}
