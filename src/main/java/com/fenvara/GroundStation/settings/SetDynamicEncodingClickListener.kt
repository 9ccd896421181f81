/*
 * Turns the two spinner selections into a DynamicEncoding and sends it to the SDK, with
 * SetDynamicEncodingCallback showing the result.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.DynamicEncoding

internal class SetDynamicEncodingClickListener(val fragment: MarisDebugPanelFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        var mode: Byte? = null
        val modeTxt = fragment.mSetDynamicEncodingModeSpinner?.selectedItem?.toString()
        // toByte throws on text that is not a whole number in -128..127, so every quality spinner
        // item must be numeric.
        val quality = fragment.mSetDynamicEncodingQualitySpinner?.selectedItem?.toString()?.toByte()

        // Spinner text is matched against the fragment's mode labels to give 0, 1 or 2; any other
        // text leaves mode null.
        if (modeTxt == fragment.MODE_AUTO) {
            mode = 0
        } else if (modeTxt == fragment.MODE_MANUAL) {
            mode = 1
        } else if (modeTxt == fragment.MODE_OFF) {
            mode = 2
        }
        // Nothing is sent unless both a known mode and a quality were found.
        if (mode != null && quality != null) {
            val encodingTypeWrapper = DynamicEncoding(mode, quality)
            fragment.mSdk?.setDynamicEncoding(encodingTypeWrapper,
                SetDynamicEncodingCallback(mode, this, quality))
        }
    }

}
