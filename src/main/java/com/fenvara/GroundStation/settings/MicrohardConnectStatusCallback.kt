/*
 * Formats a Microhard connect-status reply as one line of text for the fragment's result view, or
 * shows the error text, updating the view on the UI thread.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.MicrohardConnectStatus
import com.fenvara.TypeWrapper

class MicrohardConnectStatusCallback(private val listener: MicrohardConnectStatusClickListener): MarisTwoParamsCallback<TypeWrapper<MicrohardConnectStatus>, String> {
    override fun onSuccess(value: TypeWrapper<MicrohardConnectStatus>) {
        listener.fragment.activity?.runOnUiThread {
            val returnType = value?.returnType
            // A reply without a value leaves the result view unchanged.
            if (returnType != null) {
                val sb = StringBuffer()

                sb.append("Connect status: ")
                // Both fields are appended as integers, so a status of 1 and an SNR of 20 give
                // "Connect status: 1, SNR: 20".
                sb.append(returnType.connectStatus.toInt())
                sb.append(", SNR: ")
                sb.append(returnType.snr.toInt())

                listener.fragment.mGetMicrohardConnectStatusResultTv?.text = sb.toString()
            }
        }
    }

    override fun onError(error: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetMicrohardConnectStatusResultTv?.text = error
        }
    }
}
