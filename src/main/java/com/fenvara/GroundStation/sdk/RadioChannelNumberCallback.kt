/*
 * Reports the result of a radio channel change. The callback always runs, with SDKError wrapping
 * the error, which may be null.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class RadioChannelNumberCallback(
        private val number: Int,
        private val callbackInterface: CallbackOneParam<SDKError>
) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        callbackInterface.runCommand(SDKError(error))
    }
}
