/*
 * Adapts DJI's result of connecting a remote controller to a master controller to the app's
 * two-parameter callback. Every ConnectToMasterResult, including rejection, timeout and password
 * error, is delivered through onSuccess as the same-named StatusOfConnectionToMaster. Only an
 * SDK-level failure reaches onError. Both paths write a verbose Timber line under the given tag.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.ConnectToMasterResult
import dji.common.util.CommonCallbacks
import timber.log.Timber

/**
 * The tag only labels the Timber log lines and does not change what is reported.
 */
class ConnectToMasterCallback(private val tag: String, private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<StatusOfConnectionToMaster>, SDKError>) :
        CommonCallbacks.CompletionCallbackWith<ConnectToMasterResult> {

    override fun onSuccess(connectToMasterResult: ConnectToMasterResult?) {
        // A null result is neither logged nor reported.
        connectToMasterResult?.let {
            Timber.tag(tag).v("DJI check code 1: remote controller connected: $connectToMasterResult")
            // An outcome such as REJECTED or TIMEOUT still counts as success here, so callers must
            // inspect the wrapped status.
            when (connectToMasterResult) {
                ConnectToMasterResult.ACCEPTED -> callbackInterfaceTwoParams.onSuccess(Wrapper(
                    StatusOfConnectionToMaster.ACCEPTED
                ))
                ConnectToMasterResult.MAXIMUM_CAPACITY -> callbackInterfaceTwoParams.onSuccess(Wrapper(
                    StatusOfConnectionToMaster.MAXIMUM_CAPACITY
                ))
                ConnectToMasterResult.PASSWORD_ERROR -> callbackInterfaceTwoParams.onSuccess(Wrapper(
                    StatusOfConnectionToMaster.PASSWORD_ERROR
                ))
                ConnectToMasterResult.REJECTED -> callbackInterfaceTwoParams.onSuccess(Wrapper(
                    StatusOfConnectionToMaster.REJECTED
                ))
                ConnectToMasterResult.TIMEOUT -> callbackInterfaceTwoParams.onSuccess(Wrapper(
                    StatusOfConnectionToMaster.TIMEOUT
                ))
                ConnectToMasterResult.UNKNOWN -> callbackInterfaceTwoParams.onSuccess(Wrapper(
                    StatusOfConnectionToMaster.UNKNOWN
                ))
            }
        }


    }

    override fun onFailure(djiError: DJIError?) {
        // A null error is dropped silently, with no log line and no onError call.
        djiError?.run {
            Timber.tag(tag).v("DJI check code 2: remote controller error")
            callbackInterfaceTwoParams.onError(SDKError(djiError))
        }
    }
}
