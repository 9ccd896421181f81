/*
 * Video sources a stream can come from, plus Unknown.
 */
package com.fenvara.GroundStation.sdk

enum class SDKVideoStreamSource {
    Camera,
    Fpv,
    SecondaryCamera,
    Unknown
}
