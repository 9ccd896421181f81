/*
 * Mutable data class whose generated equality compares the channels array by reference, not by its
 * contents.
 */
package com.fenvara

data class RcLoop (
  var header0: Byte,
  var header1: Byte,
  var header2: Byte,
  var lsb: Byte,
  var msb: Byte,
  var cmd: Int,
  var channels: IntArray,
  var rcBatteryLevel: Int,
  var rcFirmwareVersion: Int
){

}
