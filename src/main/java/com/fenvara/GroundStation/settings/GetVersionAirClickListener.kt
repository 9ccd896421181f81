/*
 * Each click requests the air-side version from the SDK, reported through GetVersionAirCallback;
 * skipped while the SDK is null.
 */
package com.fenvara.GroundStation.settings

import android.view.View

internal class GetVersionAirClickListener(val fragment: MarisDebugPanelFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.mSdk?.getVersionAir(GetVersionAirCallback(this))
    }

}
