/*
 * Asks the SDK to reboot the air side when clicked, then shows the returned string or the error in
 * the fragment's reboot result view.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

class RebootSystemAirClickListener(
    private val fragment: MarisDebugPanelFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With a null SDK, no reboot request is sent.
        fragment.mSdk?.rebootSystemAir(object : MarisTwoParamsCallback<TypeWrapper<String>, String> {
            override fun onSuccess(value: TypeWrapper<String>) {
                fragment.activity?.runOnUiThread {
                    // The returned value is already a String, so it is set on the view directly,
                    // without toString.
                    fragment.mRebootSystemResultTv?.text = value.returnType
                }
            }

            override fun onError(error: String) {
                fragment.activity?.runOnUiThread {
                    // This writes to the same view as success, so the view shows whichever outcome
                    // arrived.
                    fragment.mRebootSystemResultTv?.text = error
                }
            }
        })
    }
}
