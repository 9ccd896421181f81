/*
 * Adapts the SDK's master-searching callback to two Kotlin lambdas. Errors are wrapped in
 * SDKError, and each master-list update is copied into an array of SDKRCMasterInformation.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.Information
import dji.sdk.remotecontroller.RemoteController

class MasterSearchingCallback(private val onResult: (SDKError) -> Unit,
                              private val onMasterListUpdate: (Array<SDKRCMasterInformation>) -> Unit)
    : RemoteController.MasterSearchingCallback {
    override fun onResult(error: DJIError?) {
        // A null error means success, so the onResult lambda runs only on failure.
        if (error != null) {
            onResult.invoke(SDKError(error))
        }
    }

    override fun onMasterListUpdate(infos: Array<out Information>) {
        // The array keeps the size and order of infos, so an empty update yields an empty array.
        val array = Array(infos.size) { i ->
            SDKRCMasterInformation(infos[i].id,
                    infos[i].name,
                    infos[i].password,
                    infos[i].signalQuality,
                    infos[i].hasGimbalControlPermission())
        }

        onMasterListUpdate.invoke(array)
    }
}
