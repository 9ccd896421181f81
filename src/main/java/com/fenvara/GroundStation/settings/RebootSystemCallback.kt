/*
 * Shows the outcome of a reboot request in the reboot result view: the returned string on success,
 * the error text on failure, each set on the UI thread.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class RebootSystemCallback(
    private val listener: RebootSystemGroundClickListener
) : MarisTwoParamsCallback<TypeWrapper<String>, String> {
    override fun onSuccess(typeWrapper: TypeWrapper<String>) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mRebootSystemResultTv?.text = typeWrapper.returnType
        }
    }

    override fun onError(s: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mRebootSystemResultTv?.text = s
        }
    }
}
