/*
 * Passes the remote controller's firmware version string from the SDK on to a two-method callback.
 * A null version or a null error produces no call.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetRemoteControllerFirmwareVersionCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>):
    CommonCallbacks.CompletionCallbackWith<String> {
    override fun onSuccess(version: String?) {
        version?.let { callbackInterfaceTwoParams.onSuccess(it) }
    }

    override fun onFailure(error: DJIError?) {
        error?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }
}
