/*
 * Splits a radio link screen into two parts. The presenter registers and unregisters a broadcast
 * receiver, asks for frequency scans, channel mode changes and quick frequency switches, and asks
 * for a mode by a Long value. The view renders signal, temperature, video frame rate and frequency
 * data, and shows or hides scan controls and progress. registerReceiver and unregisterReceiver
 * form a pair.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity

interface E2TXRadioContract {

    interface TheView {

        val theContext: Activity?

        fun initLinkDataStartCallbacks()

        fun showStartScanButtonAsEnabledOrDisabled(value: Boolean)

        fun showRadioModeAuto(value: Boolean)

        /**
         * Signal values arrive already formatted as strings, with two per-antenna values, a
         * combined one and one more value. showRFInfoAir takes the same shape for the air side.
         */
        fun showRFInfoGround(snr1: String, snr2: String, snr: String, value: String)

        fun showRFInfoAir(snr1: String, snr2: String, snr: String, value: String)

        fun showChannelOnSpinner(value: String)

        fun hideVisibilityForStartScanAutoOrManual(recording: Boolean)

        fun showProgress()

        fun hideProgress()

        fun showStartScanReminder()

        fun notifyAdapter()

        /**
         * The current frequency is a nullable Int for the text, while showCurrentFrequencyOnGraph
         * takes a Byte for the same idea.
         */
        fun showCurrentFrequencyText(value: Int?)

        fun showCurrentFrequencyOnGraph(value: Byte)

        fun showAllFrequenciesOnGraph()

        fun showVideoStreamingInfo(fpsAnalog: String, fpsAir: String, fpsGround: String)

        fun showTemperatureAir(value: String)

        fun showTemperatureGround(value: String)
    }

    interface ThePresenter {

        fun initialize()

        //BroadcastReceiver
        fun registerReceiver()

        fun unregisterReceiver()

        fun initLinkDataStartCallback()

        fun askToStartScanFrequencies()

        fun askToSetChannelToMode(value: Boolean)

        fun askToQuickSwitchTheFrequency(value: Int)

        fun askMode(value: Long)
    }

}
