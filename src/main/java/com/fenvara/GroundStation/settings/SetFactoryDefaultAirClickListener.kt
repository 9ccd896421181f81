/*
 * Asks the SDK to restore the air side to factory defaults when clicked. The returned string or
 * the error text then goes into the fragment's factory default result view.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

class SetFactoryDefaultAirClickListener(
    private val fragment: MarisDebugPanelFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null SDK skips the request entirely.
        fragment.mSdk?.setFactoryDefaultAir(object : MarisTwoParamsCallback<TypeWrapper<String>, String> {
            override fun onSuccess(value: TypeWrapper<String>) {
                // The update is posted to the UI thread because views must be changed there. If
                // the activity is null, the result is dropped.
                fragment.activity?.runOnUiThread {
                    fragment.mSetFactoryDefaultResultTv?.text = value.returnType
                }
            }

            override fun onError(error: String) {
                fragment.activity?.runOnUiThread {
                    fragment.mSetFactoryDefaultResultTv?.text = error
                }
            }
        })
    }
}
