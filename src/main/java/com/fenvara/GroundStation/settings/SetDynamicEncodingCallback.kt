/*
 * Reports the result of a set-dynamic-encoding request made by SetDynamicEncodingClickListener,
 * putting the returned string or the error text into the set-encoding result view on the UI
 * thread.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class SetDynamicEncodingCallback(
    private val mode: Byte,
    private val listener: SetDynamicEncodingClickListener,
    private val quality: Byte?
) : MarisTwoParamsCallback<TypeWrapper<String>, String> {
    override fun onSuccess(typeWrapper: TypeWrapper<String>) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mSetDynamicEncodingResultTv?.text = "${typeWrapper.returnType}"
        }
    }

    override fun onError(s: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mSetDynamicEncodingResultTv?.text = s
        }
    }
}
