/*
 * Reads a streaming id from the input field, asks mSdk for that stream's info, and shows the
 * info's toString() or the error message in the result view on the UI thread. Unlike the other
 * listeners here, it does not clear the result view first, so the previous text stays until a
 * callback arrives.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.StreamingInfo
import com.fenvara.TypeWrapper

internal class GetStreamingInfoClickListener(private val fragment: MarisDebugPanelFragment) :
        View.OnClickListener {
    override fun onClick(view: View) {

        val streamingIdStr = fragment.mGetStreamingInfoEt?.text.toString()
        // Empty input falls back to id 0. Text outside -128..127 or non-numeric, including "null"
        // from a missing view, sends no request.
        val streamingId: Byte = if (!streamingIdStr.isNullOrEmpty()) streamingIdStr.toByteOrNull() ?: return else 0

        // If mSdk is null the click does nothing, and the view keeps its old text.
        fragment.mSdk?.getStreamingInfo(streamingId, object : MarisTwoParamsCallback<TypeWrapper<StreamingInfo>, String> {
            override fun onSuccess(returnType: TypeWrapper<StreamingInfo>) {
                fragment.activity?.runOnUiThread(Runnable {
                    fragment.mGetStreamingInfoResultTv?.text = returnType.returnType.toString()
                })
            }

            override fun onError(errorMessage: String) {
                fragment.activity?.runOnUiThread(Runnable {
                    fragment.mGetStreamingInfoResultTv?.text = errorMessage
                })
            }
        })

    }
}
