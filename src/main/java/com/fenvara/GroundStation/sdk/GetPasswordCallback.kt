/*
 * Passes a password string from an SDK completion callback on to a two-method callback. When the
 * password or the error is null, nothing is passed on.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetPasswordCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>):
    CommonCallbacks.CompletionCallbackWith<String> {
    override fun onSuccess(password: String?) {
        password?.let { callbackInterfaceTwoParams.onSuccess(it) }
    }

    override fun onFailure(error: DJIError?) {
        error?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }

}
