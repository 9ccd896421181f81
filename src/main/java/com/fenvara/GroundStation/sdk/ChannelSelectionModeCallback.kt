/*
 * Adapts the DJI completion callback that reports the air link's channel selection mode to the
 * app's two-parameter callback. Each DJI mode is translated into the same-named
 * SDKChannelSelectionMode, wrapped in a Wrapper, and passed to onSuccess. Each DJI failure is
 * passed to onError as an SDKError.
 */
package com.fenvara.GroundStation.sdk

import dji.common.airlink.ChannelSelectionMode
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class ChannelSelectionModeCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError>) :
    CommonCallbacks.CompletionCallbackWith<ChannelSelectionMode> {

    override fun onSuccess(channelSelectionMode: ChannelSelectionMode?) {
        // A null mode from DJI produces no call at all, so the caller's callback gets neither
        // success nor error for it.
        channelSelectionMode?.let {
            when (it) {
                ChannelSelectionMode.AUTO -> callbackInterfaceTwoParams.onSuccess(
                    Wrapper(
                        SDKChannelSelectionMode.AUTO
                    )
                )
                ChannelSelectionMode.MANUAL -> callbackInterfaceTwoParams.onSuccess(
                    Wrapper(
                        SDKChannelSelectionMode.MANUAL
                    )
                )
                ChannelSelectionMode.UNKNOWN -> callbackInterfaceTwoParams.onSuccess(
                    Wrapper(
                        SDKChannelSelectionMode.UNKNOWN
                    )
                )
            }
        }
    }

    override fun onFailure(djiError: DJIError?) {
        callbackInterfaceTwoParams.onError(SDKError(djiError))
    }
}
