/*
 * Shows each remote status reply, or the error text, in the fragment's result view on the UI
 * thread. It reaches the fragment through the timer task and its click listener, and each poll
 * overwrites the last result.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.RemoteStatus
import com.fenvara.TypeWrapper

class RemoteStatusCallback(private val task: RemoteStatusTimerTask): MarisTwoParamsCallback<TypeWrapper<RemoteStatus>, String> {
    override fun onSuccess(value: TypeWrapper<RemoteStatus>) {
        task.listener.fragment.activity?.runOnUiThread {
            task.listener.fragment.mGetRemoteStatusResultTv?.text = value.returnType.toString()
        }
    }

    override fun onError(error: String) {
        task.listener.fragment.activity?.runOnUiThread {
            task.listener.fragment.mGetRemoteStatusResultTv?.text = error
        }
    }
}
