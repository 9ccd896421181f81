/*
 * Describes an image and camera settings screen. The view shows each setting group, and the
 * presenter receives each press. Most settings pair a visibility update with a group update.
 * Several group updates also carry a viewEnabled flag, so a setting can be shown while it is
 * locked. init and viewWillAppear are separate entry points on the presenter. updateCamResBlock
 * lets callers refresh the camera resolution block on its own.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase

interface ImageParamsContract {

    interface TheView {

        val theContext: Activity?

        //Units
        fun updateUnitSystemGroup(value: Int)

        // HDMI
        fun enableHdmiBlock()

        fun disableHdmiBlock()

        //Recorder
        fun updateEnableRecorderSwitch(value: Boolean)

        // Camera pitch angle limit
        fun updateCameraPitchAngleLimitVisibility(value: Boolean)

        /**
         * The chosen option and the enabled state travel together but are independent. A value can
         * be shown even when viewEnabled is false.
         */
        fun updateCameraPitchAngleLimitGroup(value: Int, viewEnabled: Boolean)

        // Camera resolution to record
        fun updateCamResRecBlockVisibility(value: Boolean)

        /**
         * The visibility and the enabled state of the resolution block are set through separate
         * calls.
         */
        fun updateCamResRecBlockEnabled(value: Boolean)

        //HDMI feed settings
        fun updateE2VideoFeedSourceVisibility(value: Boolean)

        fun updateE2VideoFeedSourceGroup(value: Int)

        fun updateIRTargetStyleGroup(value: Int)

        // Auto Close Up Activation
        fun updatemAutoCloseUpActivationVisibility(value: Boolean)

        /**
         * Follows the same value-and-viewEnabled pattern as the camera pitch angle limit group.
         */
        fun updateAutoCloseUpActivationGroup(value: Int, viewEnabled: Boolean)

        //Strobing light
        fun updateStrobingLightVisibility(value: Boolean)

        /**
         * Uses the same value-and-viewEnabled pattern for the strobing light group.
         */
        fun updateStrobingLightGroup(value: Int, viewEnabled: Boolean)

        //Cameras
        fun updateCamResRecCbs(value: CameraRecResolutionUseCase.CamRecResolution?)

        fun updateSpinnerSelection(value: Int)
    }

    interface ThePresenter {

        fun init()

        fun viewWillAppear()

        fun updateCamResBlock()

        fun unitSystemPressed(value: Int)

        fun enableRecorderSwitchPressed(value: Boolean)

        fun cameraPitchAngleLimitPressed(value: Int)

        fun e2VideoFeedSourcePressed(value: Int)

        fun iRTargetStylePressed(value: Int)

        fun closeUpActivationPressed(value: Int)

        fun strobingLightPressed(value: Int)

        /**
         * The resolution is nullable, so a selection without a resolution can reach the presenter.
         * This mirrors updateCamResRecCbs on the view.
         */
        fun camResRecItemSelected(value: CameraRecResolutionUseCase.CamRecResolution?)

        /**
         * A plain Int selection that pairs with the view's updateSpinnerSelection.
         */
        fun spinnerItemSelected(value: Int)
    }

}
