/*
 * Pairs an Int frequency with three Byte values in a mutable data class.
 */
package com.fenvara

data class ScanResult (
  var frequency: Int,
  var levelAverage: Byte,
  var levelMax: Byte,
  var activity: Byte
) {
}
