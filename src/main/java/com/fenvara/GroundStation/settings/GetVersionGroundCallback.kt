/*
 * Shows the ground-side version string, or the error text, from the SDK in the fragment's ground
 * version result view.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class GetVersionGroundCallback(
    private val listener: GetVersionGroundClickListener
) : MarisTwoParamsCallback<TypeWrapper<String>, String> {

    override fun onSuccess(typeWrapper: TypeWrapper<String>) {
        // Both paths set the text on the UI thread, and not at all once the fragment has no
        // activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetVersionGroundResultTv?.text = typeWrapper.returnType
        }
    }

    override fun onError(s: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetVersionGroundResultTv?.text = s
        }
    }

}
