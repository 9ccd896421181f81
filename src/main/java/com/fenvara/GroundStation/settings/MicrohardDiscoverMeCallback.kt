/*
 * Shows the reply to a discover-me setting request in the fragment's result view on the UI thread:
 * the returned string on success, or the error text on failure.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

class MicrohardDiscoverMeCallback(private val listener: MicrohardDiscoverMeClickListener): MarisTwoParamsCallback<TypeWrapper<String>, String> {
    override fun onSuccess(value: TypeWrapper<String>) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mSetMicrohardDiscoverMeResultTv?.text = value.returnType.toString()
        }
    }

    override fun onError(error: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mSetMicrohardDiscoverMeResultTv?.text = error
        }
    }
}
