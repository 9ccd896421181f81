/*
 * Each timer run sends one remote status request with a new callback, or sends nothing while mSdk
 * is null.
 */
package com.fenvara.GroundStation.settings

import java.util.TimerTask

class RemoteStatusTimerTask(val listener: RemoteStatusTimerClickListener): TimerTask() {
    override fun run() {
        listener.fragment.mSdk?.apply {
            getRemoteStatus(RemoteStatusCallback(this@RemoteStatusTimerTask))
        }
    }
}
