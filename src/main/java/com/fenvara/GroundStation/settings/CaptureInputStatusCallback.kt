/*
 * Shows the reply to a capture-input-status request in the fragment's result view: the returned
 * value's string form on success, or the error text on failure.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.CaptureInputStatus
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

class CaptureInputStatusCallback(private val listener: CaptureInputStatusClickListener): MarisTwoParamsCallback<TypeWrapper<CaptureInputStatus>, String> {
    override fun onSuccess(value: TypeWrapper<CaptureInputStatus>) {
        // Posted to the UI thread, and skipped if the fragment has no activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetCaptureInputStatusResultTv?.text = value.returnType.toString()
        }
    }

    override fun onError(error: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetCaptureInputStatusResultTv?.text = error
        }
    }
}
