/*
 * Each click registers a new RcLoopCallback with the SDK, and does nothing while mSdk is null.
 */
package com.fenvara.GroundStation.settings

import android.view.View

class RcLoopClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.mSdk?.apply {
            registerRCCallback(RcLoopCallback(this@RcLoopClickListener))
        }
    }
}
