package com.fenvara.GroundStation.data.rad

/**
 * List of rad sensor type we support
 */
enum class RadSensorType(
        // Name of the rad sensor
        var sensorNameLong: String,
        // Name of the rad sensor shortened
        var sensorNameShort: String,
        // min measurable dose
        var minDose: Float,
        // max measurable dose
        var maxDose: Float
) {
    RAD_SENSOR_LOW("Low-Level", "Low", 3.5f, 10000f),
    /**
     * Mid, High and Unknown use 0 for both bounds, so min equals max and their range has no width.
     */
    RAD_SENSOR_MID("Mid-Level", "Mid", 0f, 0f),
    RAD_SENSOR_HIGH("High-Level", "High", 0f, 0f),
    RAD_SENSOR_UNKNOWN("Unknown", "Unkn.", 0f, 0f);
}
