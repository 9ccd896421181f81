/*
 * Handles a debug-panel click by clearing the result view, asking the fragment's mSdk for data,
 * and writing either the received bytes or the error message back to that view on the UI thread.
 */
package com.fenvara.GroundStation.settings

import android.view.View
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper
import timber.log.Timber

internal class GetDataFlyaClickListener(private val fragment: MarisDebugPanelFragment) :
        View.OnClickListener {
    override fun onClick(view: View) {

        fragment.mGetDataFlyaResultTv?.text = ""
        fragment.mSdk?.getDataFlya(object : MarisTwoParamsCallback<TypeWrapper<ByteArray>, String> {
            override fun onSuccess(returnType: TypeWrapper<ByteArray>) {

                val sb = StringBuffer()
                val returnType = returnType.returnType
                if (returnType != null) {
                    // Each signed byte is wrapped in spaces, so bytes -1 and 5 show as " -1  5 ";
                    // a null array leaves the view empty.
                    for (byte in returnType) {
                        sb.append(" " + byte + " ");
                    }
                }
                Timber.tag(MarisDebugPanelFragment.TAG).i("get data flya")
                fragment.activity?.runOnUiThread(Runnable {
                    fragment.mGetDataFlyaResultTv?.text = sb.toString()
                })
            }

            override fun onError(errorMessage: String) {
                fragment.activity?.runOnUiThread(Runnable {
                    fragment.mGetDataFlyaResultTv?.text = errorMessage
                })
            }
        })
    }
}
