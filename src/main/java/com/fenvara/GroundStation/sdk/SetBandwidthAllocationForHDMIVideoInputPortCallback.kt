/*
 * Reports the HDMI input port bandwidth allocation result as a Boolean: true when the SDK returned
 * an error, false when the error is null.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class SetBandwidthAllocationForHDMIVideoInputPortCallback(private val callbackInterface: CallbackOneParam<Boolean>) : CommonCallbacks.CompletionCallback {
    override fun onResult(error: DJIError?) {
        error?.let { callbackInterface.runCommand(true) } ?: callbackInterface.runCommand(false)
    }
}
