package com.fenvara.GroundStation.settings

import android.view.View

class MicrohardDiscoverMeClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        val receiver = fragment.mSetMicrohardDiscoverMeEt?.text.toString()
        // Empty input sends 0x01; non-numeric text or values outside -128..127 send nothing
        // and the click is ignored.
        val receiverValue = if (receiver.isNotEmpty()) {
            receiver.toByteOrNull() ?: return
        } else {
            0x01.toByte()
        }
        fragment.mSdk?.apply {
            setMicrohardDiscoverMe(receiverValue, MicrohardDiscoverMeCallback(this@MicrohardDiscoverMeClickListener))
        }
    }
}
