/*
 * Wraps the result of setting the channel selection mode in an SDKError and passes it on every
 * time, even when the error is null.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class SetChannelSelectionModeCallback(private val sdkChannelSelectionMode: SDKChannelSelectionMode, private val callbackInterface: CallbackOneParam<SDKError>) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        callbackInterface.runCommand(SDKError(error))
    }
}
