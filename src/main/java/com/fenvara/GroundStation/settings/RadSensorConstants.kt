/*
 * Groups the sensor ids and measurement error codes as compile-time integer constants in a
 * companion object, so callers can use them without creating an instance.
 */
package com.fenvara.GroundStation.settings

class RadSensorConstants {

    companion object {
        // sensor ids
        const val SENSOR_LOW_ID:Int = 131904
        const val SENSOR_MID_ID:Int = 131872
        const val SENSOR_HIGH_ID:Int = 131840

        // error codes
        const val SENSOR_MEASUREMENT_UNRELIABLE: Int = 1
        const val SENSOR_MEASUREMENT_SATURATED: Int = 2
    }
}
