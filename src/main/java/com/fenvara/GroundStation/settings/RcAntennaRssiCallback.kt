/*
 * Shows each remote-controller antenna reading, registered through RcAntennaRssiClickListener, as
 * text in the fragment's ground RF result view.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.GroundStation.sdk.CallbackOneParam
import com.fenvara.GroundStation.sdk.SdkAntenna

internal class RcAntennaRssiCallback(
    private val listener: RcAntennaRssiClickListener
) : CallbackOneParam<SdkAntenna> {
    override fun runCommand(param: SdkAntenna) {
        // Does nothing when the fragment has no activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetRfInfoGroundResultTv?.text = param.toString()
        }
    }
}
