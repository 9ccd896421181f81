package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

/**
 * Passes a non-null firmware version string through unchanged.
 */
class GetRemoteControllerFirmwareVersionCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>):
    CommonCallbacks.CompletionCallbackWith<String> {
    /**
     * A null version or a null error produces no call.
     */
    override fun onSuccess(p0: String?) {
        p0?.let { callbackInterfaceTwoParams.onSuccess(it) }
    }

    override fun onFailure(p0: DJIError?) {
        p0?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }
}
