/*
 * Implements the SDKManager interface as one process-wide object on top of the MarisSDK instance.
 * Connection queries are answered from how many network boards discovery has found. One-shot
 * requests are forwarded to the SDK, and their results come back as Wrapper and SDKError values.
 * Streaming updates pass through private fan-out objects that copy each SDK report to their
 * listener lists. Listeners can be registered at any time, but data only reaches them after
 * catchUpWithConnectionState wires the fan-out objects to the SDK. Video start and stop share one
 * worker thread, a started flag and a stored Surface, so a start takes effect again only after
 * cleanVideoSurface.
 */
package com.fenvara.GroundStation.sdk

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.Surface
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager
import com.fenvara.GroundStation.utils.listeners.maris.MarisAircraftAntennaRSSICallback
import com.fenvara.GroundStation.utils.listeners.maris.MarisRemoteControllerAntennaRSSICallback
import com.fenvara.GroundStation.utils.listeners.maris.MarisRemoteControllerHardwareStateCallback
import com.fenvara.GroundStation.warnings.Command
import com.fenvara.MarisSDK
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.MicrohardScanChannelMode
import com.fenvara.MicrohardTelemetry
import com.fenvara.RFInfo
import com.fenvara.RcLoop
import com.fenvara.StreamingInfo
import com.fenvara.TypeWrapper
import dji.common.error.DJIError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * As a Kotlin object it holds one copy of the fields below for the whole process, and the SDK
 * handle is fetched once, when the object is first initialised.
 */
object MarisSDKManagerImpl: SDKManager {

    // MARIS related class attributes
    private val mMarisSDK: MarisSDK = MarisSDK.getInstance()
    /**
     * MarisUtils is itself an object; this field only aliases it.
     */
    private val mMarisUtils: MarisUtils = MarisUtils
    /**
     * Last deploy or retract position decoded by SDKHardwareStateCallback from channel 15. It
     * starts at DEPLOY and keeps its value when channel 15 reads outside 0..3, so an out-of-range
     * reading repeats the previous state instead of resetting it.
     */
    private var mState: HwState.State = HwState.State.DEPLOY

    //Callbacks
    private val mSDKHwStateCallback: SDKHardwareStateCallback = SDKHardwareStateCallback
    private val mSDKBatteryStateCallback: SDKBatteryStateCallback = SDKBatteryStateCallback
    private val mSDKRemoteFirmwareCallback: SDKRemoteFirmwareCallback = SDKRemoteFirmwareCallback
    private val mSdkAircraftAntennaRssiCallback: SdkAircraftAntennaRSSICallback = SdkAircraftAntennaRSSICallback
    private val mSdkRCAntennaRssiCallback: SdkRCAntennaRSSICallback = SdkRCAntennaRSSICallback
    private val mSDKUplinkSignalQualityCallback: SDKSignalUplinkQualityCallback = SDKSignalUplinkQualityCallback
    private val mSDKDownlinkSignalQualityCallback: SDKSignalDownlinkQualityCallback = SDKSignalDownlinkQualityCallback
    private val mMicroHardTelemetryGroundCallback: MicroHardTelemetryGroundCallback = MicroHardTelemetryGroundCallback
    private val mMicroHardTelemetryAirCallback: MicroHardTelemetryAirCallback = MicroHardTelemetryAirCallback
    private val mMarisVideoQualityCallback: MarisVideoQualityCallback = MarisVideoQualityCallback

    //MARIS callbacks
    private val mMarisRemoteControllerHardwareStateCallbacks: MarisRemoteControllerHardwareStateCallback = MarisRemoteControllerHardwareStateCallback
    private val mMarisRemoteControllerAntennaRSSICallback: MarisRemoteControllerAntennaRSSICallback = MarisRemoteControllerAntennaRSSICallback
    private val mMarisAircraftAntennaRssiCallback: MarisAircraftAntennaRSSICallback = MarisAircraftAntennaRSSICallback
    /**
     * True from a successful startVideo in createVideoStreamSource until the next
     * cleanVideoSurface. It is read and written only inside work run on mMarisVideoScheduler, so
     * start and stop see it in call order.
     */
    private var mMarisVideoStarted: Boolean = false
    /**
     * Set by createVideoFeed and never cleared, so setupVideo runs at most once per process.
     */
    private var mMarisVideoSetup: Boolean = false
    /**
     * Surface handed to startVideo, released after stopVideo.
     */
    private var mMarisSurface: Surface? = null
    /**
     * Single worker thread, so video start and stop run one at a time in call order.
     */
    private val mMarisVideoScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    /**
     * Defers to the default implementation in SDKManager.
     */
    override fun updateRCrole() {
        super.updateRCrole()
    }


    override fun getProductInstance(): Wrapper<SDKModel>? {
        return getModel()
    }

    /**
     * The model depends only on the controller side: any count of one or more discovered boards
     * yields MARIS_MODEL, and zero boards yields null.
     */
    override fun getModel(): Wrapper<SDKModel>? {
        if (isRemoteControllerConnected()) {
            return Wrapper(SDKModel.MARIS_MODEL)
        }
        return null
    }

    /**
     * The board count is the connection signal: exactly two boards mean the air side is present
     * too. For example, with one board isRemoteControllerConnected is true while this returns
     * false; a count of three also makes this false.
     */
    override fun isProductConnected(): Boolean {
        return mMarisSDK.networkBoardDiscovery.boards.size == 2
    }

    override fun isRemoteControllerConnected(): Boolean {
        return mMarisSDK.networkBoardDiscovery.boards.size >= 1
    }

    override fun isRemoteControllerAvailable():  Boolean{
        return isRemoteControllerConnected()
    }

    /**
     * Same two-board test as isProductConnected. isSDKAirLinkAvailable, getAirLink and
     * getSDKAirLink all rest on it.
     */
    override fun isFlightControllerAvailable(): Boolean {
        return (mMarisSDK.networkBoardDiscovery.boards.size == 2)
    }

    /**
     * Same result as getModel: a wrapper whenever at least one board is discovered.
     */
    override fun getRemoteController(): Wrapper<SDKModel>? {
        return getModel()
    }

    /**
     * Uses the two-board test and builds the wrapper itself rather than calling getModel. It is
     * therefore null whenever the count is not exactly two, even when the controller alone is
     * connected.
     */
    override fun getFlightController(): Wrapper<SDKModel>? {
        return if (mMarisSDK.networkBoardDiscovery.boards.size == 2) {
            Wrapper(SDKModel.MARIS_MODEL)
        } else {
            null
        }
    }

    /**
     * Air link availability and the air link wrapper both reduce to the flight-controller checks
     * above.
     */
    override fun isSDKAirLinkAvailable() : Boolean {
        return isFlightControllerAvailable()
    }
    override fun getAirLink(): Wrapper<SDKModel>? {
        return getFlightController()
    }

    override fun getSDKAirLink(): Wrapper<SDKModel>? {
        return getAirLink()
    }


    /**
     * When the controller is available it always reports MASTER. Otherwise neither callback method
     * is called and command runs instead, so command is the only signal a caller gets on that
     * path.
     */
    override fun getControllerMode(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>, command: Command?) {
        if (isRemoteControllerAvailable()) {
            callbackInterfaceTwoParams.onSuccess(Wrapper(RCControllerMode.MASTER))
        } else {
            command?.runCommand()
        }
    }

    override fun setControllerMode(controllerMode: Wrapper<RCControllerMode>, callbackInterface: CallbackOneParam<SDKError>) {
        when (controllerMode.returnType) {
            RCControllerMode.MASTER -> {
                val model = SDKModel.MARIS_MODEL
            }
            RCControllerMode.SLAVE -> {
                val model = SDKModel.MARIS_MODEL
            }

            RCControllerMode.UNKNOWN -> {
                val model = SDKModel.MARIS_MODEL
            }
            null -> {}
        }
    }

    /**
     * Each successful read with a non-null byte array is forwarded to onsuccess. A null payload, a
     * null onsuccess or an SDK error leads to no call at all.
     */
    override fun setOnboardSDKDeviceData(onsuccess: ((ByteArray) -> Unit)?) {
        mMarisSDK.getDataFlya(object : MarisTwoParamsCallback<TypeWrapper<ByteArray>, String> {
            override fun onSuccess(value: TypeWrapper<ByteArray>) {
                value.returnType?.let { onsuccess?.invoke(it) }
            }

            override fun onError(error: String) {
            }

        })
    }

    override fun sendDataToOnboardDevice(byteArray: ByteArray, tag: String, callbackInterface: CallbackOneParam<SDKError>) {
        // Success is reported as an SDKError holding a null DJIError; an error carries the SDK's
        // error text.
        mMarisSDK.sendDataFlya(byteArray, tag, object : MarisTwoParamsCallback<String, String> {
            override fun onSuccess(value: String) {
                callbackInterface.runCommand(SDKError(null as DJIError?))
            }

            override fun onError(error: String) {
                callbackInterface.runCommand(SDKError(error))
            }

        })
    }

    /**
     * A success whose wrapped string is null calls neither onSuccess nor onError, so the caller
     * receives no answer in that case.
     */
    override fun getRemoteControllerFirmwareVersion(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
        mMarisSDK.getVersionGround(object : MarisTwoParamsCallback<TypeWrapper<String>, String> {
            override fun onSuccess(value: TypeWrapper<String>) {
                value.returnType?.let { callbackInterfaceTwoParams.onSuccess(it) }
            }

            override fun onError(error: String) {
                callbackInterfaceTwoParams.onError(SDKError(error))
            }
        })
    }

    override fun startPairing(callbackInterface: CallbackOneParam<SDKError>) {
        // Binding value 1 here; stopPairing sends 0. On success the returned byte is turned into
        // text inside an SDKError; an SDK error is passed on as its message.
        mMarisSDK.setMicrohardBinding(1, object : MarisTwoParamsCallback<TypeWrapper<Byte>, String> {
            override fun onSuccess(value: TypeWrapper<Byte>) {
                callbackInterface.runCommand(SDKError(value.returnType.toString()))
            }

            override fun onError(error: String) {
                callbackInterface.runCommand(SDKError(error))
            }
        })

    }

    override fun getPairingState(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKPairingState>, SDKError>) {
        mMarisSDK.getMicrohardBindingStatus(object : MarisTwoParamsCallback<TypeWrapper<Byte>, String> {
            override fun onSuccess(value: TypeWrapper<Byte>) {
                // Status bytes 0..8 map in order to the pairing states below. Any other byte or a
                // null byte produces no callback.
                when (value.returnType) {
                    0.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.DISCONNECTED))
                    1.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.CONNECTED))
                    2.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.WAITING_CONNECTION1))
                    3.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.WAITING_GROUND_INFO))
                    4.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.WAITING_AIR_RESPONSE))
                    5.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.WAITING_CONNECTION2))
                    6.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.BINDING_FAILED))
                    7.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.BINDING_STOPPED))
                    8.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKPairingState.BINDING_ENDED_SUCCESSFULLY))
                }
            }

            override fun onError(error: String) {
                callbackInterfaceTwoParams.onError(SDKError(error))
            }
        })
    }

    /**
     * Mirror of startPairing, sending binding value 0 and reporting results the same way: the
     * returned byte as text inside an SDKError.
     */
    override fun stopPairing(callbackInterface: CallbackOneParam<SDKError>) {
        mMarisSDK.setMicrohardBinding(0, object : MarisTwoParamsCallback<TypeWrapper<Byte>, String> {
            override fun onSuccess(value: TypeWrapper<Byte>) {
                // A null byte becomes the text "null" through Kotlin's nullable toString, so the
                // callback runs on every success. A returned 1 arrives as "1".
                callbackInterface.runCommand(SDKError(value.returnType.toString()))
            }

            override fun onError(error: String) {
                callbackInterface.runCommand(SDKError(error))
            }

        })
    }

    /**
     * Registration only adds to the fan-out list. Updates reach the listener once
     * catchUpWithConnectionState has wired that fan-out object to the SDK, and registering the
     * same listener twice keeps a single entry. The other register and unregister pairs below
     * follow the same pattern.
     */
    override fun registerCallbackHwState(callbackInterface: CallbackOneParam<HwState>) {
        mSDKHwStateCallback.addCallback(callbackInterface)
    }

    override fun unregisterCallbackHwState(callbackInterface: CallbackOneParam<HwState>) {
        mSDKHwStateCallback.removeCallback(callbackInterface)
    }

    override  fun registerCallbackBatteryState(callbackInterface: CallbackOneParam<Int>) {
        mSDKBatteryStateCallback.addCallback(callbackInterface)
    }

    override fun unregisterCallbackBatteryState(callbackInterface: CallbackOneParam<Int>) {
        mSDKBatteryStateCallback.removeCallback(callbackInterface)
    }

    override fun registerCallbackRemoteFirmwareState(callbackInterface: CallbackOneParam<Int>) {
        mSDKRemoteFirmwareCallback.addCallback(callbackInterface)
    }

    override fun unregisterCallbackRemoteFirmwareState(callbackInterface: CallbackOneParam<Int>) {
        mSDKRemoteFirmwareCallback.removeCallback(callbackInterface)
    }

    override fun registerRCAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkRCAntennaRssiCallback.addCallback(callbackInterface)
    }

    override fun unregisterRCAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkRCAntennaRssiCallback.removeCallback(callbackInterface)
    }

    override fun registerAircraftAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkAircraftAntennaRssiCallback.addCallback(callbackInterface)
    }

    override fun unregisterAircraftAntennaRSSI(callbackInterface: CallbackOneParam<SdkAntenna>) {
        mSdkAircraftAntennaRssiCallback.removeCallback(callbackInterface)
    }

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

    override fun registerMicroHardTelemetryGround(callbackInterface: CallbackOneParam<BoardTemperatures>) {
        mMicroHardTelemetryGroundCallback.addCallback(callbackInterface)
    }

    override fun unregisterMicroHardTelemetryGround(callbackInterface: CallbackOneParam<BoardTemperatures>) {
        mMicroHardTelemetryGroundCallback.removeCallback(callbackInterface)
    }

    override fun registerMicroHardTelemetryAir(callbackInterface: CallbackOneParam<BoardTemperatures>) {
        mMicroHardTelemetryAirCallback.addCallback(callbackInterface)
    }

    override fun unregisterMicroHardTelemetryAir(callbackInterface: CallbackOneParam<BoardTemperatures>) {
        mMicroHardTelemetryAirCallback.removeCallback(callbackInterface)
    }

    override fun registerVideoQualityCallback(callbackInterface: CallbackOneParam<VideoQuality>) {
        mMarisVideoQualityCallback.addCallback(callbackInterface)
    }

    override fun unregisterVideoQualityCallback(callbackInterface: CallbackOneParam<VideoQuality>) {
        mMarisVideoQualityCallback.removeCallback(callbackInterface)
    }

    /**
     * Only the first call reaches setupVideo with its fixed arguments. Later calls do nothing,
     * including calls made after cleanVideoSurface.
     */
    override fun createVideoFeed(command : Command){
        // Set up the video feed once
        if(!mMarisVideoSetup){
            mMarisUtils.setupVideo(0, 1234)
            mMarisVideoSetup = true
        }

    }

    override fun createVideoStreamSource(tag: String, activity: Activity, surface: SurfaceTexture, surfaceWidth: Int, surfaceHeight: Int, cameraSource: Int, callback: CallbackOneMethodTwoParams<ByteArray, Int>, action: Command){

        // The Surface is built on the caller's thread from the given SurfaceTexture. It is kept in
        // mMarisSurface if video starts, and released inside the callable if video was already
        // running.
        val surfaceForMaris :  Surface = Surface(surface)

        // The work runs on the video worker thread. If it does not finish within 7000 ms, the
        // timeout error is swallowed and action is not run. Otherwise action runs on the main
        // thread.
        Observable.fromCallable {
            // startVideo runs at most once until cleanVideoSurface clears the flag, so a repeated
            // call releases its unused Surface, notifies callback and runs action.
            if(!mMarisVideoStarted) {
                // The Surface is stored and the flag set only after startVideo returns. If
                // startVideo throws, the flag stays false, the error reaches the empty error
                // handler and action does not run.
                mMarisUtils.startVideo(surfaceForMaris)
                mMarisSurface = surfaceForMaris
                mMarisVideoStarted = true
            } else {
                surfaceForMaris.release()
            }
            // On every successful run, callback gets a 10-byte zero-filled array with size 0,
            // whether video started now or was already running.
            callback.onVideoBytesReceive(ByteArray(10), 0)
            true
        }
            .timeout(7000, TimeUnit.MILLISECONDS)
            .subscribeOn(mMarisVideoScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({success -> action.runCommand()}, {
            })
    }

    /**
     * Runs on the same single-thread scheduler as createVideoStreamSource, so a stop queued after
     * a start waits for it to finish. It stops the video, releases and forgets the stored Surface,
     * and clears the started flag so the next createVideoStreamSource calls startVideo again.
     * command runs on the main thread only if this finishes within 4000 ms; otherwise the timeout
     * error is swallowed.
     */
    override fun cleanVideoSurface(command : Command){
        // Stop the video flow
        Observable.fromCallable {
            mMarisUtils.stopVideo()
            mMarisSurface?.release()
            mMarisSurface = null
            mMarisVideoStarted = false
            true
        }
            .timeout(4000, TimeUnit.MILLISECONDS)
            .subscribeOn(mMarisVideoScheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({success -> command.runCommand()}, {
            })
    }


    override fun getChannelSelectionMode(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError>) {

        mMarisSDK.getMicrohardScanChannelMode(object : MarisTwoParamsCallback<TypeWrapper<MicrohardScanChannelMode>, String> {
            override fun onError(error: String) {
                callbackInterfaceTwoParams.onError(SDKError(error))
            }

            override fun onSuccess(value: TypeWrapper<MicrohardScanChannelMode>) {
                // A null wrapped mode produces no callback. scanMode 0 maps to MANUAL and 1 to
                // AUTO. Any other byte, for example 2, maps to UNKNOWN and is still reported
                // through onSuccess.
                value.returnType?.let { mode ->
                    when(mode.scanMode) {
                        0.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKChannelSelectionMode.MANUAL))
                        1.toByte() -> callbackInterfaceTwoParams.onSuccess(Wrapper(SDKChannelSelectionMode.AUTO))
                        else ->  callbackInterfaceTwoParams.onSuccess(Wrapper(SDKChannelSelectionMode.UNKNOWN))
                    }
                }
            }
        })

    }

    override fun setChannelSelectionMode(sdkChannelSelectionMode: SDKChannelSelectionMode, callbackInterface: CallbackOneParam<SDKError>) {

        // UNKNOWN cannot be sent as it is: it is logged as an error and sent as byte 0, the same
        // byte as MANUAL, so the request still goes out.
        val mode = MicrohardScanChannelMode(
                when(sdkChannelSelectionMode) {
                    SDKChannelSelectionMode.MANUAL -> 0.toByte()
                    SDKChannelSelectionMode.AUTO -> 1.toByte()
                    SDKChannelSelectionMode.UNKNOWN -> {Timber.tag("MarisSDKManagerImpl").e("setChannelSelectionMode, unknown mode requested.")
                        0.toByte()
                    }
                }
        )

        mMarisSDK.setMicrohardScanChannelMode(mode, object: MarisTwoParamsCallback<TypeWrapper<String>, String> {
            override fun onError(error: String) {
                callbackInterface.runCommand(SDKError(error))
            }

            // Success is reported as an SDKError wrapping a null DJIError, the same convention as
            // sendDataToOnboardDevice. The returned string is only logged.
            override fun onSuccess(value: TypeWrapper<String>) {
                Timber.tag("MarisSDKManagerImpl").i("setChannelSelectionMode: ${value.returnType}")
                callbackInterface.runCommand(SDKError(null as DJIError?))
            }
        })
    }

    /**
     * Air-side counterpart of getRemoteControllerFirmwareVersion with the same handling: a null
     * wrapped string calls neither callback.
     */
    override fun getAirFirmwareVersion(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {

        mMarisSDK.getVersionAir(object : MarisTwoParamsCallback<TypeWrapper<String>, String> {
            override fun onSuccess(value: TypeWrapper<String>) {
                value.returnType?.let { callbackInterfaceTwoParams.onSuccess(it) }
            }

            override fun onError(error: String) {
                callbackInterfaceTwoParams.onError(SDKError(error))
            }
        })
    }


    /**
     * Maris-related: setup callbacks.
     *
     * @param callback: MarisRemoteControllerHardwareStateCallback
     */
    private fun setHardwareStateCallback(callback: MarisRemoteControllerHardwareStateCallback) {
        // One RcLoop stream feeds three fan-outs: hardware state, battery level and controller
        // firmware version. All three are attached to the listener before registerRCCallback hands
        // it to the SDK.
        callback.registerCallback(mSDKHwStateCallback)
        callback.registerCallback(mSDKBatteryStateCallback)
        callback.registerCallback(mSDKRemoteFirmwareCallback)
        mMarisSDK.registerRCCallback(callback)
    }

    private fun setRemoteControllerAntennaRSSICallback(callback: MarisRemoteControllerAntennaRSSICallback) {
        callback.registerCallback(mSdkRCAntennaRssiCallback)
        callback.registerCallback(mSDKDownlinkSignalQualityCallback)
        // Ground RF info drives both the controller antenna fan-out and the downlink quality
        // fan-out, which take their values from the same RFInfo report.
        mMarisSDK.getRFInfoGround(callback)
    }

    private fun setAircraftAntennaRssiCallback(callback: MarisAircraftAntennaRSSICallback) {
        callback.registerCallback(mSdkAircraftAntennaRssiCallback)
        callback.registerCallback(mSDKUplinkSignalQualityCallback)
        // Air RF info feeds the aircraft antenna and uplink quality fan-outs, mirroring the ground
        // wiring in setRemoteControllerAntennaRSSICallback.
        mMarisSDK.getRFInfoAir(callback)
    }

    /**
     * The two tests are independent. A state at or above STATE_CONTROLLER_PRESENT_ONLY wires the
     * controller callbacks, and a state at or above STATE_ROBOT_PRESENT wires the air callbacks.
     * When both hold, the controller callbacks are wired first.
     */
    override fun catchUpWithConnectionState() {
        if(SDKConnectionStateManager.getInstance().connectionState >= BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
            assignAllRCCallbacks()
        }
        if(SDKConnectionStateManager.getInstance().connectionState >= BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
            assignAllAirCallbacks()
        }
    }

    /**
     * Assign callbacks for the remote controller.
     */
    private fun assignAllRCCallbacks() {
        // The board count is checked again here, so a connection state that is ahead of discovery,
        // with zero boards found, wires nothing.
        if (isRemoteControllerAvailable()) {
            setHardwareStateCallback(mMarisRemoteControllerHardwareStateCallbacks)
            mMarisSDK.getMicrohardTelemetryGround(mMicroHardTelemetryGroundCallback)
        }
    }

    /**
     * Assign callbacks for the Aircraft.
     */
    private fun assignAllAirCallbacks() {
        // Needs exactly two discovered boards. With one board, the antenna, telemetry and
        // streaming-info sources stay unwired even if the connection state already reports the
        // robot present.
        if (isSDKAirLinkAvailable()) {
            setRemoteControllerAntennaRSSICallback(mMarisRemoteControllerAntennaRSSICallback)
            setAircraftAntennaRssiCallback(mMarisAircraftAntennaRssiCallback)
            mMarisSDK.getMicrohardTelemetryAir(mMicroHardTelemetryAirCallback)
            mMarisSDK.getStreamingInfo(0, mMarisVideoQualityCallback)
        }
    }

    /**
     * Maris-related: Hardware state updates, built from the RCLoop channels.
     * Sends state updates to multiple callbacks in a CopyOnWriteArrayList.
     * Register callbacks to this class within @link{setHardwareStateCallback}
     */
    private object SDKHardwareStateCallback : MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> {
        /**
         * CopyOnWriteArrayList lets onSuccess iterate over a snapshot while listeners are added or
         * removed. The contains checks keep each listener at most once, and removing an absent
         * listener does nothing.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<HwState>>()

        fun addCallback(callback: CallbackOneParam<HwState>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<HwState>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        /**
         * Decodes a stick axis from two channels: raw = value1 + value2 * 256. The raw value is
         * centred by subtracting 12000, then scaled by 660/4000 with integer division truncating
         * toward zero. For example, 128 and 62 give raw 16000, offset 4000 and result 660; 64 and
         * 31 give raw 8000 and result -660; 224 and 46 give raw 12000 and result 0.
         */
        private fun sticksPosition(value1: Int, value2: Int): Int {
            val value =  (value1 + value2 * 256) - 12000
            return (value * 660 / 4000)
        }

        override fun onSuccess(value: TypeWrapper<RcLoop>) {

            value.returnType?.apply {
                // Channel 15 holds the deploy/retract switch position
                if (channels[15] == 0 || channels[15] == 1) {
                    mState = HwState.State.DEPLOY
                } else if (channels[15] == 2 || channels[15] == 3) {
                    mState = HwState.State.RETRACT
                }

                // The infix and binds tighter than !=, so the click flag is bit 0 of channel 15:
                // values 1 and 3 read as clicked, 0 and 2 as not. For example, channel 15 = 3
                // gives RETRACT and clicked. The present flag is always true. Channel pairs 3/4,
                // 9/10 and 7/8 give the right horizontal, left vertical and right vertical stick
                // positions.
                val state = HwState(
                        c1ButtonIsClicked = channels[15] and 1 != 0,
                        c1ButtonIsPresent = true,
                        state = mState,
                        rightStickHorizontalPosition = sticksPosition(channels[3], channels[4]),
                        leftStickVerticalPosition = sticksPosition(channels[9], channels[10]),
                        rightStickVerticalPosition = sticksPosition(channels[7], channels[8])
                )
                // A null RcLoop reaches no listener; otherwise every listener receives the same
                // HwState instance.
                for (callback in callbacks){
                    callback.runCommand(state)
                }
            }
        }

        override fun onError(error: String) {
        }

    }

    /**
     * Maris-related: Battery state callback are sent in an observer
     * Batteries information are stored in the RCLoop structure.
     */
    private object SDKBatteryStateCallback : MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> {
        /**
         * Same listener-list pattern as SDKHardwareStateCallback. It forwards rcBatteryLevel from
         * each non-null RcLoop unchanged.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<Int>>()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<RcLoop>) {
            value.returnType?.let { rcLoop ->
                for (callback in callbacks) {
                    callback.runCommand(rcLoop.rcBatteryLevel)
                }
            }
        }

        override fun onError(error: String) {
        }

    }



    /**
     * Maris-related: Remote Firmware state callback are sent in an observer.
     * Firmware information is stored in the RCLoop structure.
     * rcFirmwareVersion is the firmware version of the remote controller.
     */
    private object SDKRemoteFirmwareCallback : MarisTwoParamsCallback<TypeWrapper<RcLoop>, String> {
        /**
         * Same listener-list pattern, forwarding rcFirmwareVersion from each non-null RcLoop
         * unchanged. It shares its RcLoop source with the hardware-state and battery fan-outs.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<Int>>()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<RcLoop>) {
            value.returnType?.let { rcLoop ->
                for (callback in callbacks) {
                    callback.runCommand(rcLoop.rcFirmwareVersion)
                }
            }
        }

        override fun onError(error: String) {
        }

    }


    /**
     * Maris related: Aircraft antenna RSSI
     * @param antenna1 RSSI of antenna 1
     * @param antenna2 RSSI of antenna 2
     * @param snr SNR of the microhard signal
     * @param txPower Power of transmission
     * @param txRate Rate of transmission
     * @param rxRate Rate of receiving
     * @param operationMode Operation mode
     * @param channelBandwidth Channel bandwidth
     * @param channelFrequency Channel frequency
     */
    private object SdkAircraftAntennaRSSICallback : MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> {
        /**
         * Listener list for air-side RF reports. It is fed from getRFInfoAir through
         * MarisAircraftAntennaRSSICallback once assignAllAirCallbacks has run.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<SdkAntenna>>()

        fun addCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<RFInfo>) {
            value.returnType?.let { rfInfo ->
                for (callback in callbacks) {
                    // Every RFInfo field except channelFrequency is converted with toInt, while
                    // the frequency is passed as it is. A new SdkAntenna is built for each
                    // listener.
                    callback.runCommand(SdkAntenna (
                            antenna1 = rfInfo.antenna1.toInt(),
                            antenna2 = rfInfo.antenna2.toInt(),
                            snr = rfInfo.snr.toInt(),
                            txPower = rfInfo.txPower.toInt(),
                            txRate = rfInfo.txRate.toInt(),
                            rxRate = rfInfo.rxRate.toInt(),
                            opMode = rfInfo.operationMode.toInt(),
                            bandwidth = rfInfo.channelBandwidth.toInt(),
                            frequency = rfInfo.channelFrequency
                            )
                    )
                }
            }
        }

        override fun onError(error: String) {
        }

    }

    /**
    * Maris related: RC antenna RSSI
     * @param antenna1 RSSI of antenna 1
     * @param antenna2 RSSI of antenna 2
     * @param snr SNR of the microhard signal
     * @param txPower Power of transmission
     * @param txRate Rate of transmission
     * @param rxRate Rate of receiving
     * @param operationMode Operation mode
     * @param channelBandwidth Channel bandwidth
     * @param channelFrequency Channel frequency
    */
    private object SdkRCAntennaRSSICallback : MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> {
        /**
         * Ground-side counterpart of SdkAircraftAntennaRSSICallback, fed from getRFInfoGround. The
         * mapping into SdkAntenna is identical, so listeners cannot tell the two apart by content.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<SdkAntenna>>()

        fun addCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<SdkAntenna>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<RFInfo>) {
            value.returnType?.let { rfInfo ->
                for (callback in callbacks) {
                    callback.runCommand(SdkAntenna(
                            antenna1 = rfInfo.antenna1.toInt(),
                            antenna2 = rfInfo.antenna2.toInt(),
                            snr = rfInfo.snr.toInt(),
                            txPower = rfInfo.txPower.toInt(),
                            txRate = rfInfo.txRate.toInt(),
                            rxRate = rfInfo.rxRate.toInt(),
                            opMode = rfInfo.operationMode.toInt(),
                            bandwidth = rfInfo.channelBandwidth.toInt(),
                            frequency = rfInfo.channelFrequency
                            )
                    )
                }
            }
        }

        override fun onError(error: String) {
        }
    }

    /**
     * Maris related: Microhard signal quality from the SNR
     * @param snr Signal to Noise ratio
     */
    private object SDKSignalUplinkQualityCallback : MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> {
        /**
         * Forwards only the SNR as an Int. Because this fan-out is wired to the air RF stream, the
         * uplink quality is the air-side SNR.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<Int>>()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<RFInfo>) {
            value.returnType?.let { rfInfo ->
                for (callback in callbacks) {
                    callback.runCommand(rfInfo.snr.toInt())
                }
            }
        }

        override fun onError(error: String) {
        }

    }

    /**
     * Maris related: Microhard signal quality callback
     * Executed whenever the RF antenna state changes
     * Sends out the SNR value as the signal quality.
     */
    private object SDKSignalDownlinkQualityCallback : MarisTwoParamsCallback<TypeWrapper<RFInfo>, String> {
        /**
         * Same as the uplink fan-out but wired to the ground RF stream, so the downlink quality is
         * the ground-side SNR.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<Int>>()

        fun addCallback(callback: CallbackOneParam<Int>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<Int>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<RFInfo>) {
            value.returnType?.let { rfInfo ->
                for (callback in callbacks) {
                    callback.runCommand(rfInfo.snr.toInt())
                }
            }
        }

        override fun onError(error: String) {
        }

    }

    /**
     * Maris related: TelemetryGround
     * @param microhardTemperature
     * @param neptuneBoardTemperature
     * @param neptuneCPUTemperature
     */
    private object MicroHardTelemetryGroundCallback : MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> {
        /**
         * Fed directly by getMicrohardTelemetryGround in assignAllRCCallbacks. The three
         * temperatures are passed by position into BoardTemperatures, so their order must match
         * its constructor.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<BoardTemperatures>>()

        fun addCallback(callback: CallbackOneParam<BoardTemperatures>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<BoardTemperatures>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<MicrohardTelemetry>) {
            value.returnType?.let { tele ->
                for (callback in callbacks) {
                    callback.runCommand(
                            BoardTemperatures(
                                    tele.microhardTemperature,
                                    tele.neptuneBoardTemperature,
                                    tele.neptuneCPUTemperature
                                    )
                    )
                }
            }
        }

        override fun onError(error: String) {
        }

    }

    /**
     * Maris related: TelemetryAir
     * @param microhardTemperature
     * @param neptuneBoardTemperature
     * @param neptuneCPUTemperature
     */
    private object MicroHardTelemetryAirCallback : MarisTwoParamsCallback<TypeWrapper<MicrohardTelemetry>, String> {
        /**
         * Fed directly by getMicrohardTelemetryAir in assignAllAirCallbacks. The positional
         * mapping into BoardTemperatures is the same as in the ground fan-out.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<BoardTemperatures>>()

        fun addCallback(callback: CallbackOneParam<BoardTemperatures>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<BoardTemperatures>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<MicrohardTelemetry>) {
            value.returnType?.let { tele ->
                for (callback in callbacks) {
                    callback.runCommand(
                            BoardTemperatures(
                                    tele.microhardTemperature,
                                    tele.neptuneBoardTemperature,
                                    tele.neptuneCPUTemperature
                                    )
                    )
                }
            }
        }

        override fun onError(error: String) {
        }

    }

    /**
     * Maris related: Video quality
     * Callback sends out the current video quality
     *
     * @param profile The current video profile
     * @param fps The current framerate in frames per second
     * @param bitrate The current video bitrate
     */
    private object MarisVideoQualityCallback : MarisTwoParamsCallback<TypeWrapper<StreamingInfo>, String> {

        /**
         * Fed by getStreamingInfo in assignAllAirCallbacks, so it receives nothing until two
         * boards are discovered and the air callbacks are wired.
         */
        private val callbacks = CopyOnWriteArrayList<CallbackOneParam<VideoQuality>>()

        fun addCallback(callback: CallbackOneParam<VideoQuality>) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }

        fun removeCallback(callback: CallbackOneParam<VideoQuality>) {
            if (callbacks.contains(callback)) {
                callbacks.remove(callback)
            }
        }

        override fun onSuccess(value: TypeWrapper<StreamingInfo>) {
            value.returnType?.let { videoInfo ->
                for (callback in callbacks) {
                    // quality and fps are converted to Int, and bitrate is multiplied by 100
                    // before it is passed on; for example, a reported 40 reaches listeners as
                    // 4000. A null StreamingInfo reaches no listener.
                    callback.runCommand(
                            VideoQuality(
                                    videoInfo.quality.toInt(),
                                    videoInfo.fps.toInt(),
                                    videoInfo.bitrate * 100
                            )
                    )
                }
            }
        }

        override fun onError(error: String) {
        }


    }

    override fun getAvailableMasters(callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>) {
    }

    override fun connectToMaster(tag: String, information: SDKRCMasterInformation, callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<StatusOfConnectionToMaster>, SDKError>) {
    }

    override fun getRCConnectedMasterCredentials(tag: String, callbackInterfaceTwoParams: CallbackTwoParams<SDKRCMasterInformation, SDKError>) {
    }

    override fun getRCSlaveList(callbackInterfaceTwoParams: CallbackTwoParams<Array<SDKRCMasterInformation>, SDKError>) {
    }

    override fun setRCName(name: String, callbackInterface: CallbackOneParam<SDKError>) {
    }

    override fun getName(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
    }

    override fun setRCPassword(password: String, callbackInterface: CallbackOneParam<SDKError>) {
    }

    override fun getPassword(callbackInterfaceTwoParams: CallbackTwoParams<String, SDKError>) {
    }

    override fun setRadioChannelNumber(number: Int, callbackInterface: CallbackOneParam<SDKError>) {
    }

    override fun getRadioChannelNumber(callbackInterfaceTwoParams: CallbackTwoParams<Int, SDKError>) {
    }

    override fun getDataRate(callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKDataRate>, SDKError>) {
    }

    override fun getDataRateAndUpdate(onsuccess: ((Int) -> Unit), onerror: ((String) -> Unit)) {
    }

    override fun setDataRate(sdkDataRate: SDKDataRate, callbackInterface: CallbackOneParam<SDKError>) {
    }

    override fun startMasterSearching(onResult: (SDKError) -> Unit, onMasterListUpdate: (Array<SDKRCMasterInformation>) -> Unit) {
    }

    override fun stopMasterSearching(callbackInterface: CallbackOneParam<SDKError>) {
    }

    override fun setEXTVideoInputPortEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun setBandwidthAllocationForVideoInputPort(bandwidthAllocation: Float, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun setBandwidthAllocationForHDMIVideoInputPort(bandwidthAllocation: Float, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun getSecondaryVideoOutputFormatForPort(airLinkPort: SDKSecondaryVideoOutputPort, callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKSecondaryVideoFormat>, SDKError>, command: Command) {
    }

    override fun setSecondaryVideoOutputFormat(sdkSecondaryVideoFormat: SDKSecondaryVideoFormat, airLinkPort: SDKSecondaryVideoOutputPort, callbackInterface: CallbackOneParam<Boolean>, command: Command) {
    }

    override fun requestLegacyGimbalControl(tag: String, callbackInterfaceTwoParams: CallbackTwoParams<Wrapper<SDKGimbalcontrolState>, SDKError>) {
    }

    override fun setSecondaryVideoDisplay(mode: SDKSecondaryVideoDisplayMode, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun setSecondaryVideoOutputPort(airLinkPort: SDKSecondaryVideoOutputPort, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun setChannelInterferenceCallback(tag: String, callbackInterface: CallbackOneParam<ArrayList<SDKChannelInterference>>) {
    }

    override fun setSecondaryVideoOSDEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun setGimbalControlRequestFromSlaveCallback(callbackInterface: CallbackOneParam<SDKRCMasterInformation>) {
    }

    override fun setSecondaryVideoOutputEnabled(isEnabled: Boolean, callbackInterface: CallbackOneParam<Boolean>) {
    }

    override fun getHDMIVideoFeed(): Wrapper<*>? {
        return null
    }

    override fun getAVVideoFeed(): Wrapper<*>? {
        return null
    }

    override fun sendDataToDecoder(frame: ByteArray, size: Int, videoSource: Int) {
    }
}
