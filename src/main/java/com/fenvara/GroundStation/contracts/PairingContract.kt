/*
 * Describes a controller pairing screen. The presenter changes the device name and password,
 * searches for devices, starts or stops pairing, sets the device mode by a checked id and handles
 * gimbal control requests. The view shows these fields and toggles the related buttons and
 * layouts. The view also exposes its current name, password, controller mode and the ids of its
 * two mode options, so the presenter can read them.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity
import com.fenvara.GroundStation.sdk.RCControllerMode
import com.fenvara.GroundStation.sdk.Wrapper

interface PairingContract {

    interface TheView {

        val theContext: Activity

        /**
         * Exposed as a readable property, while setControllerMode takes a value of the same
         * wrapped type.
         */
        val controllerMode: Wrapper<RCControllerMode>

        fun setControllerMode(rcMode: Wrapper<RCControllerMode>)

        fun setRCName(value: String)

        fun setRCPassword(value: String)

        fun setDevicePassword(value: String)

        fun setDeviceModeGroup(id: Int)

        fun setGimbalControlLayoutVisible(visible: Boolean)

        fun setSearchButtonVisible(visible: Boolean)

        fun setStartPairingButtonVisible(visible: Boolean)

        fun setStopPairingButtonVisible(visible: Boolean)

        fun deviceListTitle(value: String)

        /**
         * The address array is nullable, so a missing device list is possible as well as an empty
         * one.
         */
        fun setDevices(deviceAddresses: Array<String>?)

        fun setConnectedControllerName(value: String?)

        fun setDevicePasswordLayoutVisible(visible: Boolean)

        fun setAlphaForAircraftPairingLayout(value: Float)

        /**
         * These ids are the values to compare against the checkedId that setDeviceMode receives.
         */
        val masterModeCheckedId: Int
        val slaveModeCheckedId: Int

        val deviceName: String
        val devicePassword: String

        fun updateUI()
    }

    interface ThePresenter {

        fun initializeRecyclerViewContent()

        fun changeDeviceName()

        fun changeDevicePassword()

        fun initConnectionStatusData()

        /**
         * The flag is nullable, so the presenter can receive an unknown master connection state.
         */
        fun listenToMasterConnected(value: Boolean?)

        fun searchDevices()

        fun startPairing()

        fun stopPairing()

        fun createPopupMasterConnectionWindow()

        fun setDeviceMode(checkedId: Int)

        fun listenToGimbalControlRequest()

        fun requestGimbalAccess()

    }

}
