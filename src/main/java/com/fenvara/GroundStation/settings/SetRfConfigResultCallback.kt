/*
 * Reports the outcome of setting the RF config as a short toast. It reaches the activity through
 * the click listener's fragment; the SDK's own message and error text are not shown.
 */
package com.fenvara.GroundStation.settings

import android.widget.Toast
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper

internal class SetRfConfigResultCallback(
    private val listener: SetRfConfigClickListener
) : MarisTwoParamsCallback<TypeWrapper<String>, String> {

    override fun onSuccess(value: TypeWrapper<String>) {
        listener.fragment.activity?.runOnUiThread {
            // The toast uses the activity as its context. The UI-thread block runs only when the
            // activity is non-null.
            Toast.makeText(listener.fragment.activity, "Set RF config correctly", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onError(error: String) {
        listener.fragment.activity?.runOnUiThread {
            // The error string is ignored, so every failure shows the same fixed message.
            Toast.makeText(listener.fragment.activity, "Set RF config error", Toast.LENGTH_SHORT).show()
        }
    }
}
