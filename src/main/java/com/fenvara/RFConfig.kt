package com.fenvara

/**
 * RFConfig contains the raw rf config bytes of microhard
 */
data class RFConfig(
    /* unsigned char */
    var radio: Byte,
    /* unsigned char */
    var channelBandwidth: Byte, //bandwidth
    /* unsigned char */
    var channelFrequency: Byte, //channel
    /* unsigned char */
    var txPower: Byte,
    /* unsigned char */
    var wirelessDistanceByte1: Byte,
    /* unsigned char */
    var wirelessDistanceByte2: Byte,
    /* unsigned char */
    var wirelessDistanceByte3: Byte,
    /* unsigned char */
    var wirelessDistanceByte4: Byte,
    /* unsigned char */
    var txAntennaChains: Byte,
    /* unsigned char */
    var rxAntennaChains: Byte,
    /* unsigned char */
    var operationMode: Byte,
    /* unsigned char */
    var txRate: Byte,
    /* array of unsigned char */
    var networkIdArray: ByteArray,
)
