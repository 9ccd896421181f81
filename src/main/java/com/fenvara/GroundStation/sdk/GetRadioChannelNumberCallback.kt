/*
 * Passes a radio channel number from an SDK completion callback on to a two-method callback. The
 * call is skipped entirely when the number or the error is null.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetRadioChannelNumberCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Int, SDKError>):
    CommonCallbacks.CompletionCallbackWith<Int> {
    override fun onSuccess(channelNumber: Int?) {
        channelNumber?.let { callbackInterfaceTwoParams.onSuccess(it) }
    }

    override fun onFailure(error: DJIError?) {
        error?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }
}
