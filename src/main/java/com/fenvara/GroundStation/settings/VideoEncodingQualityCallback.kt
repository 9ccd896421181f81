/*
 * Shows the reply to a video encoding quality request in the fragment's result view: the returned
 * value's string form on success, or the error text on failure.
 */
package com.fenvara.GroundStation.settings

import com.fenvara.MarisTwoParamsCallback
import com.fenvara.TypeWrapper
import com.fenvara.VideoEncodingQuality

class VideoEncodingQualityCallback(private val listener: VideoEncodingQualityClickListener): MarisTwoParamsCallback<TypeWrapper<VideoEncodingQuality>, String> {
    override fun onSuccess(value: TypeWrapper<VideoEncodingQuality>) {
        // Skipped when the fragment has no activity.
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetVideoEncodingQualityResultTv?.text = value.returnType.toString()
        }
    }

    override fun onError(error: String) {
        listener.fragment.activity?.runOnUiThread {
            listener.fragment.mGetVideoEncodingQualityResultTv?.text = error
        }
    }
}
