/*
 * Reports the outcome of a quick-switch command sent by QuickSwitchClickListener: the returned
 * string or the error text goes into the quick-switch result view on the UI thread.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class QuickSwitchCallback(
    private val listener: QuickSwitchClickListener
) : MarisTwoParamsCallback<TypeWrapper<String>, String> {
    override fun onSuccess(typeWrapper: TypeWrapper<String>) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mQuickSwitchResultTv?.text = typeWrapper.returnType
        }
    }

    override fun onError(s: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mQuickSwitchResultTv?.text = s
        }
    }

}
