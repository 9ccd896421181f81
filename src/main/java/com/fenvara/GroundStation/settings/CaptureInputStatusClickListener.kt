/*
 * On click, parses the fragment's channel field into a byte and requests the capture input status
 * for that channel, with a callback that writes the reply back to the fragment.
 */
package com.fenvara.GroundStation.settings

import android.view.View

class CaptureInputStatusClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        val channel = fragment.mGetCaptureInputStatusEt?.text.toString()
        // Empty input sends 0x04; non-numeric text or values outside -128..127 send nothing.
        val channelValue = if (channel.isNotEmpty()) {
            // For example, "7" sends 7.
            channel.toByteOrNull() ?: return
        } else {
            0x04.toByte()
        }
        fragment.mSdk?.apply {
            getCaptureInputStatus(channelValue, CaptureInputStatusCallback(this@CaptureInputStatusClickListener))
        }
    }
}
