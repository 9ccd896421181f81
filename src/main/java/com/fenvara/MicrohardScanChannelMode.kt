/*
 * Mutable data class wrapping a single scan mode byte.
 */
package com.fenvara

data class MicrohardScanChannelMode(var scanMode: Byte)
