/*
 * Sets the scan channel mode from the spinner's current selection. It maps the selected label to a
 * mode byte and sends one request through the SDK, and the callback shows the returned string or
 * the error in the fragment's result view.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MicrohardScanChannelMode
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

class SetMicrohardScanChannelModeClickListener(
    private val fragment: MarisDebugPanelFragment
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // This is null when the spinner or its selection is missing. In that case neither
        // comparison below matches.
        val selectedMode = fragment.mSetMicrohardScanChannelModeSpinner?.selectedItem?.toString()
        // Labels are compared by equality with the fragment's constants. For example, a selection
        // equal to MODE_AUTO gives byte 1, which becomes MicrohardScanChannelMode(1).
        val microhardModeNumber = if (selectedMode == fragment.MODE_OFF) {
            0.toByte()
        } else if (selectedMode == fragment.MODE_AUTO) {
            1.toByte()
        } else {
            // Any other label, including null, yields null, so no request is sent.
            null
        }
        // If no mode matched, the click does nothing and the result view keeps its previous text.
        if (microhardModeNumber != null) {
            val microhardScanChannelMode = MicrohardScanChannelMode(microhardModeNumber)
            fragment.mSdk?.setMicrohardScanChannelMode(microhardScanChannelMode, object : MarisTwoParamsCallback<TypeWrapper<String>, String> {

                override fun onSuccess(value: TypeWrapper<String>) {
                    // View text must be set on the UI thread. A fragment without an activity drops
                    // the result.
                    fragment.activity?.runOnUiThread {
                        fragment.mSetMicrohardScanChannelModeResultTv?.text = value.returnType.toString()
                    }
                }

                override fun onError(error: String) {
                    fragment.activity?.runOnUiThread {
                        fragment.mSetMicrohardScanChannelModeResultTv?.text = error
                    }
                }
            })
        }
    }
}
