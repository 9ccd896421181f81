/*
 * Sends a ground-side reboot through the SDK and hands this listener to RebootSystemCallback.
 * Nothing is sent if the SDK is null.
 */
package com.fenvara.GroundStation.settings

import android.view.View

class RebootSystemGroundClickListener(
    val fragment: MarisDebugPanelFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.mSdk?.rebootSystemGround(RebootSystemCallback(this))
    }

}
