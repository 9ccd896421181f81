/*
 * Mutable data holder for two byte values, compared by value.
 */
package com.fenvara

data class CSIConfig(var cs1: Byte, var cs2: Byte)
