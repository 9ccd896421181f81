/*
 * Requests the streaming operation state on each click and writes either the state's string form
 * or the error message into the same result view, so whichever arrives last replaces the view's
 * text.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.StreamingOperationState
import com.fenvara.TypeWrapper

class GetStreamingOperationStateClickListener(
    private val fragment: MarisDebugPanelFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // If the SDK is null, nothing is requested and the view is left as it was.
        fragment.mSdk?.getStreamingOperationState(object : MarisTwoParamsCallback<TypeWrapper<StreamingOperationState>, String> {

            override fun onSuccess(value: TypeWrapper<StreamingOperationState>) {
                // View text can only be set on the UI thread. If the activity is already gone, the
                // update is skipped.
                fragment.activity?.runOnUiThread {
                    fragment.mGetStreamingOperationStateResultTv?.text = value.returnType.toString()
                }
            }

            override fun onError(error: String) {
                fragment.activity?.runOnUiThread {
                    fragment.mGetStreamingOperationStateResultTv?.text = error
                }
            }
        })
    }
}
