/*
 * Converts DJI's array of remote-controller Information records into an array of
 * SDKRCMasterInformation. The id, name, password, signal quality and gimbal-control permission are
 * copied field by field, and the finished array is handed to the app's callback.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.Information
import dji.common.util.CommonCallbacks

class GetAvailableMastersCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>) :
    CommonCallbacks.CompletionCallbackWith<Array<Information>> {

    override fun onSuccess(informations: Array<Information>?) {

        // counter is the index of the next slot to fill and advances in step with forEach, so
        // entry i of the output matches entry i of the input.
        var counter = 0
        // The output is pre-sized to the input length and filled with placeholder entries. A null
        // or empty input therefore yields an empty array, which is still reported as success.
        @Suppress("PrivatePropertyName")
        val SDKRCMasterInformations: Array<SDKRCMasterInformation> =
            Array(informations?.size ?: 0) { SDKRCMasterInformation(0, null, null, null, null) }

        informations?.run {
            forEach { djiSdkInformation ->
                SDKRCMasterInformations[counter].id = djiSdkInformation.id
                SDKRCMasterInformations[counter].name = djiSdkInformation.name
                SDKRCMasterInformations[counter].password = djiSdkInformation.password
                SDKRCMasterInformations[counter].signalQuality = djiSdkInformation.signalQuality
                SDKRCMasterInformations[counter].hasGimbalControlPermission =
                    djiSdkInformation.hasGimbalControlPermission()
                counter++
            }
        }
        callbackInterfaceTwoParams.onSuccess(SDKRCMasterInformations)
    }

    override fun onFailure(djiError: DJIError?) {
        // A null failure is ignored without calling onError.
        djiError?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }

}
