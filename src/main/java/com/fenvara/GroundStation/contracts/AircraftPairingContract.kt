/*
 * Pairs a view that exposes its Activity and redraws with a presenter that starts and stops
 * pairing.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity

interface AircraftPairingContract {

    interface TheView {

        val theContext: Activity
        fun updateUI()
    }

    interface ThePresenter {
        fun startPairing()
        fun stopPairing()
    }

}
