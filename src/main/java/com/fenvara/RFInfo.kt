/*
 * Groups thirteen mutable values into a data class; all are Byte except channelFrequency, which is
 * an Int.
 */
package com.fenvara

data class RFInfo (
  var operationMode: Byte,
  var channelBandwidth: Byte,
  var channelFrequency: Int,
  var txPower: Byte,
  var txRate: Byte,
  var rxRate: Byte,
  var snr: Byte,
  var antenna1: Byte,
  var antenna2: Byte,
  var receiveBytes: Byte,
  var receivePackets: Byte,
  var transmitBytes: Byte,
  var transmitPackets: Byte
) {
}
