/*
 * Maps the SDK's remote-controller pairing state onto the app's SDKPairingState and passes it,
 * wrapped, to a two-method callback, or passes a wrapped error on failure.
 */
package com.fenvara.GroundStation.sdk

import dji.common.error.DJIError
import dji.common.remotecontroller.PairingState
import dji.common.util.CommonCallbacks

class GetPairingStateCallback(private val callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKPairingState>, SDKError>): CommonCallbacks.CompletionCallbackWith<PairingState> {
    override fun onSuccess(pairingState: PairingState?) {
        // A null state returns at once without any call. Otherwise each SDK constant maps one to
        // one onto the SDKPairingState constant of the same name.
        when(pairingState ?: return){
            PairingState.PAIRING -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.PAIRING))
            PairingState.PAIRED -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.PAIRED))
            PairingState.UNPAIRED -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.UNPAIRED))
            PairingState.UNKNOWN -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.UNKNOWN))
        }
    }

    override fun onFailure(error: DJIError?) {
        error?.let { callbackInterfaceTwoParams.onError(SDKError(it)) }
    }

}
