/*
 * Pairs a one-byte switch opcode with an integer value; both are mutable.
 */
package com.fenvara

data class QuickSwitchMicrohardParams(
    var switchOpCode: Byte,
    var value: Int
) {
}
