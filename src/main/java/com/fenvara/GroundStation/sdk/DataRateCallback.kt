/*
 * Forwards the result of a data-rate change to the CallbackOneParam, always invoking it with the
 * possibly null DJIError wrapped in SDKError.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class DataRateCallback(
        private val sdkDataRate: SDKDataRate,
        private val callbackInterface: CallbackOneParam<SDKError>
) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        callbackInterface.runCommand(SDKError(error))
    }
}
