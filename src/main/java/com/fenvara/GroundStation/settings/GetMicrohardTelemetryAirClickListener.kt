/*
 * Clears the air-side telemetry result view, requests that telemetry from mSdk, and shows either
 * the result's toString() or the error text, posting the update to the UI thread.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.MicrohardTelemetry
import com.fenvara.TypeWrapper

internal class GetMicrohardTelemetryAirClickListener(private val fragment: MarisDebugPanelFragment) :
        View.OnClickListener {
    override fun onClick(view: View) {

        fragment.mGetMicrohardTelemetryAirResultTv?.text = ""
        fragment.mSdk?.getMicrohardTelemetryAir(object : MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> {
            override fun onSuccess(returnType: TypeWrapper<MicrohardTelemetry>) {

                // If the fragment has no activity when the callback arrives, the update is dropped
                // and the view stays empty.
                fragment.activity?.runOnUiThread({
                    fragment.mGetMicrohardTelemetryAirResultTv?.text = returnType.returnType.toString()
                })
            }

            override fun onError(errorMessage: String) {
                fragment.activity?.runOnUiThread({
                    fragment.mGetMicrohardTelemetryAirResultTv?.text = errorMessage
                })
            }

        })
    }
}
