/*
 * Mutable pair of a mode byte and a quality byte, compared by value.
 */
package com.fenvara

data class DynamicEncoding(var mode: Byte, var quality: Byte)
