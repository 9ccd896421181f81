/*
 * Renders each RC loop reply into two fragment views. The header view gets the six header fields,
 * separated by newlines, and the channels view gets one "index -> value" line per channel. Both
 * texts are built on the calling thread and then posted separately to the UI thread. On error, the
 * header view shows the message and the channels view is cleared.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RcLoop
import com.fenvara.TypeWrapper

class RcLoopCallback(private val listener: RcLoopClickListener): MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> {
    override fun onSuccess(value: TypeWrapper<RcLoop>) {
        val sbHeader = StringBuffer()
        val returnType = value.returnType
        // With no returned value, both views end up empty instead of keeping their old text.
        if (returnType != null) {
            sbHeader.append(returnType.header0)
            sbHeader.append("\n")
            sbHeader.append(returnType.header1)
            sbHeader.append("\n")
            sbHeader.append(returnType.header2)
            sbHeader.append("\n")
            sbHeader.append(returnType.lsb)
            sbHeader.append("\n")
            sbHeader.append(returnType.msb)
            sbHeader.append("\n")
            sbHeader.append(returnType.cmd)
        }

        // View updates are posted to the UI thread, and dropped once the fragment has no activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetRcLoopHeaderTv?.text = sbHeader.toString()
        }

        val sbChannels = StringBuffer()
        val channels = value.returnType?.channels
        if (null != channels) {
            for (i in channels.indices) {
                // For example, channels of 1500 and 1000 give "0 -> 1500\n1 -> 1000\n".
                sbChannels.append(i)
                sbChannels.append(" -> ")
                sbChannels.append(channels[i])
                sbChannels.append("\n")
            }
        }
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetRcLoopChannelsTv?.text = sbChannels.toString()
        }
    }

    override fun onError(error: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetRcLoopHeaderTv?.text = error
            listener.fragment.mGetRcLoopChannelsTv?.text = ""
        }
    }
}
