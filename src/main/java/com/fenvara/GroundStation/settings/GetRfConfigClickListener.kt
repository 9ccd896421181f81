/*
 * Reads the RF configuration when clicked and shows either the result's string form or the error
 * text in the fragment's RF config result view.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RFConfigResult
import com.fenvara.TypeWrapper

class GetRfConfigClickListener(
    private val fragment: MarisDebugPanelFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A null SDK means the click does nothing.
        fragment.mSdk?.getRFConfig(object : MarisTwoParamsCallback<TypeWrapper<RFConfigResult>, String> {
            override fun onSuccess(value: TypeWrapper<RFConfigResult>) {
                // The update is posted to the UI thread because views must be changed there. A
                // fragment without an activity loses the result.
                fragment.activity?.runOnUiThread {
                    fragment.mGetRfConfigResultTv?.text = value.returnType.toString()
                }
            }

            override fun onError(error: String) {
                fragment.activity?.runOnUiThread {
                    fragment.mGetRfConfigResultTv?.text = error
                }
            }
        })
    }
}
