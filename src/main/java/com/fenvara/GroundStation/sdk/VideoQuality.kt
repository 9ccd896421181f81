/*
 * Holds three mutable integer settings for video: quality, frame rate and bit rate.
 */
package com.fenvara.GroundStation.sdk

data class VideoQuality(
        var marisVideoQuality: Int,
        var marisVideoFrameRate: Int,
        var marisVideoBitRate: Int
)
