/*
 * Reports a failure to stop master searching as SDKError. On success the error is null and the
 * callback is not invoked.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class StopMasterSearchingCallback(
        private val callbackInterface: CallbackOneParam<SDKError>
) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        if (error != null) {
            callbackInterface.runCommand(SDKError(error))
        }
    }
}
