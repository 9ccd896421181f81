package com.fenvara

class BitsValuesUtility {
    companion object {
        // Returns the bit at the given position as boolean
        fun getBit(thebyte: Byte, position: Int): Boolean {
            // Position 0 is least significant, e.g. 0x05 at position 2 gives true; above 7, sign
            // extension returns bit 7.
            return 1 == (thebyte.toInt() shr position)and 0x1
        }
    }
}
