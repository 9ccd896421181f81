/*
 * Converts DJI's reply to a remote-controller mode query into the app's RCControllerMode, so that
 * only MASTER and SLAVE are reported as successes.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.RCMode
import dji.common.util.CommonCallbacks

class ControllerModeCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>) :
    CommonCallbacks.CompletionCallbackWith<RCMode> {

    override fun onSuccess(rcMode: RCMode?) {
        // Any other mode name ends in onError with COMMON_UNKNOWN, and the elvis branch does the
        // same for a null mode.
        rcMode?.run {
            // The DJI mode is matched to ours by enum name
            when (name) {
                RCControllerMode.MASTER.name -> {
                    callbackInterfaceTwoParams.onSuccess(Wrapper(RCControllerMode.MASTER))
                }
                RCControllerMode.SLAVE.name -> {
                    callbackInterfaceTwoParams.onSuccess(Wrapper(RCControllerMode.SLAVE))
                }
                else -> {
                    callbackInterfaceTwoParams.onError(SDKError(DJIError.COMMON_UNKNOWN))
                }
            }
        } ?: callbackInterfaceTwoParams.onError(SDKError(DJIError.COMMON_UNKNOWN))
    }

    override fun onFailure(djiError: DJIError?) {
        // Unlike a null mode, a null failure triggers no callback at all.
        djiError?.let { callbackInterfaceTwoParams.onError(SDKError(djiError)) }
    }
}
