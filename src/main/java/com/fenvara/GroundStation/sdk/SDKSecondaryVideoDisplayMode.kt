/*
 * Chooses which of two video sources the secondary output shows, alone or as the main picture.
 */
package com.fenvara.GroundStation.sdk

enum class SDKSecondaryVideoDisplayMode {
    SOURCE_1_ONLY,
    SOURCE_2_ONLY,
    SOURCE_1_MAIN,
    SOURCE_2_MAIN,
    UNKNOWN
}
