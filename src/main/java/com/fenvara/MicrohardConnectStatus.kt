/*
 * Mutable pair of a connect status byte and an snr byte, compared by value.
 */
package com.fenvara

data class MicrohardConnectStatus(var connectStatus: Byte, var snr: Byte)
