/*
 * Physical ports a secondary video output can target, plus Unknown.
 */
package com.fenvara.GroundStation.sdk

enum class SDKSecondaryVideoOutputPort {
    HDMI,
    SDI,
    Unknown
}
