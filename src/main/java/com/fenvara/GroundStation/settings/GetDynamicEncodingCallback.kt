/*
 * Shows the outcome of a dynamic-encoding query in one result view on the UI thread: the returned
 * value on success, the error text on failure.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.DynamicEncoding
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class GetDynamicEncodingCallback(
    private val listener: GetDynamicEncodingClickListener
) : MarisTwoParamsCallback<TypeWrapper<DynamicEncoding>, String> {
    override fun onSuccess(typeWrapper: TypeWrapper<DynamicEncoding>) {
        listener.fragment.activity?.runOnUiThread {
            // The mode numbers in this legend are the same ones SetDynamicEncodingClickListener
            // maps from its spinner labels.
            listener.fragment.mGetDynamicEncodingResultTv?.text =
                "${typeWrapper.returnType}, where mode can be 0 (AUTO), 1 (Manual) or 2 (OFF) and quality can be from 0 to 5"
        }
    }

    override fun onError(s: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetDynamicEncodingResultTv?.text = s
        }
    }
}
