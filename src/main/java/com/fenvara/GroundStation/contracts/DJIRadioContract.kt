/*
 * Defines both sides of a radio link settings screen. The presenter reads the data rate, the radio
 * channel and the auto-channel state, and passes each value to the view through its own update
 * method. It can also set the channel and the auto mode. The view's Activity is nullable, so
 * implementations have to handle a view that has no Activity.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity
import com.fenvara.GroundStation.sdk.SDKChannelInterference
import com.fenvara.GroundStation.sdk.SDKDataRate

interface DJIRadioContract {

    interface TheView {

        val theContext: Activity?

        fun initLinkDataStartCallback()

        /**
         * The rate is nullable, so the view has to handle a call that carries no rate.
         */
        fun updateDataRateDisplay(value: SDKDataRate?)

        fun updateLinkDataDisplay(value: String)

        fun updateRadioChannelDisplay(value: Int)

        /**
         * Channel interference comes as a mutable ArrayList of SDK entries rather than as a single
         * value.
         */
        fun updateRadioChannelStrengthDisplay(value: ArrayList<SDKChannelInterference>)

        fun updateRadioChannelAutoDisplay(value: Boolean)

        fun updateDisplayVisibility(visible: Boolean, slave: Boolean)
    }

    interface ThePresenter {

        fun initLinkDataStartCallback()

        fun initialize()

        fun onProductChange()

        fun getDataRateAndDisplay()

        fun enableDataRatePolling()

        fun getCurrentRadioChannelAndDisplay()

        fun getRadioChannelAutoStatusAndDisplay()

        fun registerReceiver()

        fun setRadioChannel(channel: Int)

        fun setRadioChannelAutoMode(value: Boolean)
    }

}
