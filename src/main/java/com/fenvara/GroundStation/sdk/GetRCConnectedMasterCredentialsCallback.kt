/*
 * Turns the remote controller master credentials that the SDK returns into an
 * SDKRCMasterInformation and passes it on, or logs a wrapped error and passes it on.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.Credentials
import dji.common.util.CommonCallbacks

import timber.log.Timber

class GetRCConnectedMasterCredentialsCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<SDKRCMasterInformation, SDKError>, private val tag: String):
    CommonCallbacks.CompletionCallbackWith<Credentials> {

    override fun onSuccess(credentials: Credentials?) {
        // Only the id, name and password are copied, and the last two fields stay null. A null
        // credentials object produces no call.
        credentials?.let { callbackInterfaceTwoParams.onSuccess(SDKRCMasterInformation(it.id, it.name, it.password, null, null)) }
    }

    override fun onFailure(error: DJIError?) {
        error?.let {
            Timber.tag(tag).v("DJI check code 45: did not get credentials, SDK says: %s", it.description)
            callbackInterfaceTwoParams.onError(SDKError(it))
        }
    }
}
