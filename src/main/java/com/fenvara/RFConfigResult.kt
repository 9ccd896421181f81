package com.fenvara

/**
 * RFConfigResult contains the rf config of microhard
 */
data class RFConfigResult (
    var radio: Byte,
    var channelBandwidth: Byte,
    var channelFrequency: Byte,
    var txPower: Byte,
    var wirelessDistance: Int,
    var txAntennaChains: Byte,
    var rxAntennaChains: Byte,
    var operationMode: Byte,
    var txRate: Byte,
    var networkIdName: String,
)
