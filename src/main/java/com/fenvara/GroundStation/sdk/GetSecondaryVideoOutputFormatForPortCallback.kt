/*
 * Maps the secondary video output format that the SDK reports for a port onto the app's
 * SDKSecondaryVideoFormat enum and sends it, wrapped, to a two-method callback, while errors go to
 * onError. The mapping is one to one by constant name and covers each listed 1080i, 1080p and 720p
 * frame-rate variant plus UNKNOWN.
 */
package com.fenvara.GroundStation.sdk

import dji.common.LightbridgeSecondaryVideoFormat
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks

class GetSecondaryVideoOutputFormatForPortCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKSecondaryVideoFormat>, SDKError>): CommonCallbacks.CompletionCallbackWith<LightbridgeSecondaryVideoFormat> {
    override fun onSuccess(format: LightbridgeSecondaryVideoFormat?) {
        // A null format returns before the when, so the caller receives neither success nor error.
        // Each listed SDK constant becomes the same-named SDKSecondaryVideoFormat constant; for
        // example, RESOLUTION_720P_50FPS becomes SDKSecondaryVideoFormat.RESOLUTION_720P_50FPS. A
        // format without a branch here sends nothing.
        when(format ?: return){
            // Interlaced 1080 formats appear only at 50 and 60 fps, while the progressive 1080 and
            // 720 formats each cover 24, 25, 30, 50 and 60 fps.
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080I_50FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080I_50FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080I_60FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080I_60FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_24FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080P_24FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_25FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080P_25FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_30FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080P_30FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_50FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080P_50FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_60FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_1080P_60FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_720P_24FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_720P_24FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_720P_25FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_720P_25FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_720P_30FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_720P_30FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_720P_50FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_720P_50FPS))
            LightbridgeSecondaryVideoFormat.RESOLUTION_720P_60FPS -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.RESOLUTION_720P_60FPS))
            LightbridgeSecondaryVideoFormat.UNKNOWN -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKSecondaryVideoFormat.UNKNOWN))
        }
    }

    override fun onFailure(error: DJIError?) {
        // The error is wrapped and passed on even when it is null, unlike the callbacks here that
        // drop a null error.
        callbackInterfaceTwoParams.onError(SDKError(error))
    }

}
