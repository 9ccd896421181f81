/*
 * Builds a quick-switch command on each click and sends it to the SDK, with QuickSwitchCallback
 * showing the result. The opcode and fallback value are read from shared Ref holders at click
 * time, and the built params are stored back into the params holder before sending. When the
 * frequency field is shown, its text decides whether anything is sent.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.QuickSwitchMicrohardParams
import kotlin.jvm.internal.Ref

/**
 * The Ref holders let the creator change opcode and value after construction; each click reads
 * their current contents.
 */
internal class QuickSwitchClickListener(
    val fragment: MarisDebugPanelFragment,
    private val quickSwitchMicrohardParams: Ref.ObjectRef<QuickSwitchMicrohardParams?>,
    private val quickswitchOpCode: Ref.ByteRef,
    private val quickSwitchValue: Ref.ByteRef
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // -1 marks a frequency outside the accepted range
        var shouldSendQuickSwitchCommand = 1
        // A visible frequency field replaces quickSwitchValue: "2450" sends params(opcode, 2450),
        // "2500" or "abc" gives -1, and an empty field gives 0.
        if (fragment.mQuickSwitchFrequencyEt?.visibility == View.VISIBLE) {
            if (fragment.mQuickSwitchFrequencyEt?.text?.toString().isNullOrEmpty()) {
                shouldSendQuickSwitchCommand = 0
            } else if (fragment.mQuickSwitchFrequencyEt?.text.toString()
                    .toIntOrNull() in 2407..2477
            ) {
                quickSwitchMicrohardParams.element = QuickSwitchMicrohardParams(
                    quickswitchOpCode.element,
                    fragment.mQuickSwitchFrequencyEt?.text.toString().toInt()
                )
            } else {
                shouldSendQuickSwitchCommand = -1
            }
        } else {
            // With the field hidden, the stored byte value is widened to Int as the command value.
            quickSwitchMicrohardParams.element =
                QuickSwitchMicrohardParams(quickswitchOpCode.element, quickSwitchValue.element.toInt())
        }
        // Only 1 sends the current params; 0 skips the call and -1 reports an invalid value.
        if (shouldSendQuickSwitchCommand == 1)
            fragment.mSdk?.quickSwitchMicrohardParams(
                quickSwitchMicrohardParams.element,
                QuickSwitchCallback(this)
            )
        else if (shouldSendQuickSwitchCommand == -1)
            // Set directly rather than through runOnUiThread, because onClick already runs on the
            // UI thread.
            fragment.mQuickSwitchResultTv?.text = "Please enter a valid frequency value"

    }
}
