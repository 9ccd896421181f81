/*
 * Connects a flight parameters screen. The view receives the speed choice, speed profile, controls
 * mode, tile state, mapping picture and magnetometer status. The presenter receives the matching
 * user changes.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity

interface FlightParamsContract {

    interface TheView {

        val theContext: Activity

        fun setSpeedChoice(value: Int)

        fun setSpeedProfile(value: Int)

        fun setControlsMode(value: Int)

        /**
         * Tiles are identified by an Int. Visibility and availability are set through separate
         * calls.
         */
        fun setTileVisibility(flightParamsTile: Int, value: Boolean)

        fun setTileAvailability(flightParamsTile: Int, value: Boolean)

        fun setNotAvailableBlockText(value: Int)

        fun setNotAvailableBlockVisibility(value: Boolean)

        fun setMappingPicture(value: Int)

        fun setMagnetometerStatus(value: Boolean)
    }

    interface ThePresenter {

        fun speedProfileChanged(value: Int)

        fun controlsModeChanged(value: Int)

        fun speedChoiceChanged(value: Int)

        fun magnetometerSettingChanged(value: Boolean)

    }

}
