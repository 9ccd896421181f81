/*
 * Each click registers a fresh RcAntennaRssiCallback with the fragment's SDK manager; nothing
 * happens while the manager is null.
 */
package com.fenvara.GroundStation.settings

import android.view.View

internal class RcAntennaRssiClickListener(val fragment: MarisDebugPanelFragment) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        fragment.mSDKManager?.registerRCAntennaRSSI(RcAntennaRssiCallback(this))
    }
}
