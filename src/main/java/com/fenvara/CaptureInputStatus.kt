/*
 * Mutable capture input record of five bytes followed by a width and height stored as shorts.
 */
package com.fenvara

data class CaptureInputStatus(var channel: Byte, var status: Byte, var resolution: Byte, var interlaced: Byte, var fps: Byte, var resolutionWidth: Short, var resolutionHeight: Short)
