/*
 * Fetches the current scan channel mode for the debug panel. A click sends one request through the
 * fragment's SDK, and the callback writes either the mode's string form or the error text into the
 * fragment's result view.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.MicrohardScanChannelMode
import com.fenvara.TypeWrapper

class GetMicrohardScanChannelModeClickListener(
    private val fragment: MarisDebugPanelFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // If the fragment's SDK is null, no request is sent and the result view keeps its old
        // text.
        fragment.mSdk?.getMicrohardScanChannelMode(object : MarisTwoParamsCallback<TypeWrapper<MicrohardScanChannelMode>, String> {
            override fun onSuccess(value: TypeWrapper<MicrohardScanChannelMode>) {
                // Views may only be changed on the UI thread, so the update is posted there. If
                // the fragment has no activity by then, the result is dropped.
                fragment.activity?.runOnUiThread {
                    fragment.mGetMicrohardScanChannelModeResultTv?.text = value.returnType.toString()
                }
            }

            override fun onError(error: String) {
                fragment.activity?.runOnUiThread {
                    fragment.mGetMicrohardScanChannelModeResultTv?.text = error
                }
            }
        })
    }
}
