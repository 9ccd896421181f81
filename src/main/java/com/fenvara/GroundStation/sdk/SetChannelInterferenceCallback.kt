/*
 * Converts the SDK's channel interference readings into a list of SDKChannelInterference, keeping
 * each reading's channel and power, and hands the list to a one-parameter callback.
 */
package com.fenvara.GroundStation.sdk

import dji.common.airlink.ChannelInterference
import dji.sdk.airlink.LightbridgeLink

import java.util.ArrayList

class SetChannelInterferenceCallback(private val callbackInterface: CallbackOneParam<ArrayList<SDKChannelInterference>>) : LightbridgeLink.ChannelInterferenceCallback {
    override fun onResult(interferences: Array<out ChannelInterference>?) {
        val list = ArrayList<SDKChannelInterference>()
        // A null array returns before any call, while an empty array delivers an empty list.
        val count = interferences?.size ?: return
        for (i in 0 until count){
            list.add(i, SDKChannelInterference(interferences[i].channel, interferences[i].power))
        }
        callbackInterface.runCommand(list)
    }

}
