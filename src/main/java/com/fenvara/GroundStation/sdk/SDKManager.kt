/*
 * Defines the contract between the ground station and a radio and video hardware SDK. It covers
 * video stream and decoder input, link settings such as name, password, channel and data rate,
 * pairing, master search with gimbal control hand-off, secondary video output and telemetry
 * subscriptions. Most operations return nothing and deliver results through callback objects,
 * usually paired with an SDKError or a Boolean, and enum-valued results come inside a Wrapper.
 * Telemetry callbacks come in register and unregister pairs of matching types. The single default
 * method, updateRCrole, works on the shared SDKConnectionStateManager singleton rather than on
 * implementation state.
 */
package com.fenvara.GroundStation.sdk

import android.app.Activity
import android.graphics.SurfaceTexture

import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager
import com.fenvara.GroundStation.warnings.Command

import java.util.ArrayList

interface SDKManager {

    /**
     * Takes the SurfaceTexture with its width and height and a channel number. videoStatus
     * receives a byte array with an integer, and success is a separate Command.
     */
    fun createVideoStreamSource(
        tag: String,
        videoFeedView: Activity,
        surfaceTexture: SurfaceTexture,
        width: Int,
        height: Int,
        channel: Int,
        videoStatus: CallbackOneMethodTwoParams<ByteArray, Int>,
        success: Command
    )

    fun cleanVideoSurface(surfaceTexture: Command)

    /**
     * Setters report only an SDKError, while the matching getters deliver the value and an
     * SDKError together through a two-parameter callback.
     */
    fun setRCName(name: String, callbackInterface: CallbackOneParam<SDKError>)

    fun getName(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>)

    fun setRCPassword(password: String, callbackInterface: CallbackOneParam<SDKError>)

    fun getPassword(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>)

    fun setRadioChannelNumber(number: Int, cb: CallbackOneParam<SDKError>)

    fun getRadioChannelNumber(cb: CallbackTwoParams<Int, SDKError>)

    fun setDataRate(dataRate: SDKDataRate, callbackInterface: CallbackOneParam<SDKError>)

    /**
     * Enum results such as the data rate arrive inside a Wrapper rather than as the bare enum
     * value.
     */
    fun getDataRate(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKDataRate>, SDKError>)

    fun setChannelSelectionMode(
        channelSelectionMode: SDKChannelSelectionMode,
        callbackInterfaceTwoParams: CallbackOneParam<SDKError>
    )

    fun getChannelSelectionMode(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError>)

    /**
     * Firmware versions for the controller side and the air side are both delivered as plain
     * Strings.
     */
    fun getRemoteControllerFirmwareVersion(callbackInterface: CallbackTwoParams<String, SDKError>)

    fun getAirFirmwareVersion(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>)

    /**
     * getPairingState is the only call here that yields an SDKPairingState; startPairing and
     * stopPairing return just an SDKError.
     */
    fun getPairingState(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKPairingState>, SDKError>)

    fun startPairing(callbackInterface: CallbackOneParam<SDKError>)

    fun stopPairing(callbackInterface: CallbackOneParam<SDKError>)

    /**
     * Unlike most methods, this takes Kotlin lambdas. onResult gets an SDKError and
     * onMasterListUpdate receives arrays of masters. stopMasterSearching ends the search, and
     * getAvailableMasters fetches the list on demand.
     */
    fun startMasterSearching(onResult: (SDKError) -> Unit, onMasterListUpdate: (Array<SDKRCMasterInformation>) -> Unit)

    fun stopMasterSearching(callbackInterface: CallbackOneParam<SDKError>)

    fun getAvailableMasters(callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>)

    /**
     * Takes a string id together with a master's information record; the outcome comes back as a
     * wrapped StatusOfConnectionToMaster plus an SDKError.
     */
    fun connectToMaster(
        id: String,
        credential: SDKRCMasterInformation,
        callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<StatusOfConnectionToMaster>, SDKError>
    )

    fun requestLegacyGimbalControl(id: String, callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKGimbalcontrolState>, SDKError>)

    fun getRCConnectedMasterCredentials(id: String, callbackInterfaceTwoParams: CallbackTwoParams<SDKRCMasterInformation, SDKError>)

    fun getRCSlaveList(callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>)

    /**
     * The handler for incoming onboard-device bytes is nullable. sendDataToOnboardDevice is the
     * outgoing direction and carries a caller-supplied tag.
     */
    fun setOnboardSDKDeviceData(onsuccess: ((ByteArray) -> Unit)?)

    fun sendDataToOnboardDevice(byteArray: ByteArray, tag: String, callbackInterface: CallbackOneParam<SDKError>)

    fun setChannelInterferenceCallback(tag: String, callbackInterface: CallbackOneParam<ArrayList<SDKChannelInterference>>)

    fun catchUpWithConnectionState()

    /**
     * Moves the shared connection state to controller-connected whenever the current state is at
     * or above STATE_CONTROLLER_PRESENT_ONLY. The >= test relies on connection states being
     * ordered values, and below that threshold nothing happens. Implementations inherit this
     * unless they override it.
     */
    fun updateRCrole() {
        if (SDKConnectionStateManager.getInstance().getConnectionState() >= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
            SDKConnectionStateManager.getInstance().controllerConnected()
        }
    }

    fun setControllerMode(controllerMode: Wrapper<RCControllerMode>, callbackInterface: CallbackOneParam<SDKError>)

    /**
     * The callback receives an SDKRCMasterInformation record for each incoming gimbal control
     * request.
     */
    fun setGimbalControlRequestFromSlaveCallback(callbackInterface: CallbackOneParam<SDKRCMasterInformation>)

    /**
     * onCommandExecution is nullable here, so callers may pass null.
     */
    fun getControllerMode(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>, onCommandExecution: Command?)

    /**
     * Bandwidth shares are passed as Float, and these video-port setters report only a Boolean,
     * not an SDKError.
     */
    fun setBandwidthAllocationForHDMIVideoInputPort(
        bandwidthAllocation: Float,
        callbackInterface: CallbackOneParam<Boolean>
    )

    fun setBandwidthAllocationForVideoInputPort(
        bandwidthAllocation: Float,
        callbackInterface: CallbackOneParam<Boolean>
    )

    fun setEXTVideoInputPortEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>)

    /**
     * Component getters return an untyped, nullable Wrapper, so callers must handle null and cast
     * the content themselves.
     */
    fun getModel(): Wrapper<*>?

    fun getProductInstance(): Wrapper<*>?

    fun getFlightController(): Wrapper<*>?

    fun getRemoteController(): Wrapper<*>?

    fun getAVVideoFeed(): Wrapper<*>?

    fun getHDMIVideoFeed(): Wrapper<*>?

    fun getAirLink(): Wrapper<*>?

    fun getSDKAirLink(): Wrapper<*>?

    fun createVideoFeed(onCommandExecution: Command)

    /**
     * These checks return their answer directly instead of through a callback.
     */
    fun isProductConnected(): Boolean

    fun isRemoteControllerConnected(): Boolean

    fun isRemoteControllerAvailable(): Boolean

    fun isFlightControllerAvailable(): Boolean

    fun isSDKAirLinkAvailable(): Boolean

    fun setSecondaryVideoOutputEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>)

    fun setSecondaryVideoDisplay(mode: SDKSecondaryVideoDisplayMode, callbackInterface: CallbackOneParam<Boolean>)

    fun setSecondaryVideoOSDEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>)

    fun setSecondaryVideoOutputPort(port: SDKSecondaryVideoOutputPort, callbackInterface: CallbackOneParam<Boolean>)

    /**
     * Reading the format needs a port and delivers a wrapped format plus an SDKError. The
     * onCommandExecution Command is non-null here, unlike in getControllerMode.
     */
    fun getSecondaryVideoOutputFormatForPort(airLinkPort: SDKSecondaryVideoOutputPort, callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKSecondaryVideoFormat>, SDKError>, onCommandExecution: Command)

    fun setSecondaryVideoOutputFormat(
        format: SDKSecondaryVideoFormat,
        airLinkPort: SDKSecondaryVideoOutputPort,
        callbackInterface: CallbackOneParam<Boolean>,
        onCommandExecution: Command
    )

    /**
     * The byte array comes with a size and a videoSource, both plain Ints.
     */
    fun sendDataToDecoder(`in`: ByteArray, size: Int, videoSource: Int)

    /**
     * Board temperature telemetry has separate air-side and ground-side subscriptions, each with
     * its own register and unregister call.
     */
    fun unregisterMicroHardTelemetryAir(callbackInterface: CallbackOneParam<BoardTemperatures>)

    fun registerMicroHardTelemetryAir(callbackInterface: CallbackOneParam<BoardTemperatures>)

    fun unregisterMicroHardTelemetryGround(callbackInterface: CallbackOneParam<BoardTemperatures>)

    fun registerMicroHardTelemetryGround(callbackInterface: CallbackOneParam<BoardTemperatures>)

    /**
     * Link quality arrives as an Int, while antenna readings for aircraft and controller arrive as
     * SdkAntenna records.
     */
    fun registerUplinkSignalQuality(cb: CallbackOneParam<Int>)

    fun unregisterUplinkSignalQuality(callbackInterface: CallbackOneParam<Int>)

    fun registerDownlinkSignalQuality(cb: CallbackOneParam<Int>)

    fun unregisterDownlinkSignalQuality(callbackInterface: CallbackOneParam<Int>)

    fun registerAircraftAntennaRSSI(cb: CallbackOneParam<SdkAntenna>)

    fun unregisterAircraftAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>)

    fun registerRCAntennaRSSI(cb: CallbackOneParam<SdkAntenna>)

    fun unregisterRCAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>)

    /**
     * Battery and remote firmware state are both reported as Int codes; hardware state uses its
     * own HwState type.
     */
    fun registerCallbackBatteryState(onBatteryStateUpdates: CallbackOneParam<Int>)

    fun unregisterCallbackBatteryState(callbackInterface: CallbackOneParam<Int>)

    fun registerCallbackRemoteFirmwareState(callbackInterface: CallbackOneParam<Int>)

    fun unregisterCallbackRemoteFirmwareState(callbackInterface: CallbackOneParam<Int>)

    fun registerCallbackHwState(callbackInterface: CallbackOneParam<HwState>)

    fun unregisterCallbackHwState(callbackInterface: CallbackOneParam<HwState>)

    fun registerVideoQualityCallback(cb: CallbackOneParam<VideoQuality>)

    fun unregisterVideoQualityCallback(callbackInterface: CallbackOneParam<VideoQuality>)

    /**
     * Unlike getDataRate, this reports the rate as a plain Int and an error as a String message
     * through lambdas.
     */
    fun getDataRateAndUpdate(onsuccess: (Int) -> Unit, onerror: (String) -> Unit)

}
