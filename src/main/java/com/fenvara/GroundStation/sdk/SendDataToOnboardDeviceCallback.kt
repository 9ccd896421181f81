/*
 * Passes a wrapped error to a one-parameter callback when sending data to an onboard device fails.
 * On success, nothing is called.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class SendDataToOnboardDeviceCallback(private val byteArray: ByteArray, private val callbackInterface: CallbackOneParam<SDKError>) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        error?.let { callbackInterface.runCommand(SDKError(it)) }
    }
}
