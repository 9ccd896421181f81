/*
 * Reports a failure to stop pairing as SDKError. When the error is null, nothing is sent to the
 * callback.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class StopPairingCallback(
        private val callbackInterface: CallbackOneParam<SDKError>
) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        if (error != null) {
            callbackInterface.runCommand(SDKError(error))
        }
    }
}
