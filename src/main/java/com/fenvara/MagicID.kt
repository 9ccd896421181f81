/*
 * Four magic bytes, and data class equality compares all four in order.
 */
package com.fenvara

data class MagicID(var magicId1: Byte, var magicId2: Byte, var magicId3: Byte, var magicId4: Byte)
