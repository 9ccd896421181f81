/*
 * Keeps the parent listener's shared quickSwitchValue in step with the bandwidth spinner, mapping
 * 8 MHz to 0x00 and 4 MHz to 0x01.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import android.widget.AdapterView

class QuickSwitchBandwidthItemSelectedListener(val listener: QuickSwitchItemSelectedListener): AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val currentValue = listener.fragment.mQuickSwitchBandwidthValueSpinner?.selectedItem?.toString()
        // Compares the selected item's text rather than its position, and any other item keeps the
        // previous value.
        if (currentValue == listener.fragment.QUICK_SWITCH_BANDWIDTH_8_MHZ) {
            listener.quickSwitchValue.element = 0x00
        } else if (currentValue == listener.fragment.QUICK_SWITCH_BANDWIDTH_4_MHZ) {
            listener.quickSwitchValue.element = 0x01
        }
    }
}
