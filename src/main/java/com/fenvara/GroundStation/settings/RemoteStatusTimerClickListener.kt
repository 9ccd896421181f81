package com.fenvara.GroundStation.settings

import android.view.View
import java.util.Timer

class RemoteStatusTimerClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        // Polls the remote status once per second, starting immediately
        val timer = Timer()
        // Each click starts another Timer, so repeated clicks add parallel polling loops.
        timer.schedule(RemoteStatusTimerTask(this), 0, 1000)
    }
}
