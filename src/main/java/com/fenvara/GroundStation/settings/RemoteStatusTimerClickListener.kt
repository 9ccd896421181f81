package com.fenvara.GroundStation.settings

import android.view.View
import java.util.Timer

class RemoteStatusTimerClickListener(val fragment: MarisDebugPanelFragment): View.OnClickListener {
    private var timer: Timer? = null

    override fun onClick(v: View?) {
        // Polls the remote status once per second, starting immediately
        timer?.cancel()
        timer = Timer()
        // Each click replaces the previous Timer, so only one polling loop runs.
        timer?.schedule(RemoteStatusTimerTask(this), 0, 1000)
    }
}
