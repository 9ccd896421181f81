package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.Information
import dji.common.util.CommonCallbacks

/**
 * Hands the slave list to the caller as SDKRCMasterInformation entries.
 */
class GetRCSlaveListCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>): CommonCallbacks.CompletionCallbackWith<Array<Information>> {
    override fun onSuccess(p0: Array<Information>?) {
        var sdkrcInfoList: Array<SDKRCMasterInformation> = Array(p0?.size ?: 0) { SDKRCMasterInformation(0, null, null, null, null) }
        // A null list reaches onSuccess as an empty array rather than as an error.
        p0?.let {
            for (i in it.indices) {
                sdkrcInfoList[i].id = it[i].id
                sdkrcInfoList[i].name = it[i].name
            }
        }
        callbackInterfaceTwoParams.onSuccess(sdkrcInfoList)
    }

    override fun onFailure(p0: DJIError?) {
        p0?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }
}
