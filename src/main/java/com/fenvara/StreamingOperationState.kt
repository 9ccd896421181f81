/*
 * Eight mutable Boolean flags; the data class generates equality, copy and destructuring.
 */
package com.fenvara

data class StreamingOperationState(
    var bit1: Boolean,
    var bit2: Boolean,
    var bit3: Boolean,
    var bit4: Boolean,
    var bit5: Boolean,
    var bit6: Boolean,
    var bit7: Boolean,
    var bit8: Boolean
)
