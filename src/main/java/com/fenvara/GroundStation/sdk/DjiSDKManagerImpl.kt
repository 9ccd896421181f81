/*
 * Adapts the DJI mobile SDK to the app's SDKManager interface as one shared object, so callers
 * work with Wrapper, SDK* enums and Callback* interfaces instead of SDK types. Most methods fetch
 * the remote controller, flight controller or Lightbridge air link through DJIProductUtils, unwrap
 * it via returnType, map app enums to SDK enums, and pass the request to the SDK with an adapter
 * callback. When the component is absent they return without calling the caller's callback; a few
 * run a fallback Command instead. Hardware, battery, antenna and signal-quality data pass through
 * private listener objects that fan each SDK update out to the callbacks registered here, and
 * catchUpWithConnectionState must attach those objects before anything flows. Video decoding
 * shares one codec manager stored in DJIProductUtils, which createVideoStreamSource creates and
 * cleanVideoSurface destroys.
 */
package com.fenvara.GroundStation.sdk

import android.app.Activity
import android.graphics.SurfaceTexture
import android.util.Log

import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager
import com.fenvara.GroundStation.warnings.Command

import dji.common.LightbridgeSecondaryVideoFormat
import dji.common.airlink.ChannelSelectionMode
import dji.common.airlink.LightbridgeAntennaRSSI
import dji.common.airlink.LightbridgeDataRate
import dji.common.airlink.LightbridgeSecondaryVideoDisplayMode
import dji.common.airlink.LightbridgeSecondaryVideoOutputPort
import dji.common.airlink.SignalQualityCallback
import dji.common.product.Model
import dji.common.remotecontroller.ChargeRemaining
import dji.common.remotecontroller.Credentials
import dji.common.remotecontroller.HardwareState
import dji.common.remotecontroller.RCMode
import dji.midware.usb.P3.UsbAccessoryService
import dji.sdk.airlink.AirLink
import dji.sdk.airlink.LightbridgeLink
import dji.sdk.base.BaseProduct
import dji.sdk.camera.VideoFeeder
import dji.sdk.codec.DJICodecManager
import dji.sdk.flightcontroller.FlightController
import dji.sdk.remotecontroller.RemoteController

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import timber.log.Timber

object DjiSDKManagerImpl : SDKManager {

    /**
     * Single shared VideoDataCallback that createVideoStreamSource attaches to at most one of the
     * HDMI or AV feeds at a time; the detach checks compare feed callbacks against this exact
     * instance.
     */
    private var mSdkVideoCallback: SDKVideoCallback = SDKVideoCallback

    override fun getProductInstance(): Wrapper<BaseProduct>? {
        // Wraps whatever DJIProductUtils currently reports, which may be null. A new Wrapper is
        // built on every call, so absence shows up in returnType, not in the Wrapper; the same
        // holds for the other getters below.
        return Wrapper(DJIProductUtils.getProductInstance())
    }

    override fun getModel(): Wrapper<Model>? {
        return Wrapper(DJIProductUtils.getModel())
    }

    override fun updateRCrole() {
        // Delegates to the SDKManager default implementation; nothing SDK-specific is added here.
        super.updateRCrole()
    }

    override fun isRemoteControllerAvailable(): Boolean {
        return DJIProductUtils.isRemoteControllerAvailable()
    }

    override fun isProductConnected(): Boolean {
        return DJIProductUtils.isProductConnected()
    }

    override fun isRemoteControllerConnected(): Boolean {
        return DJIProductUtils.isRemoteControllerConnected()
    }

    override fun isFlightControllerAvailable(): Boolean {
        return DJIProductUtils.isFlightControllerAvailable()
    }

    override fun getRemoteController(): Wrapper<RemoteController>? {
        return Wrapper(DJIProductUtils.getRemoteController())
    }

    override fun getFlightController(): Wrapper<FlightController>? {
        return Wrapper(DJIProductUtils.getFlightController())
    }

    override fun isSDKAirLinkAvailable(): Boolean {
        // Checks for the Lightbridge air link specifically, which is the link the SDKAirLink-based
        // methods below operate on.
        return DJIProductUtils.isLightbridgeAirLinkAvailable()
    }

    override fun getAirLink(): Wrapper<AirLink>? {
        return Wrapper(DJIProductUtils.getAirLink())
    }

    override fun getSDKAirLink(): Wrapper<LightbridgeLink>? {
        return Wrapper(DJIProductUtils.getLightbridgeAirLink())
    }

    override fun getControllerMode(
        callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>,
        command: Command?
    ) {
        // With a controller present, the mode arrives asynchronously through
        // ControllerModeCallback; without one, the optional command runs in its place, and a null
        // command means nothing happens. If the controller is reported available but its wrapper
        // holds null, neither path runs.
        if (isRemoteControllerAvailable()) {
            getRemoteController()?.let {
                it.returnType?.let {
                    it.getMode(ControllerModeCallback(callbackInterfaceTwoParams))
                }
            }
        } else {
            command?.runCommand()
        }
    }

    override fun setControllerMode(
        controllerMode: Wrapper<RCControllerMode>,
        callbackInterface: CallbackOneParam<SDKError>
    ) {
        // The when is wrapped in an immediately invoked lambda to yield a value; a null wrapped
        // mode is sent as RCMode.UNKNOWN, the same as RCControllerMode.UNKNOWN.
        val mode: RCMode = {
            when (controllerMode.returnType) {
                RCControllerMode.MASTER -> RCMode.MASTER
                RCControllerMode.SLAVE -> RCMode.SLAVE
                RCControllerMode.UNKNOWN -> RCMode.UNKNOWN
                null -> RCMode.UNKNOWN
            }
        }()
        // With no controller, the mode is computed but never sent and callbackInterface is never
        // called.
        getRemoteController()?.let {
            it.returnType?.let {
                it.setMode(mode, SetControllerModeCallback(callbackInterface))
            }
        }
    }

    override fun setOnboardSDKDeviceData(onsuccess: ((ByteArray) -> Unit)?) {
        getFlightController()?.let { flightController ->
            flightController.returnType?.let {
                // onsuccess may be null and is handed to the adapter as given; received device
                // bytes reach it only through OnboardSdkDeviceDataCallback.
                it.setOnboardSDKDeviceDataCallback(OnboardSdkDeviceDataCallback(onsuccess))
            }
        }
    }

    override fun sendDataToOnboardDevice(
        byteArray: ByteArray,
        tag: String,
        callbackInterface: CallbackOneParam<SDKError>
    ) {
        // The elvis fires when the wrapped flight controller is null: the inner let then yields
        // null, the outer let returns it, and the message is logged under tag. callbackInterface
        // is not called in that case; otherwise the adapter gets both the bytes and the callback.
        getFlightController()?.let { flightController ->
            flightController.returnType?.let { controller ->
                controller.sendDataToOnboardSDKDevice(byteArray, SendDataToOnboardDeviceCallback(byteArray, callbackInterface))
            }
        } ?: Timber.tag(tag).d("Flight controller not available!")
    }

    /**
     * Result arrives asynchronously through the adapter; with no remote controller nothing happens
     * and the callback is never invoked, as in every remote controller call below.
     */
    override fun getRemoteControllerFirmwareVersion(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getFirmwareVersion(GetRemoteControllerFirmwareVersionCallback(callbackInterfaceTwoParams))
            }
        }
    }

    /**
     * Pairing start, state query and stop each go to the remote controller with their own adapter
     * instance around the caller's callback.
     */
    override fun startPairing(callbackInterface: CallbackOneParam<SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.startPairing(PairingCallback(callbackInterface))
            }
        }
    }

    override fun getPairingState(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKPairingState>, SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getPairingState(GetPairingStateCallback(callbackInterfaceTwoParams))
            }
        }
    }

    override fun stopPairing(callbackInterface: CallbackOneParam<SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.stopPairing(StopPairingCallback(callbackInterface))
            }
        }
    }

    /**
     * Both lambdas go to one MasterSearchingCallback instance, so the completion result and the
     * master-list updates of a search share a single adapter.
     */
    override fun startMasterSearching(
        onResult: (SDKError) -> Unit,
        onMasterListUpdate: (Array<SDKRCMasterInformation>) -> Unit
    ) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.startMasterSearching(MasterSearchingCallback(onResult, onMasterListUpdate))
            }
        }
    }

    override fun stopMasterSearching(callbackInterface: CallbackOneParam<SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.stopMasterSearching(StopMasterSearchingCallback(callbackInterface))
            }
        }
    }

    override fun getName(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getName(GetNameCallback(callbackInterfaceTwoParams))
            }
        }
    }

    /**
     * The name is passed to the SDK unchanged, with no length or character checks here; the
     * outcome comes back through RcNameCallback.
     */
    override fun setRCName(name: String, callbackInterface: CallbackOneParam<SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.setName(name, RcNameCallback(callbackInterface))
            }
        }
    }

    override fun getPassword(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getPassword(GetPasswordCallback(callbackInterfaceTwoParams))
            }
        }
    }

    /**
     * The password is passed on unchanged and unchecked, like the name in setRCName.
     */
    override fun setRCPassword(password: String, callbackInterface: CallbackOneParam<SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.setPassword(password, RcPasswordCallback(callbackInterface))
            }
        }
    }

    /**
     * tag is only forwarded to the adapter along with the caller's callback.
     */
    override fun getRCConnectedMasterCredentials(
        tag: String,
        callbackInterfaceTwoParams: CallbackTwoParams<SDKRCMasterInformation, SDKError>
    ) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getConnectedMasterCredentials(GetRCConnectedMasterCredentialsCallback(callbackInterfaceTwoParams, tag))
            }
        }
    }

    /**
     * Slave list and available masters both come back as arrays of SDKRCMasterInformation through
     * their adapters.
     */
    override fun getRCSlaveList(callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getSlaveList(GetRCSlaveListCallback(callbackInterfaceTwoParams))
            }
        }
    }

    /**
     * Installs a standing listener on the remote controller rather than a one-shot query, so
     * callbackInterface can be called repeatedly.
     */
    override fun setGimbalControlRequestFromSlaveCallback(callbackInterface: CallbackOneParam<SDKRCMasterInformation>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.setGimbalControlRequestFromSlaveCallback(GimbalControlRequestCallback(callbackInterface))
            }
        }
    }

    override fun getAvailableMasters(callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.getAvailableMasters(GetAvailableMastersCallback(callbackInterfaceTwoParams))
            }
        }
    }

    /**
     * tag travels to ConnectToMasterCallback with the caller's callback, and the status is
     * reported wrapped as StatusOfConnectionToMaster.
     */
    override fun connectToMaster(
        tag: String,
        information: SDKRCMasterInformation,
        callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<StatusOfConnectionToMaster>, SDKError>
    ) {
        // The SDK Credentials use only id, name and password, and are built before the controller
        // check, so they are created even when nothing is sent.
        val masterCredentials = Credentials(
            information.id,
            information.name,
            information.password
        )
        getRemoteController()?.let {
            it.returnType?.let {
                it.connectToMaster(
                    masterCredentials,
                    ConnectToMasterCallback(tag, callbackInterfaceTwoParams)
                )
            }
        }
    }

    /**
     * Maps to the remote controller's requestGimbalControl; the resulting state comes back wrapped
     * as SDKGimbalcontrolState together with tag.
     */
    override fun requestLegacyGimbalControl(
        tag: String,
        callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKGimbalcontrolState>, SDKError>
    ) {
        getRemoteController()?.let {
            it.returnType?.let {
                it.requestGimbalControl(RequestLegacyGimbalControlCallback(tag, callbackInterfaceTwoParams))
            }
        }
    }

    /**
     * Listener the SDK calls with remote controller hardware state; it turns each update into the
     * app's HwState for every registered callback. The copy-on-write list lets callbacks be added
     * or removed from other threads, or during delivery, without disturbing an iteration already
     * under way.
     */
    private object SDKHardwareStateCallback : HardwareState.HardwareStateCallback {
        private var callbacks: CopyOnWriteArrayList<CallbackOneParam<HwState>> =
            CopyOnWriteArrayList()

        fun addCallback(callback: CallbackOneParam<HwState>) {
            // contains uses equals, so registering the same callback twice still delivers once per
            // update.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<HwState>) {
            if (callbacks.contains(callback))
                callbacks.remove(callback)
        }

        override fun onUpdate(hwState: HardwareState) {
            // The click flag is read once per update and shared by every HwState built from it.
            val clicked = hwState.c1Button.isClicked
            callbacks.forEach { callback ->
                // Updates are only forwarded while the switch is retracted or deployed
                val state = when (hwState.transformationSwitch?.state) {
                    HardwareState.TransformationSwitch.State.RETRACT -> HwState.State.RETRACT
                    HardwareState.TransformationSwitch.State.DEPLOY -> HwState.State.DEPLOY
                    else -> return@forEach
                }
                // A fresh HwState is built per callback; of the sticks, only left vertical, right
                // vertical and right horizontal positions are forwarded, with the SDK values
                // passed through unscaled.
                callback.runCommand(
                    HwState(
                        clicked,
                        hwState.c1Button.isPresent,
                        state,
                        hwState.leftStick.verticalPosition,
                        hwState.rightStick.verticalPosition,
                        hwState.rightStick.horizontalPosition
                    )
                )
            }
        }
    }

    /**
     * Only adds to the listener list; updates start once assignAllRCCallbacks has attached
     * SDKHardwareStateCallback to the controller.
     */
    override fun registerCallbackHwState(callbackInterface: CallbackOneParam<HwState>) {
        SDKHardwareStateCallback.addCallback(callbackInterface)
    }

    override fun unregisterCallbackHwState(callbackInterface: CallbackOneParam<HwState>) {
        SDKHardwareStateCallback.removeCallback(callbackInterface)
    }

    /**
     * Same rule as hardware state: delivery needs assignAllRCCallbacks, though a stored charge
     * value is replayed on registration.
     */
    override fun registerCallbackBatteryState(callbackInterface: CallbackOneParam<Int>) {
        SDKBatteryStateCallback.addCallback(callbackInterface)
    }

    override fun unregisterCallbackBatteryState(callbackInterface: CallbackOneParam<Int>) {
        SDKBatteryStateCallback.removeCallback(callbackInterface)
    }

    override fun registerCallbackRemoteFirmwareState(callbackInterface: CallbackOneParam<Int>) {
    }

    override fun unregisterCallbackRemoteFirmwareState(callbackInterface: CallbackOneParam<Int>) {
    }

    override fun getAirFirmwareVersion(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
    }

    override fun registerMicroHardTelemetryAir(callbackInterface: CallbackOneParam<BoardTemperatures>) {
    }

    override fun unregisterMicroHardTelemetryAir(callbackInterface: CallbackOneParam<BoardTemperatures>) {
    }

    override fun registerMicroHardTelemetryGround(callbackInterface: CallbackOneParam<BoardTemperatures>) {
    }

    override fun unregisterMicroHardTelemetryGround(callbackInterface: CallbackOneParam<BoardTemperatures>) {
    }

    override fun registerVideoQualityCallback(callbackInterface: CallbackOneParam<VideoQuality>) {
    }

    override fun unregisterVideoQualityCallback(callbackInterface: CallbackOneParam<VideoQuality>) {
    }

    /**
     * Antenna listeners receive nothing until assignAllLBCallbacks has attached the RSSI objects
     * to the Lightbridge link.
     */
    override fun registerRCAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkRCAntennaCallback.addCallback(callbackInterface)
    }

    override fun unregisterRCAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkRCAntennaCallback.removeCallback(callbackInterface)
    }

    override fun registerAircraftAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkAircraftAntennaCallback.addCallback(callbackInterface)
    }

    override fun unregisterAircraftAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkAircraftAntennaCallback.removeCallback(callbackInterface)
    }


    /**
     * Keeps the last charge update so late subscribers get a value at once instead of waiting for
     * the next SDK update.
     */
    private object SDKBatteryStateCallback : ChargeRemaining.Callback {
        private var previousBatteryInfo: ChargeRemaining? = null

        private var callbacks: CopyOnWriteArrayList<CallbackOneParam<Int>> =
            CopyOnWriteArrayList()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
                // Replay: if an 80 percent update arrived earlier, the new callback is called with
                // 80 right here; before any update previousBatteryInfo is null and nothing is
                // sent. A duplicate registration skips the whole block, so it gets no replay
                // either.
                previousBatteryInfo?.let {
                    callback.runCommand(it.remainingChargeInPercent)
                }
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback))
                callbacks.remove(callback)
        }

        override fun onUpdate(batteryInfo: ChargeRemaining) {
            // Stored before the fan-out, so a callback added during delivery, which the list
            // snapshot excludes, still gets this value through the replay in addCallback.
            previousBatteryInfo = batteryInfo
            callbacks.forEach { callback ->
                callback.runCommand(batteryInfo.remainingChargeInPercent)
            }
        }
    }

    /**
     * Forwards only updates in which the RSSI and both antennas are present. Otherwise the
     * listeners get nothing for that update.
     */
    internal object SdkRCAntennaRSSICallback: LightbridgeLink.AntennaRSSICallback {

        internal var callbacks: CopyOnWriteArrayList<CallbackOneParam<SdkAntenna>> =
            CopyOnWriteArrayList()

        fun addCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (callbacks.contains(callback))
                callbacks.remove(callback)
        }

        override fun onUpdate(rssi: LightbridgeAntennaRSSI?) {
            // rssi itself is unused once checked; the two antenna values go into one SdkAntenna
            // shared by every callback for this update.
            MultipleLet.safeLet(rssi, rssi?.antenna1, rssi?.antenna2) { _, antenna1, antenna2 ->
                SdkAntenna(antenna1, antenna2).let { sdkRcAntennaTx ->
                    callbacks.forEach { sdkAntennaCommand ->
                        try {
                            // Each callback runs in its own try, so an exception from one is
                            // printed and the remaining callbacks still get the update.
                            sdkAntennaCommand.runCommand(sdkRcAntennaTx)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Same filtering and fan-out as SdkRCAntennaRSSICallback, but assignAllLBCallbacks attaches it
     * to the aircraft-side antenna RSSI, and it keeps its own separate listener list.
     */
    internal object SdkAircraftAntennaRSSICallback: LightbridgeLink.AntennaRSSICallback {

        internal var callbacks: CopyOnWriteArrayList<CallbackOneParam<SdkAntenna>> =
            CopyOnWriteArrayList()

        fun addCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (callbacks.contains(callback))
                callbacks.remove(callback)
        }

        override fun onUpdate(rssi: LightbridgeAntennaRSSI?) {
            MultipleLet.safeLet(rssi, rssi?.antenna1, rssi?.antenna2) { _, antenna1, antenna2 ->
                SdkAntenna(antenna1, antenna2).let { sdkRcAntennaTx ->
                    callbacks.forEach { sdkAntennaCommand ->
                        try {
                            sdkAntennaCommand.runCommand(sdkRcAntennaTx)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }


    /**
     * These fields hold the nested listener objects; assignAllRCCallbacks and assignAllLBCallbacks
     * hand them to the SDK, and the antenna fields also serve the register methods, while hardware
     * and battery registration call the objects directly.
     */
    private var mSDKHwStateCallback: HardwareState.HardwareStateCallback =
        SDKHardwareStateCallback
    private var mSdkRCAntennaCallback: SdkRCAntennaRSSICallback =
        SdkRCAntennaRSSICallback
    private var mSdkAircraftAntennaCallback: SdkAircraftAntennaRSSICallback =
       SdkAircraftAntennaRSSICallback
    private var mSDKBatteryStateCallback: ChargeRemaining.Callback =
        SDKBatteryStateCallback


    override fun getHDMIVideoFeed(): Wrapper<VideoFeeder.VideoFeed>? {
        // Feed used when createVideoStreamSource is called with cameraSource 0.
        return Wrapper(DJIProductUtils.getHDMIVideoFeed())
    }

    override fun getAVVideoFeed(): Wrapper<VideoFeeder.VideoFeed>? {
        // Feed used when createVideoStreamSource is called with cameraSource 1.
        return Wrapper(DJIProductUtils.getAVVideoFeed())
    }

    /**
     * command runs only for the Fenvara drone, which the SDK reports as UNKNOWN_AIRCRAFT. For any
     * other product, or none, nothing happens.
     */
    override fun createVideoFeed(command: Command) {
        when (getProductInstance()?.returnType?.model) {
            Model.UNKNOWN_AIRCRAFT -> command.runCommand()
            else -> {}
        }
    }

    override fun createVideoStreamSource(
        tag: String,
        activity: Activity,
        surface: SurfaceTexture,
        surfaceWidth: Int,
        surfaceHeight: Int,
        cameraSource: Int,
        callback: CallbackOneMethodTwoParams<ByteArray, Int>,
        action: Command
    ) {
        // Example: cameraSource 0 selects the Camera stream source and, further down, the HDMI
        // feed; 1 selects Fpv and the AV feed; any other value selects Unknown and attaches no
        // feed at all.
        val videoStreamSource = when (cameraSource) {
            0 -> UsbAccessoryService.VideoStreamSource.Camera
            1 -> UsbAccessoryService.VideoStreamSource.Fpv
            else -> UsbAccessoryService.VideoStreamSource.Unknown
        }

        // Created only when none is stored, so repeated calls reuse the manager built with the
        // first activity, surface and size and only switch its source. action runs only after a
        // successful creation, not on reuse or on failure.
        if (DJIProductUtils.getDJICodecManager() == null) {
            try {
                DJIProductUtils.setDJICodecManager(
                    DJICodecManager(
                        activity,
                        surface,
                        surfaceWidth,
                        surfaceHeight,
                        videoStreamSource
                    )
                )
                action.runCommand()
            } catch (e: Exception) {
                // A failed construction is logged and the method carries on; with no manager
                // stored, switchSource is skipped but the feed callback is still attached.
                Timber.tag(tag)
                    .e("createVideoStreamSource() - DJI codec manager failed to initialize ${e.message}")
            }
        }

        // Set before any feed is attached, so this path never lets onReceive reach the lateinit
        // field unset; a later call replaces the consumer for whichever feed is active.
        mSdkVideoCallback.setCallback(callback)
        DJIProductUtils.getDJICodecManager()?.let { codecManager ->
            codecManager.switchSource(videoStreamSource)
        }
        // Detach from both feeds first, but only where the feed's current callback is this very
        // object, so callbacks set elsewhere stay in place and the shared callback ends up on at
        // most one feed.
        getAVVideoFeed()?.returnType?.apply {
            if (getCallback() === mSdkVideoCallback) setCallback(null)
        }
        getHDMIVideoFeed()?.returnType?.apply {
            if (getCallback() === mSdkVideoCallback) setCallback(null)
        }
        when (cameraSource) {
            0 -> getHDMIVideoFeed()?.returnType?.setCallback(mSdkVideoCallback)
            1 -> getAVVideoFeed()?.returnType?.setCallback(mSdkVideoCallback)
        }
    }

    override fun cleanVideoSurface(command: Command) {
        // With no stored manager nothing runs, command included. Clearing the stored manager makes
        // the next createVideoStreamSource build a new one for its surface and size.
        DJIProductUtils.getDJICodecManager()?.apply {
            cleanSurface()
            destroyCodec()
            DJIProductUtils.setDJICodecManager(null)
            command.runCommand()
        }
    }

    override fun sendDataToDecoder(frame: ByteArray, size: Int, videoSource: Int) {
        // Frames are dropped when no codec manager exists; size and videoSource reach the decoder
        // as given.
        DJIProductUtils.getDJICodecManager()?.sendDataToDecoder(frame, size, videoSource)
    }

    /**
     * Holds one consumer at a time: setCallback replaces the previous one and onReceive forwards
     * every buffer and size unchanged. setCallback must run before any feed delivers data, since
     * the field is lateinit.
     */
    private object SDKVideoCallback : VideoFeeder.VideoDataCallback {
        private lateinit var callback: CallbackOneMethodTwoParams<ByteArray, Int>

        fun setCallback(callback: CallbackOneMethodTwoParams<ByteArray, Int>) {
            this.callback = callback
        }

        override fun onReceive(videoBuffer: ByteArray, size: Int) {
            callback.onVideoBytesReceive(videoBuffer, size)
        }
    }

    override fun setBandwidthAllocationForVideoInputPort(bandwidthAllocation: Float, callbackInterface: CallbackOneParam<Boolean>) {
        // As in the other Lightbridge setters below, nothing happens and callbackInterface is
        // never called when the Lightbridge air link is unavailable.
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setBandwidthAllocationForLBVideoInputPort(
                        bandwidthAllocation,
                        SetBandwidthAllocationForVideoInputPortCallback(callbackInterface)
                    )
                }
            }
        }
    }

    override fun setBandwidthAllocationForHDMIVideoInputPort(bandwidthAllocation: Float, callbackInterface: CallbackOneParam<Boolean>) {
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setBandwidthAllocationForHDMIVideoInputPort(
                        bandwidthAllocation,
                        SetBandwidthAllocationForHDMIVideoInputPortCallback(callbackInterface)
                    )
                }
            }
        }
    }

    override fun setSecondaryVideoDisplay(mode: SDKSecondaryVideoDisplayMode, callbackInterface: CallbackOneParam<Boolean>) {
        if (isSDKAirLinkAvailable()) {
            // Unrecognised modes are logged and still passed to the SDK, as a null display mode.
            val displayMode: LightbridgeSecondaryVideoDisplayMode? = when(mode){
                SDKSecondaryVideoDisplayMode.SOURCE_1_MAIN -> LightbridgeSecondaryVideoDisplayMode.SOURCE_1_MAIN
                SDKSecondaryVideoDisplayMode.SOURCE_1_ONLY -> LightbridgeSecondaryVideoDisplayMode.SOURCE_1_ONLY
                SDKSecondaryVideoDisplayMode.SOURCE_2_MAIN -> LightbridgeSecondaryVideoDisplayMode.SOURCE_2_MAIN
                SDKSecondaryVideoDisplayMode.SOURCE_2_ONLY -> LightbridgeSecondaryVideoDisplayMode.SOURCE_2_ONLY
                else -> {
                    Timber.tag("DjiSDKManagerImpl").e("setSecondaryVideoDisplay, unknown mode requested: $mode")
                    null
                }
            }

            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setSecondaryVideoDisplay(displayMode, SecondaryVideoDisplayCallback(callbackInterface))
                }
            }
        }
    }

    override fun setSecondaryVideoOutputEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>) {
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setSecondaryVideoOutputEnabled(isEnabled, SecondaryVideoOutputEnabledCallback(callbackInterface))
                }
            }
        }
    }

    override fun setEXTVideoInputPortEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>) {
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setEXTVideoInputPortEnabled(isEnabled, ExtVideoInputPortEnabledCallback(callbackInterface))
                }
            }
        }
    }

    override fun setSecondaryVideoOutputPort(airLinkPort: SDKSecondaryVideoOutputPort, callbackInterface: CallbackOneParam<Boolean>) {
        // The port is mapped before the availability check, so it is computed even when nothing is
        // sent; the when covers all three app ports.
        val port: LightbridgeSecondaryVideoOutputPort
        port = when(airLinkPort) {
            SDKSecondaryVideoOutputPort.HDMI -> LightbridgeSecondaryVideoOutputPort.HDMI
            SDKSecondaryVideoOutputPort.SDI -> LightbridgeSecondaryVideoOutputPort.SDI
            SDKSecondaryVideoOutputPort.Unknown -> LightbridgeSecondaryVideoOutputPort.Unknown
        }
        
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setSecondaryVideoOutputPort(port, SecondaryVideoOutputPortCallback(callbackInterface))
                }
            }
        }
    }

    override fun setSecondaryVideoOutputFormat(sdkSecondaryVideoFormat: SDKSecondaryVideoFormat, airLinkPort: SDKSecondaryVideoOutputPort, callbackInterface: CallbackOneParam<Boolean>, command: Command) {
        // Formats outside the twelve listed are logged and passed on as null; each listed name
        // maps to the same-named SDK value, e.g. RESOLUTION_720P_50FPS to
        // LightbridgeSecondaryVideoFormat.RESOLUTION_720P_50FPS.
        val format: LightbridgeSecondaryVideoFormat? = when(sdkSecondaryVideoFormat) {
            SDKSecondaryVideoFormat.RESOLUTION_1080I_50FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080I_50FPS
            SDKSecondaryVideoFormat.RESOLUTION_1080I_60FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080I_60FPS
            SDKSecondaryVideoFormat.RESOLUTION_1080P_24FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_24FPS
            SDKSecondaryVideoFormat.RESOLUTION_1080P_25FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_25FPS
            SDKSecondaryVideoFormat.RESOLUTION_1080P_30FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_30FPS
            SDKSecondaryVideoFormat.RESOLUTION_1080P_50FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_50FPS
            SDKSecondaryVideoFormat.RESOLUTION_1080P_60FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_1080P_60FPS
            SDKSecondaryVideoFormat.RESOLUTION_720P_24FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_720P_24FPS
            SDKSecondaryVideoFormat.RESOLUTION_720P_25FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_720P_25FPS
            SDKSecondaryVideoFormat.RESOLUTION_720P_30FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_720P_30FPS
            SDKSecondaryVideoFormat.RESOLUTION_720P_50FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_720P_50FPS
            SDKSecondaryVideoFormat.RESOLUTION_720P_60FPS -> LightbridgeSecondaryVideoFormat.RESOLUTION_720P_60FPS
            else -> {
                Timber.tag("DjiSDKManagerImpl").e("setSecondaryVideoOutputFormat, unknown format requested: $sdkSecondaryVideoFormat")
                null
            }
        }

        val port: LightbridgeSecondaryVideoOutputPort
        port = when(airLinkPort) {
            SDKSecondaryVideoOutputPort.HDMI -> LightbridgeSecondaryVideoOutputPort.HDMI
            SDKSecondaryVideoOutputPort.SDI -> LightbridgeSecondaryVideoOutputPort.SDI
            SDKSecondaryVideoOutputPort.Unknown -> LightbridgeSecondaryVideoOutputPort.Unknown
        }

        // Unlike most setters here, the command runs when the air link is unavailable; it does not
        // run after a request is sent.
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setSecondaryVideoOutputFormat(format, port, SecondaryVideoOutputFormatCallback(callbackInterface))
                }
            }
        }
        else {
            command.runCommand()
        }
    }

    override fun setSecondaryVideoOSDEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>) {
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setSecondaryVideoOSDEnabled(isEnabled, SecondaryVideoOsdEnabledCallback(callbackInterface))
                }
            }
        }
    }
    /**
     * Reads the format currently set for one output port; with no air link the command runs
     * instead and callbackInterfaceTwoParams is never called.
     */
    override fun getSecondaryVideoOutputFormatForPort(airLinkPort: SDKSecondaryVideoOutputPort, callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKSecondaryVideoFormat>, SDKError>, command: Command) {
        if (isSDKAirLinkAvailable()) {
            val port: LightbridgeSecondaryVideoOutputPort
            port = when(airLinkPort) {
                SDKSecondaryVideoOutputPort.HDMI -> LightbridgeSecondaryVideoOutputPort.HDMI
                SDKSecondaryVideoOutputPort.SDI -> LightbridgeSecondaryVideoOutputPort.SDI
                SDKSecondaryVideoOutputPort.Unknown -> LightbridgeSecondaryVideoOutputPort.Unknown
            }

            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.getSecondaryVideoOutputFormatForPort(port, GetSecondaryVideoOutputFormatForPortCallback(callbackInterfaceTwoParams))
                }
            }
        }
        else {
            command.runCommand()
        }
    }

    /**
     * Channel and data-rate calls pass three gates: a connected product, an air link on that
     * product supporting Lightbridge, and a non-null Lightbridge link from DJIProductUtils.
     * Failing any gate returns silently with no callback.
     */
    override fun getChannelSelectionMode(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError>) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    product.airLink?.let { it ->
                        if (it.isLightbridgeLinkSupported) {
                            getSDKAirLink()?.let { sdkAirLink ->
                                sdkAirLink.returnType?.let { airLink ->
                                    airLink.getChannelSelectionMode(ChannelSelectionModeCallback(callbackInterfaceTwoParams))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setChannelSelectionMode(sdkChannelSelectionMode: SDKChannelSelectionMode, callbackInterface: CallbackOneParam<SDKError>) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    product.airLink?.let { it ->
                        if (it.isLightbridgeLinkSupported) {
                            // SDKChannelSelectionMode.UNKNOWN is sent as the SDK UNKNOWN rather
                            // than rejected, and the requested app mode also goes to the adapter.
                            val channelSelectionMode = when (sdkChannelSelectionMode) {
                                SDKChannelSelectionMode.AUTO -> ChannelSelectionMode.AUTO
                                SDKChannelSelectionMode.MANUAL -> ChannelSelectionMode.MANUAL
                                SDKChannelSelectionMode.UNKNOWN -> ChannelSelectionMode.UNKNOWN
                            }
                            getSDKAirLink()?.let { sdkAirLink ->
                                sdkAirLink.returnType?.let { airLink ->
                                    airLink.setChannelSelectionMode(
                                        channelSelectionMode,
                                        SetChannelSelectionModeCallback(
                                            sdkChannelSelectionMode,
                                            callbackInterface
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getRadioChannelNumber(callbackInterfaceTwoParams: CallbackTwoParams<Int, SDKError>) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    product.airLink?.let { it ->
                        if (it.isLightbridgeLinkSupported) {
                            getSDKAirLink()?.let { sdkAirLink ->
                                sdkAirLink.returnType?.let { airLink ->
                                    airLink.getChannelNumber(GetRadioChannelNumberCallback(callbackInterfaceTwoParams))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The channel number is sent with no range check here, and the adapter also receives it.
     */
    override fun setRadioChannelNumber(number: Int, callbackInterface: CallbackOneParam<SDKError>) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    product.airLink?.let { it ->
                        if (it.isLightbridgeLinkSupported) {
                            getSDKAirLink()?.let { sdkAirLink ->
                                sdkAirLink.returnType?.let { airLink ->
                                    airLink.setChannelNumber(number, RadioChannelNumberCallback(number, callbackInterface))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same gates as getDataRate, except the Lightbridge check reads the air link through
     * getAirLink() rather than product.airLink; results go to plain lambdas, onsuccess with an Int
     * and onerror with a String.
     */
    override fun getDataRateAndUpdate(onsuccess: (Int) -> Unit, onerror: (String) -> Unit) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    getAirLink()?.let { airLink ->
                        airLink.returnType?.let { airLinkInstance ->
                            if (airLinkInstance.isLightbridgeLinkSupported) {
                                getSDKAirLink()?.let { sdkAirLink ->
                                    sdkAirLink.returnType?.let { airLink ->
                                        airLink.getDataRate(GetDataRateAndUpdateCallback(onsuccess, onerror))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getDataRate(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKDataRate>, SDKError>) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    product.airLink?.let { it ->
                        if (it.isLightbridgeLinkSupported) {
                            getSDKAirLink()?.let { sdkAirLink ->
                                sdkAirLink.returnType?.let { airLink ->
                                    airLink.getDataRate(GetDataRateCallback(callbackInterfaceTwoParams))
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setDataRate(sdkDataRate: SDKDataRate, callbackInterface: CallbackOneParam<SDKError>) {
        getProductInstance()?.let { productInstance ->
            productInstance.returnType?.let { product ->
                if (product.isConnected) {
                    product.airLink?.let { it ->
                        if (it.isLightbridgeLinkSupported) {
                            // Example: BANDWIDTH_8_MBPS becomes
                            // LightbridgeDataRate.BANDWIDTH_8_MBPS; the original app value also
                            // travels to DataRateCallback.
                            val sdkDataRateInternal = when (sdkDataRate) {
                                SDKDataRate.BANDWIDTH_4_MBPS -> LightbridgeDataRate.BANDWIDTH_4_MBPS
                                SDKDataRate.BANDWIDTH_6_MBPS -> LightbridgeDataRate.BANDWIDTH_6_MBPS
                                SDKDataRate.BANDWIDTH_8_MBPS -> LightbridgeDataRate.BANDWIDTH_8_MBPS
                                SDKDataRate.BANDWIDTH_10_MBPS -> LightbridgeDataRate.BANDWIDTH_10_MBPS
                                SDKDataRate.UNKNOWN -> LightbridgeDataRate.UNKNOWN
                            }
                            getSDKAirLink()?.let { sdkAirLink ->
                                sdkAirLink.returnType?.let { airLink ->
                                    airLink.setDataRate(sdkDataRateInternal,
                                        DataRateCallback(sdkDataRate, callbackInterface)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setChannelInterferenceCallback(tag: String, callbackInterface: CallbackOneParam<ArrayList<SDKChannelInterference>>) {
        if (isSDKAirLinkAvailable()) {
            // Only ArrayIndexOutOfBoundsException raised while installing the listener is caught
            // and logged under tag; other exceptions reach the caller.
            try {
                getSDKAirLink()?.let { sdkAirLink ->
                    sdkAirLink.returnType?.let { airLink ->
                        airLink.setChannelInterferenceCallback(SetChannelInterferenceCallback(callbackInterface))

                    }
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                Log.e(tag, e.message)
            }
        }
    }

    /**
     * Must run once the controller or robot is present for registered callbacks to start receiving
     * data, since the register methods only fill listener lists. Each threshold is checked on its
     * own, with the state read again, so a state meeting both attaches both sets.
     */
    override fun catchUpWithConnectionState() {
        if (SDKConnectionStateManager.getInstance().getConnectionState() >= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
            assignAllRCCallbacks()
        }
        if (SDKConnectionStateManager.getInstance().getConnectionState()  >= BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
            assignAllLBCallbacks()
        }
    }

    /**
     * Attaches the hardware-state and charge listeners to the remote controller; the controller is
     * fetched separately for each attachment.
     */
    private fun assignAllRCCallbacks() {
        if (isRemoteControllerAvailable()) {
            getRemoteController()?.let { rc ->
                rc.returnType?.let { remoteController ->
                    remoteController.setHardwareStateCallback(mSDKHwStateCallback)
                }
            }
            getRemoteController()?.let { rc ->
                rc.returnType?.let { remoteController ->
                    remoteController.setChargeRemainingCallback(mSDKBatteryStateCallback)
                }
            }
        }
    }

    /**
     * Attaches four listeners: aircraft and remote controller antenna RSSI on the Lightbridge
     * link, uplink and downlink quality on the general air link. Running it again hands over the
     * same objects, whose listener lists are kept, so registered callbacks stay registered.
     */
    private fun assignAllLBCallbacks() {
        if (isSDKAirLinkAvailable()) {
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setAircraftAntennaRSSICallback(mSdkAircraftAntennaCallback)
                }
            }
            getSDKAirLink()?.let { sdkAirLink ->
                sdkAirLink.returnType?.let { airLink ->
                    airLink.setRemoteControllerAntennaRSSICallback(mSdkRCAntennaCallback)
                }
            }
            getAirLink()?.let { airLink ->
                airLink.returnType?.let { airLinkInstance ->
                    airLinkInstance.setUplinkSignalQualityCallback(mSDKUplinkSignalQualityCallback)
                }
            }
            getAirLink()?.let { airLink ->
                airLink.returnType?.let { airLinkInstance ->
                    airLinkInstance.setDownlinkSignalQualityCallback(mSDKDownlinkSignalQualityCallback)
                }
            }
        }
    }

    /**
     * Registration works before attachment; quality values start arriving once
     * assignAllLBCallbacks has run.
     */
    override fun registerUplinkSignalQuality(callbackInterface: CallbackOneParam<Int>) {
        mSDKUplinkSignalQualityCallback.addCallback(callbackInterface)
    }

    override fun unregisterUplinkSignalQuality(callbackInterface: CallbackOneParam<Int>) {
        mSDKUplinkSignalQualityCallback.removeCallback(callbackInterface)
    }

    override fun registerDownlinkSignalQuality(callbackInterface: CallbackOneParam<Int>) {
        mSDKDownlinkSignalQualityCallback.addCallback(callbackInterface)
    }

    override fun unregisterDownlinkSignalQuality(callbackInterface: CallbackOneParam<Int>) {
        mSDKDownlinkSignalQualityCallback.removeCallback(callbackInterface)
    }

    /**
     * Forwards each uplink quality value unchanged, without filtering or a stored last value, so a
     * new callback waits for the next update.
     */
    private object SDKUplinkSignalQualityCallback : SignalQualityCallback {
        private var callbacks: CopyOnWriteArrayList<CallbackOneParam<Int>> =
            CopyOnWriteArrayList()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback))
                callbacks.remove(callback)
        }

        override fun onUpdate(quality: Int) {
            callbacks.forEach { callback ->
                callback.runCommand(quality)
            }
        }
    }

    /**
     * Mirror of the uplink listener for downlink quality; separate lists let a callback follow one
     * direction only.
     */
    private object SDKDownlinkSignalQualityCallback : SignalQualityCallback {
        private var callbacks: CopyOnWriteArrayList<CallbackOneParam<Int>> =
            CopyOnWriteArrayList()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback))
                callbacks.remove(callback)
        }

        override fun onUpdate(quality: Int) {
            callbacks.forEach { callback ->
                callback.runCommand(quality)
            }
        }
    }

    /**
     * The register methods and assignAllLBCallbacks reach the two signal-quality listeners through
     * these fields.
     */
    private var mSDKUplinkSignalQualityCallback: SDKUplinkSignalQualityCallback = SDKUplinkSignalQualityCallback
    private var mSDKDownlinkSignalQualityCallback: SDKDownlinkSignalQualityCallback = SDKDownlinkSignalQualityCallback
}
