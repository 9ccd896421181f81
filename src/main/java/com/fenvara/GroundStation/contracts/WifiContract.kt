/*
 * Describes a Wi-Fi peer-to-peer screen. The presenter handles search, confirm, server start and
 * stop, disconnect and video source changes. The view enables buttons, sets alpha and toggles list
 * visibility. Each side also exposes readable state: the view its device name, server button text
 * and disconnect button state, and the presenter its peer list, connecting text and client
 * connection status.
 */
package com.fenvara.GroundStation.contracts

import android.app.Activity
import android.net.wifi.p2p.WifiP2pDevice

interface WifiContract {

    interface TheView {

        val theContext: Activity

        val deviceName: String?

        fun setThisDeviceName(value: String?)

        fun setDeviceName(value: String?)

        fun setDeviceRole(value: String?)

        fun setSearchButtonEnabled(value: Boolean)

        fun setDisconnectButtonEnabled(value: Boolean)

        fun setServerButtonEnabled(value: Boolean)

        fun setServerButtonText(value: String?)

        fun setServerInstructionVisible(value: Boolean)

        /**
         * setServerButtonText takes a String, while this instruction setter takes an Int.
         */
        fun setServerInstructionText(value: Int)

        val serverButtonText: String

        val isDisconnectButtonEnabled: Boolean

        fun setVideoSourceGroup(currentSource: Int)

        fun updateDevices()

        fun disableUI()

        fun notifyUserOnAppUpdateNecessary()

        fun notifyUserOnConnectionFailed()

        fun setServerBlockAlpha(alpha: Float)

        fun setBlockSearchAlpha(alpha: Float)

        fun setRecyclerViewVisible(visible: Boolean)

        fun setRecyclerViewEnabled(enabled: Boolean)
    }

    interface ThePresenter {

        val string: String?

        fun saveConnectingText(value: String?)

        /**
         * A nullable list of WifiP2pDevice peers, so having no list differs from having an empty
         * one.
         */
        val devices: List<WifiP2pDevice>?

        val connectingText: String?

        fun searchButtonPressed()

        fun confirmButtonPresssed()

        fun startServerButtonPressed()

        fun stopServerButtonPresssed()

        fun disconnectButtonPresssed()

        fun checkConnectionStopped()

        fun changeSource(currentSource: Int)

        /**
         * checkOfflineMode and getCurrentSource return values to the caller instead of pushing
         * them to the view.
         */
        fun checkOfflineMode(): Boolean

        fun getCurrentSource(): Int

        val isClientConnected: Boolean
    }
}
