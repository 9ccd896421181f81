/*
 * Single-method listener for a run count and video bytes; `in` lets supertype handlers substitute.
 */
package com.fenvara.GroundStation.sdk

interface CallbackOneMethodTwoParams<in R, in S> {
    fun onVideoBytesReceive(runCount: R, videoBytes: S)
}
