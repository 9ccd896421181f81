/*
 * Starts a channel scan through mSdk and, when it finishes, lists the results in the scan ListView
 * or shows the error in a toast. Both callbacks do their UI work on the UI thread, where they
 * enable the scan button and reset its label to "Start scan".
 */
package com.fenvara.GroundStation.settings

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import com.fenvara.GroundStation.views.Helper
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.ScanResult
import com.fenvara.TypeWrapper

internal class StartScanClickListener(private val fragment: MarisDebugPanelFragment) :
        View.OnClickListener {
    override fun onClick(view: View) {
        Toast.makeText(fragment.activity, "Wait around 20 seconds if everything is connected", Toast.LENGTH_LONG).show()
        fragment.mSdk?.getChannelsScanResults(object : MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String> {
            override fun onSuccess(returnType: TypeWrapper<List<ScanResult>>) {
                val returnTypeList = returnType.returnType;

                fragment.activity?.runOnUiThread(Runnable {
                    // A null list shows "Channels size is null" and leaves the previous adapter in
                    // place, while an error clears it.
                    Toast.makeText(fragment.activity,"Channels size is "+returnTypeList?.size,Toast.LENGTH_SHORT).show()
                    fragment.mStartScanBtn?.isEnabled = true
                    fragment.mStartScanBtn?.text="Start scan";
                    if (returnTypeList != null) {
                        // ArrayAdapter shows each ScanResult as its toString() in a one-line list
                        // item.
                        val listAdapter = ArrayAdapter(fragment.activity,
                                android.R.layout.simple_list_item_1, returnTypeList)
                        fragment.mStartScanResultLv?.adapter = listAdapter
                        Helper.getListViewSize(fragment.mStartScanResultLv)
                    }

                })
            }

            override fun onError(errorMessage: String) {

                fragment.activity?.runOnUiThread(Runnable {
                    Toast.makeText(fragment.activity, "Scan failed: " + errorMessage, Toast.LENGTH_LONG).show()
                    // Clearing the adapter removes rows left from an earlier successful scan, so a
                    // failure never shows stale channels.
                    fragment.mStartScanResultLv?.adapter = null
                    fragment.mStartScanBtn?.isEnabled = true
                    fragment.mStartScanBtn?.text="Start scan";
                })
            }
        })
    }
}
