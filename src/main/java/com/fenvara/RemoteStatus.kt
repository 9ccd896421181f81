/*
 * Mutable data class combining two String fields with nine Byte fields, all settable after
 * construction.
 */
package com.fenvara

data class RemoteStatus (
  var mux0State: Byte,
  var boardIP: String,
  var microhardIP: String,
  var snr: Byte,
  var txPower: Byte,
  var bandwidth: Byte,
  var rxRate: Byte,
  var txRate: Byte,
  var updateCount: Byte,
  var connectionStatus: Byte,
  var quality: Byte
) {
}
