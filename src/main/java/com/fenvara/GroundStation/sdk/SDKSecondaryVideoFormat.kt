/*
 * Resolution and frame-rate choices for a secondary video port, read and written per port through
 * SDKManager, plus UNKNOWN.
 */
package com.fenvara.GroundStation.sdk

enum class SDKSecondaryVideoFormat {
    RESOLUTION_720P_60FPS,
    RESOLUTION_720P_50FPS,
    RESOLUTION_1080I_60FPS,
    RESOLUTION_1080I_50FPS,
    RESOLUTION_1080P_60FPS,
    RESOLUTION_1080P_50FPS,
    RESOLUTION_1080P_30FPS,
    RESOLUTION_1080P_24FPS,
    RESOLUTION_1080P_25FPS,
    RESOLUTION_720P_30FPS,
    RESOLUTION_720P_25FPS,
    RESOLUTION_720P_24FPS,
    UNKNOWN
}
