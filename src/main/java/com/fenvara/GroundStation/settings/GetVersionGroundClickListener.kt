/*
 * Each click requests the ground-side version from the SDK, reported through
 * GetVersionGroundCallback; skipped while the SDK is null.
 */
package com.fenvara.GroundStation.settings

import android.view.View

internal class GetVersionGroundClickListener(val fragment: MarisDebugPanelFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        fragment.mSdk?.getVersionGround(GetVersionGroundCallback(this))
    }

}
