/*
 * Defines the main piloting screen. The presenter handles settings, permissions, camera start and
 * stop, recording, flight naming and the acknowledgement of each warning. The view renders the
 * video feed, telemetry, controller and aircraft state, pre-arming progress, warnings and dialogs.
 * Traffic goes both ways: the view forwards user actions and foreground and destroy events to the
 * presenter, and the presenter pushes state back through the view's setters. The presenter also
 * hands out the camera recording resolution and source selection use cases, so callers can reach
 * them directly.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.TextureView
import com.fenvara.GroundStation.PilotingPresenter
import com.fenvara.GroundStation.sdk.HandshakeState
import com.fenvara.GroundStation.session.ControllerSessionState
import com.fenvara.GroundStation.settings.SettingsPagerAdapter
import com.fenvara.GroundStation.transmission.aircraft.AircraftState
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase
import com.fenvara.GroundStation.usecases.SourceSelectUseCase
import com.fenvara.GroundStation.warnings.WarningsEnum

interface MainContract {

    interface ThePresenter {

        /*
         * Settings fragment related methods
         */
        fun notifySettingsChanged()

        fun updateFlightPreparationSection()

        fun afterUpdateCheckDone()

        /**
         * The flag carries the user's choice about showing the new features presentation again for
         * this version.
         */
        fun notifyNewFeaturesPresentationAcknowledged(doNotShowAgainAboutVersion: Boolean)

        /**
         * Each acknowledge method from here on answers one specific warning or issue by name.
         */
        fun acknowledgeCameraIssue()

        fun acknowledgeManualRadioChannel()

        fun acknowledgeServiceWarning()

        fun acknowledgeMotorHours()

        fun acknowledgeBattery35Cycles()

        fun acknowledgeRcBatteryLow()

        fun acknowledgeThrustMode()

        fun acknowledgePayloadTemp()

        fun acknowledgeLightingTemp()

        fun acknowledgeOldFirmwareWarning()

        fun acknowledgeOldFirmwareWarningGoToManual()

        fun acknowledgeAssistCtrlMode()

        fun acknowledgeIndeterminateBattery()

        fun acknowledgeInternalStorageWarning()

        fun acknowledgeSlowLogSDCard()

        fun acknowledgeLogSDCard()

        fun acknowledgeCameraSDCardMissingWarning()

        fun acknowledgeIncompatibleCameraSDCardWarning()

        fun acknowledgeRobotCameraStorageWarning()

        fun acknowledgeCamStoppedRecording()

        fun acknowledgeRecordingError()

        fun acknowledgeDeviceTemperatureWarning()

        fun acknowledgeThermalCamIssue()

        fun acknowledgeBatteryWarning()

        fun acknowledgeOpticalFlowSensorBroken()

        /**
         * Handles a warning identified by its enum value, rather than through one of the named
         * acknowledge methods.
         */
        fun triggerWarningAction(TAG: WarningsEnum)

        fun settingsCloseButtonPressed()

        fun settingsButtonLongPressed()

        /**
         * The number is set together with whether the flight name is automatic.
         */
        fun setFlightNumber(flightNumber: Int, flightNameAutomatic: Boolean)

        fun setFlightName(flightName: String)

        fun setMissionName(missionName: String)

        /**
         * Takes a result code and an Intent, the same shape as an Android activity result.
         */
        fun startFlightRecording(resultCode: Int, data: Intent)

        /**
         * ThePresenter knows how to interact directly with the camera recording use case
         */
        fun getCamRecResUseCase(): CameraRecResolutionUseCase

        /**
         * Like getCamRecResUseCase, this returns a use case object to the caller instead of
         * pushing state to the view.
         */
        fun getSourceSelectorUseCase(): SourceSelectUseCase

        fun afterInternetActivationAcknowledged()

        /**
         * Both arrays are nullable. In Android's permission result, entries at the same index in
         * the permissions array and the grant results array belong together.
         */
        fun afterPermissionsRequestedToUser(permissions: Array<out String>?, grantResults: IntArray?)

        fun afterPermissionExplainAcknowledged()

        fun afterPermissionExplainCanceled()

        fun getCameraFeedShown(): PilotingPresenter.CameraFeedShown

        /**
         * The flag tells a new check apart from a repeated one. The view's explain dialog takes a
         * similar isCheckAgain flag.
         */
        fun checkAndShowPermissions(isNewCheck: Boolean)

        fun internetActivationRetryPressed()

        fun compassPressed()

        /**
         * The flag asks for the camera to start without closing the settings.
         */
        fun startCameraButtonPressed(startAndNotCloseSettings: Boolean)

        fun stopCameraButtonPressed()

        fun startRecording()

        fun stopRecording()

        fun altitudeTextPressed()

        /**
         * Unlike the other input handlers, it returns a Boolean to the view that forwards the back
         * key.
         */
        fun backKeyPressed(): Boolean

        fun settingsButtonPressed()

        /**
         * Takes the Activity's finishing state along with the destroy notice.
         */
        fun onActivityDestroyed(isFinishing: Boolean)

        /**
         * Pairs with viewNoMoreInForeground, which marks the start and end of the time the screen
         * is in the foreground.
         */
        fun viewGoesInForeground()

        fun viewNoMoreInForeground()

        fun afterStatsOptOutAcknowledged(optoutState: Boolean)
    }

    interface TheView {

        /**
         * Nullable, so a caller has to handle the case where no settings pager adapter exists.
         */
        val pagerAdapter: SettingsPagerAdapter?

        val theContext: Activity

        fun askMandatoryPermissions()

        fun showPermissionsExplainDialog(isCheckAgain: Boolean)

        fun closePermissionsExplainDialog()

        /**
         * Start/stop camera parts
         */
        fun setStartStopCameraButtonVisibility(isStartCamButton: Boolean)

        /**
         * Three independent flags: whether the camera is started, whether the button acts as a
         * start button, and whether the button is visible.
         */
        fun setStartStopCameraState(isCamStarted: Boolean, isStartCam: Boolean, buttonVisibility: Boolean)

        fun setSimulativeImageBitmap(bitmap: Bitmap?)

        fun setSimulativeImageVisibility(androidSrcAndRendered: Boolean)

        fun setNoImageOverlayVisibility(visible: Boolean)

        fun setCamRecordingResolutionIconVisibility(visible: Boolean)

        fun setCamRecordingResolution(resolution: CameraRecResolutionUseCase.CamRecResolution)

        fun setCameraDataShown(showCameraData: Int)

        fun animateAltitudeText()

        fun updateCameraSurfaceRatio()

        fun navigateToBatteryFragment()

        fun navigateToSettingsMaintenanceFragment()

        /**
         * Video feed restarter
         */
        fun setVideoFeedRestartProgressShown(show: Boolean, justSwitchingSource: Boolean)

        /**
         * Lets the presenter give the view a listener for the surface events of a TextureView.
         */
        fun setSurfaceTextureListener(listener: TextureView.SurfaceTextureListener)

        /**
         * Update telemetry data
         */
        fun setTelemetryData(telemetryData: TelemetryData?)

        fun setAlarm(draw: Int)

        fun setBatteryCycles(batteryCycles: Int)

        /**
         * Console data
         */
        fun setControllerData(controllerData: ControllerSessionState)

        /**
         * Aircraft connection
         */
        fun setAircraftAndTelemetryData(aircraftData: AircraftState, telemetryData: TelemetryData)

        /**
         * Displaying settings
         */
        fun setSettingsVisibility(settingsOpen: Boolean)

        /**
         * Sends every flight naming field in one call, together with whether the settings are open
         * and whether naming is automatic.
         */
        fun updateFlightNaming(openSettings: Boolean, flightNameAutomatic: Boolean, missionName: String, flightName: String, flightNumber: Int)

        /**
         * Takes two separate Int levels: one for a progress indicator and one for the signal.
         */
        fun setSignalStrengthDisplay(progressLevel: Int, signalLevel: Int)

        fun setAltitudeModeVisibility(showAbsoluteMode: Boolean)

        fun setUnitSystem(unitSystem: Int)

        /**
         * Pre-arming
         */
        fun setPreArmingTextVisibility(visible: Boolean)

        fun setPreArmingCounter(counter: String)

        fun setPreArmingProgress(value: Float)

        /**
         * setPreArmingProgress sets a value directly, while this method moves to the value over
         * the given duration.
         */
        fun animatePreArmingProgressTo(value: Float, duration: Int)

        /**
         * Videolink warnings
         */
        fun setWarningVisibility(warning: WarningsEnum, visible: Boolean)

        /**
         * Each warning setter is keyed by WarningsEnum, so the visibility, text, icon, severity
         * and closeability of a warning are all set per warning.
         */
        fun setWarningText(warning: WarningsEnum, text: String)

        fun setWarningIcon(warning: WarningsEnum, icon: Int)

        fun setWarningSeverity(warning: WarningsEnum, severity: Int)

        fun setWarningCloseable(warning: WarningsEnum, shouldBeCloseable: Boolean)

        /**
         * Sets the whole state of the activation dialog in one call: the retry and input enabled
         * flags, plus an error message and button text given as Int values.
         */
        fun setInternetActivationDialogState(retryEnabled: Boolean,
                                             userInputEnabled: Boolean,
                                             errorMessage: Int,
                                             positiveButtonText: Int)

        fun closeInternetActivationDialog()

        fun showInternetActivationDialog()

        fun setConnectionProgressBarLevel(level: Int)

        fun setConnectionProgressBarVisibility(visible: Boolean)

        fun showStatsCollectionOptOutDialog()

        fun closeStatsCollectionOptOutDialog()

        fun showRemindToCheckForUpdatesDialog()

        fun showWelcomeSlideshowDialog()

        /**
         * Takes two separate SNR readings as Ints.
         */
        fun setSNR(snr1: Int, snr2: Int)

        fun clearFocusHideKbd()

        fun hideKeyboard()

        fun setUIHighlight(highlight: Int)

        fun hideFlightPreparationElements()

        /**
         * The flag carries a single combined readiness value. showCameraAndAircraftReady reports
         * the camera and the aircraft separately.
         */
        fun showFlightPreparationElements(areCameraAndAircraftReady: Boolean)

        fun showCameraAndAircraftReady(cameraReady: Boolean, aircraftReady: Boolean)

        fun setIRTargetVisibility(visible: Boolean)

        fun setIRTargetType(value: Int)

        fun setEngineStartVisibility(visible: Boolean)

        /**
         * One of the few view methods that returns a value, so the presenter gets a Boolean back
         * from the view.
         */
        fun checkIfPrevCockpitVersionNeedsToBeUninstalledLoop(): Boolean

        fun showPOIRecordFeedback()

        fun showArmingTimerFeedback()

        /**
         * Receives the handshake state so that the view can report handshake attempts to the user.
         */
        fun notifyUserAboutHandshakeAttempts(state: HandshakeState)

        fun playConnectionSound()

        fun playDisconnectionSound()
    }

}
