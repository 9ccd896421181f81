/*
 * On click, reads a byte from the fragment's encoding-quality field and asks the SDK for the video
 * encoding quality, with a callback that shows the reply.
 */
package com.fenvara.GroundStation.settings

import android.view.View

class VideoEncodingQualityClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        val receiver = fragment.mGetVideoEncodingQualityEt?.text.toString()
        // Empty input sends 0; non-numeric text or values outside -128..127 send nothing.
        val receiverValue = if (receiver.isNotEmpty()) {
            // For example, "12" sends 12.
            receiver.toByteOrNull() ?: return
        } else {
            0.toByte()
        }
        fragment.mSdk?.apply {
            getVideoEncodingQuality(receiverValue, VideoEncodingQualityCallback(this@VideoEncodingQualityClickListener))
        }
    }
}
