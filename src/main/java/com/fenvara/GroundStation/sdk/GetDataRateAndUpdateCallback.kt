/*
 * Turns the SDK's data-rate result into two plain lambdas: the rate's numeric value goes to the
 * success lambda and the error's description text goes to the error lambda.
 */
package com.fenvara.GroundStation.sdk

import dji.common.airlink.LightbridgeDataRate
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetDataRateAndUpdateCallback(
    private val onSuccessCallback: (Int) -> Unit,
    private val onErrorCallback: (String) -> Unit
) : CommonCallbacks.CompletionCallbackWith<LightbridgeDataRate> {
    override fun onSuccess(lbAirLinkDataRate: LightbridgeDataRate) {
        onSuccessCallback(lbAirLinkDataRate.value())
    }

    override fun onFailure(djiError: DJIError) {
        onErrorCallback(djiError.description)
    }
}
