/*
 * Five decoder stages whose ordinals run from 0 (SYNC) to 4 (DATA).
 */
package com.fenvara

enum class DecoderState {
    SYNC,
    ID,
    CHECKSUM,
    LENGTH,
    DATA
}
