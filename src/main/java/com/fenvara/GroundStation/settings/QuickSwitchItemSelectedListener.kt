/*
 * Reacts to a choice in the debug panel's quick-switch opcode spinner by reading its selected
 * text. It writes a numeric opcode into a shared byte holder and shows the matching input control.
 * Choosing bandwidth also fills the value spinner with two options and attaches a bandwidth
 * listener that is given this object.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import kotlin.jvm.internal.Ref

/**
 * The two byte holders are shared with the code that builds this listener, so the values written
 * here can be read there after a selection.
 */
class QuickSwitchItemSelectedListener(val fragment: MarisDebugPanelFragment, private val quickSwitchOpCode: Ref.ByteRef, val quickSwitchValue: Ref.ByteRef): AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The spinner's own selected item is read instead of position, so the branches below
        // depend only on the display strings matching the fragment's constants.
        var item = fragment.mQuickSwitchOpCodeSpinner?.selectedItem?.toString()

        // If the text matches neither constant, the opcode and the control visibility stay as they
        // were.
        if (item == fragment.QUICK_SWITCH_BANDWIDTH) {
            quickSwitchOpCode.element = 0
            fragment.mQuickSwitchFrequencyEt?.visibility = View.GONE
            fragment.mQuickSwitchBandwidthValueSpinner?.visibility = View.VISIBLE
            // A new adapter and listener are built on each bandwidth selection, so the value
            // spinner goes back to its first option every time.
            val adapterBandwidth = ArrayAdapter(
                fragment.activity,
                android.R.layout.simple_spinner_item,
                arrayOf(
                    fragment.QUICK_SWITCH_BANDWIDTH_8_MHZ,
                    fragment.QUICK_SWITCH_BANDWIDTH_4_MHZ
                )
            )
            fragment.mQuickSwitchBandwidthValueSpinner?.adapter = adapterBandwidth
            fragment.mQuickSwitchBandwidthValueSpinner?.onItemSelectedListener = QuickSwitchBandwidthItemSelectedListener(this)
        } else if (item == fragment.QUICK_SWITCH_FREQUENCY) {
            quickSwitchOpCode.element = 1
            fragment.mQuickSwitchFrequencyEt?.visibility = View.VISIBLE
            fragment.mQuickSwitchBandwidthValueSpinner?.visibility = View.GONE
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
