/*
 * Shows the air-side version string returned by the SDK, or the error text, in the fragment's air
 * version result view.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class GetVersionAirCallback(
    private val listener: GetVersionAirClickListener
) : MarisTwoParamsCallback<TypeWrapper<String>, String> {
    override fun onSuccess(typeWrapper: TypeWrapper<String>) {
        // Both paths set the text on the UI thread, and not at all once the fragment has no
        // activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetVersionAirResultTv?.text = typeWrapper.returnType
        }
    }

    override fun onError(s: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetVersionAirResultTv?.text = s
        }
    }

}
