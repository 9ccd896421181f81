/*
 * Receives the remote controller's answer to a gimbal control request, logs it, maps it onto
 * SDKGimbalcontrolState and passes it on wrapped. On failure, a wrapped error is logged and passed
 * on.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.RequestGimbalControlResult
import dji.common.util.CommonCallbacks

import timber.log.Timber

class RequestLegacyGimbalControlCallback(private val tag: String, private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKGimbalcontrolState>, SDKError>) : CommonCallbacks.CompletionCallbackWith<RequestGimbalControlResult> {
    override fun onSuccess(result: RequestGimbalControlResult?) {
        // A null result is neither logged nor passed on. Otherwise the result is logged under the
        // given tag before the mapping.
        result?.let {
            Timber.tag(tag).v("DJI check code 3: gimbal connected :" + it.toString())
            when(it){
                // Each result maps to the state of the same name. REJECTED and TIMEOUT also arrive
                // through onSuccess, so callers must inspect the state.
                RequestGimbalControlResult.ACCEPTED -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKGimbalcontrolState.ACCEPTED))
                RequestGimbalControlResult.REJECTED -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKGimbalcontrolState.REJECTED))
                RequestGimbalControlResult.TIMEOUT -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKGimbalcontrolState.TIMEOUT))
                RequestGimbalControlResult.UNKNOWN -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKGimbalcontrolState.UNKNOWN))
            }
        }
    }

    /**
     * Failures are logged and passed to the caller through onError. A null error is neither logged nor passed on.
     */
    override fun onFailure(error: DJIError?) {
        error?.let {
            Timber.tag(tag).v("DJI check code 4: gimbal connection error: " + SDKError(it))
            callbackInterfaceTwoParams.onError(SDKError(it))
        }
    }
}
