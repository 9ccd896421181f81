/*
 * Drives a firmware transfer screen. The presenter reacts to the start, abort, retry, finish and
 * back actions, and the view exposes setters for the status image, the step name, progress, hint
 * text and the visibility of each button. The view also offers quitScreen and playSuccessSound,
 * which the presenter can call to end the flow.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity

interface FirmwareTransferContract {

    interface TheView {

        val theContext: Activity

        fun setStatusImage(value: Int)

        fun setStatusImageVisible(value: Boolean)

        fun setStepNameRes(value: Int)

        fun setProgressVisible(value: Boolean)

        /**
         * Progress is given as a value and a maximum. The percent shown by setPercent is set
         * through a separate call.
         */
        fun setProgressValue(progress: Int, max: Int)

        fun setPercent(value: Int)

        fun setConnectionHintText(value: String)

        /**
         * setConnectionHintText takes a String, and this variant takes an Int instead.
         */
        fun setConnectionHintTextRes(value: Int)

        fun setFinishButtonVisible(value: Boolean)

        fun setStartButtonVisible(value: Boolean)

        fun setAbortButtonVisible(value: Boolean)

        fun setRetryButtonVisible(value: Boolean)

        fun setDebugText(value: String)

        fun quitScreen()

        fun playSuccessSound()
    }

    interface ThePresenter {

        fun init()

        fun startTransferClicked()

        fun abortClicked()

        fun retryClicked()

        fun finishClicked()

        fun backPressed()
    }

}
