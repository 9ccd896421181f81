/*
 * Passes a name string from an SDK completion callback on to a two-method callback. A null name or
 * a null error is dropped, and neither method runs.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetNameCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>):
    CommonCallbacks.CompletionCallbackWith<String> {
    override fun onSuccess(name: String?) {
        name?.let { callbackInterfaceTwoParams.onSuccess(it) }
    }

    override fun onFailure(error: DJIError?) {
        error?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }
}
