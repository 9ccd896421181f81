/*
 * Links a radiation settings screen. The presenter handles setup, appearance and unit changes. The
 * view shows the unit, the connected sensor type, whether measurement is enabled, and the current,
 * cumulated and lifetime dose readings.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity
import com.fenvara.GroundStation.data.rad.RadSensorType
import com.fenvara.GroundStation.utils.AppPreferences

interface RadParamsContract {

    interface TheView {

        val theContext: Activity?

        fun updateRadUnitSystem(value: AppPreferences.RadUnit)

        fun updateConnectedSensor(value: RadSensorType)

        fun updateEnableRadMeasurement(value: Boolean)

        /**
         * The reading arrives together with a low battery flag in a single call.
         */
        fun updateRadMeasurement(value: Float, lowBatt: Boolean)

        fun updateRadCumulatedDose(value: Float)

        fun updateRadLifetimeDose(value: Float)
    }

    interface ThePresenter {

        fun init()

        fun viewWillAppear()

        fun radUnitSystemPressed(value: AppPreferences.RadUnit)
    }
}
