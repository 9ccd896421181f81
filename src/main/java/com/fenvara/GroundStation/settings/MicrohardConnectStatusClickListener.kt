/*
 * Each click asks the SDK for the Microhard connect status, and does nothing while mSdk is null.
 */
package com.fenvara.GroundStation.settings

import android.view.View

class MicrohardConnectStatusClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mSdk?.getMicrohardConnectStatus(MicrohardConnectStatusCallback(this))
    }
}
