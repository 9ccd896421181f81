/*
 * Converts the SDK's list of slave remote-controller records into an SDKRCMasterInformation array
 * that keeps only each record's id and name.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.Information
import dji.common.util.CommonCallbacks

class GetRCSlaveListCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>): CommonCallbacks.CompletionCallbackWith<Array<Information>> {
    override fun onSuccess(slaves: Array<Information>?) {
        // The array is pre-filled with one placeholder per slave, each with id 0 and null fields.
        // A null list therefore gives an empty array, which is still passed to onSuccess.
        var sdkrcInfoList: Array<SDKRCMasterInformation> = Array(slaves?.size ?: 0) { SDKRCMasterInformation(0, null, null, null, null) }
        slaves?.let {
            for (i in it.indices) {
                sdkrcInfoList[i].id = it[i].id
                sdkrcInfoList[i].name = it[i].name
            }
        }
        callbackInterfaceTwoParams.onSuccess(sdkrcInfoList)
    }

    override fun onFailure(error: DJIError?) {
        error?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }
}
