/*
 * Mutable stream-parameter record: mostly bytes, with Short picture dimensions and an Int frame
 * counter.
 */
package com.fenvara

data class StreamingInfo (
    var mux: Byte,
    var streamState: Byte,
    var protocol: Byte,
    var bitrate: Byte,
    var frameCounter: Int,
    var reserved: Byte,
    var picWidth: Short,
    var picHeight: Short,
    var fps: Byte,
    var quality: Byte
)
