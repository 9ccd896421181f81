/*
 * Connects a data test screen with a presenter. The view shows status and statistics text, and the
 * presenter handles registration and the add, refresh and upload actions.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity

interface DataTestContract {

    interface TheView {

        val theContext: Activity

        fun showSecretButtons()

        fun updateStatusText(value: String)

        fun updateStatsText(value: String)
    }

    interface ThePresenter {

        fun init()

        fun attemptRegistration()

        fun addDataPressed()

        fun refreshPressed()

        fun uploadDataPressed()
    }

}
