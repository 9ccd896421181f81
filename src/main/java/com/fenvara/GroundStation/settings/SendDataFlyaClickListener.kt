/*
 * Builds a 30-byte payload and sends it through mSdk with the panel's TAG, then shows the success
 * string or the error message in the send result view on the UI thread.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback

internal class SendDataFlyaClickListener(private val fragment: MarisDebugPanelFragment) :
        View.OnClickListener {
    override fun onClick(view: View) {

        val data = ByteArray(30)
        for (i in 0 until data.size) {
            // The clock is read for each byte and only its low 8 bits are kept, so neighbouring
            // bytes match unless the millisecond ticks during the loop.
            data[i] = System.currentTimeMillis().toByte()
        }

        fragment.mSdk?.sendDataFlya(data,MarisDebugPanelFragment.TAG,object : MarisTwoParamsCallback<String,String> {
            override fun onSuccess(returnType: String) {
                fragment.activity?.runOnUiThread(Runnable {
                    fragment.mSendDataFlyaResultTv?.text = returnType
                })
            }

            override fun onError(errorMessage: String) {
                fragment.activity?.runOnUiThread(Runnable {
                    fragment.mSendDataFlyaResultTv?.text = errorMessage
                })
            }
        } )
    }
}
