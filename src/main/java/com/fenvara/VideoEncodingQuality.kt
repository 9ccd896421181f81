/*
 * Mutable record of six byte-sized video encoding settings, with no logic.
 */
package com.fenvara

data class VideoEncodingQuality(
    var mux: Byte,
    var encodeMode: Byte,
    var bitrate: Byte,
    var gop: Byte,
    var iq: Byte,
    var ql: Byte
)
