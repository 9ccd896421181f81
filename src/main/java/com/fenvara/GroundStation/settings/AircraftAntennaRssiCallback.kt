/*
 * Shows each aircraft antenna reading, registered through AircraftAntennaRssiClickListener, as
 * text in the fragment's air RF result view.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.GroundStation.sdk.CallbackOneParam
import com.fenvara.GroundStation.sdk.SdkAntenna

internal class AircraftAntennaRssiCallback(
    private val listener: AircraftAntennaRssiClickListener
) : CallbackOneParam<SdkAntenna> {
    override fun runCommand(param: SdkAntenna) {
        // Does nothing when the fragment has no activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetRfInfoAirResultTv?.text = param.toString()
        }
    }
}
