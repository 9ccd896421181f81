/*
 * Exposes native video functions. The init block loads native-lib on first access to the object,
 * so loading precedes every external call.
 */
package com.fenvara.GroundStation.sdk

import android.view.Surface

object MarisUtils {

    init {
        System.loadLibrary("native-lib")
    }

    external fun remoteVideo(signalingAddress: String?, signalingPort: Int)
    external fun setupVideo(signalingProtocol: Int, signalingPort: Int)
    external fun startVideo(surface: Surface?)
    external fun stopVideo()
}
