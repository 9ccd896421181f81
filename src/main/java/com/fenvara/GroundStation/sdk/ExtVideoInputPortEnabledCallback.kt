/*
 * Converts a DJI completion result into a Boolean for the CallbackOneParam: true when the SDK
 * reports an error, false when the error is null.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class ExtVideoInputPortEnabledCallback(
        private val callbackInterface: CallbackOneParam<Boolean>
) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        if (error != null) {
            callbackInterface.runCommand(true)
        } else {
            callbackInterface.runCommand(false)
        }
    }
}
