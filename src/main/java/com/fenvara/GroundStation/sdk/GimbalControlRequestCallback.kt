/*
 * Handles a remote controller's request for gimbal control by granting it. It then reports the
 * requester's id, name, password, signal quality and permission flag as SDKRCMasterInformation.
 */
package com.fenvara.GroundStation.sdk

import dji.common.remotecontroller.Information
import dji.common.remotecontroller.ResponseForGimbalControl

class GimbalControlRequestCallback(private val callbackInterface: CallbackOneParam<SDKRCMasterInformation>) : Information.ControlRequestCallback {
    override fun onReceive(info: Information) {
        // If getRemoteController() or its returnType is null, the grant is skipped without notice,
        // but the callback below still runs.
        val remoteController = DjiSDKManagerImpl.getRemoteController()
        remoteController?.returnType
                ?.respondToRequestForGimbalControl(ResponseForGimbalControl(info.id, true))

        callbackInterface.runCommand(SDKRCMasterInformation(info.id,
                info.name,
                info.password,
                info.signalQuality,
                info.hasGimbalControlPermission())
        )
    }
}
