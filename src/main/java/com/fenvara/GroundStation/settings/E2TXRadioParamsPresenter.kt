/*
 * Drives a radio settings screen: it reads the radio's channel selection mode, switches it between
 * AUTO and MANUAL, quick-switches the frequency, runs a channel scan and streams signal,
 * temperature and video figures to the view. Calls arrive from the view, from SDK callbacks, from
 * the aircraft data feed and from connection events, and every view update is posted through
 * runOnUiThread on the view's context. The view is reached through mView, a WeakReference that
 * initialize sets and detach clears, so initialize must run before anything can reach the view.
 * Mode queries and the ground reboot are delayed on one worker thread, and onProductChange
 * rebuilds the whole setup by calling detach, initialize and registerReceiver in that order.
 */
package com.fenvara.GroundStation.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast

import com.fenvara.GroundStation.GroundStationManager
import com.fenvara.GroundStation.PreferencesAccessor
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.contracts.BasePresenter
import com.fenvara.GroundStation.contracts.E2TXRadioContract
import com.fenvara.GroundStation.sdk.BoardTemperatures
import com.fenvara.GroundStation.sdk.CallbackOneParam
import com.fenvara.GroundStation.sdk.CallbackTwoParams
import com.fenvara.GroundStation.sdk.SDKChannelSelectionMode
import com.fenvara.GroundStation.sdk.SDKError
import com.fenvara.GroundStation.sdk.SDKFactory
import com.fenvara.GroundStation.sdk.SDKManager
import com.fenvara.GroundStation.sdk.SdkAntenna
import com.fenvara.GroundStation.sdk.VideoQuality
import com.fenvara.GroundStation.sdk.Wrapper
import com.fenvara.GroundStation.transmission.aircraft.AircraftData
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher
import com.fenvara.GroundStation.transmission.aircraft.AircraftState
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase
import com.fenvara.MarisSDK
import com.fenvara.MarisTwoParamsCallback
import com.fenvara.QuickSwitchMicrohardParams
import com.fenvara.ScanResult
import com.fenvara.TypeWrapper

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import timber.log.Timber

class E2TXRadioParamsPresenter constructor(view: E2TXRadioContract.TheView) : BasePresenter<E2TXRadioContract.TheView>(view), E2TXRadioContract.ThePresenter, OnAircraftDataUpdateListener, ConnectionStateChangeListener {
    private var mAircraftStateUseCase: CurrentAircraftStateReadingUseCase? = null
    private var mSDKConnectionStateUseCase: SDKSourceStateUseCase? = null
    private var mPreferenceAccessor: PreferencesAccessor? = null
    /**
     * Last frequency in MHz reported by the ground antenna callback; null until the first report,
     * so that report always counts as a change.
     */
    private var mCurrentFrequency: Int? = null
    /**
     * Channel found for mCurrentFrequency through the reverse map; null when that frequency is
     * outside 2410 to 2470.
     */
    private var mCurrentChannel: Int? = null
    private var mAircraftDataFeeder: AircraftDataFeedSwitcher? = null
    val TAG = E2TXRadioParamsPresenter::class.java.simpleName
    private var mCurrentAircraftState: AircraftState? = null
    /**
     * The 2410 to 2470 span holds 61 values, the same count as channels 9 to 69, so every channel
     * gets exactly one frequency; scan results outside the span are dropped.
     */
    private val INITIAL_FREQUENCY = 2410
    private val FINAL_FREQUENCY = 2470
    private val MIN_CHANNEL = 9
    private val MAX_CHANNEL = 69
    /**
     * Scan results kept after filtering, rebuilt on each successful scan and reloaded from
     * preferences by onProductChange.
     */
    private var mE2TXFrequencies: ArrayList<E2TXFrequency>? = null
    /**
     * Channel to frequency, filled by initialize and read by askToQuickSwitchTheFrequency.
     */
    var mFrequenciesMap: HashMap<Int, Int>? = HashMap<Int, Int>()
    /**
     * Frequency to channel, the inverse of mFrequenciesMap, read by the ground RSSI callback.
     */
    var mFrequenciesMapReverse: HashMap<Int, Int>? = HashMap<Int, Int>()

    private var mMarisSDK : MarisSDK? = null
    private var mSdkManager : SDKManager? = null
    /**
     * Weak, so the presenter does not keep the view alive; each method reads it once into a local
     * and skips view work when it is null.
     */
    private var mView: WeakReference<E2TXRadioContract.TheView>? = null


    /**
     * Both flags gate askModeRunnable, which only shows the mode while the aircraft is connected
     * and not armed. detach resets mAircraftConnected but leaves mAircraftArmed as it was.
     */
    private var mAircraftArmed : Boolean = false
    private var mAircraftConnected : Boolean = false


    /**
     * A single thread runs every delayed mode query and reboot in order of their due time. The
     * thread ends after a second without work, so a dropped presenter leaves none behind.
     */
    private val worker: ScheduledExecutorService = ScheduledThreadPoolExecutor(1).apply {
        setKeepAliveTime(1, TimeUnit.SECONDS)
        allowCoreThreadTimeOut(true)
    }

    /**
     * These callback fields are vals, so the same instances registered in
     * initLinkDataStartCallback are removed here. The telemetry listeners that initialize adds go
     * too, as initialize adds them again. Clearing mView makes later callbacks skip the
     * view; a call posted earlier still reaches the fragment, which skips a view that is gone.
     */
    override fun detach() {
        unregisterReceiver()
        mSDKConnectionStateUseCase?.destroy()
        mAircraftDataFeeder?.removeAircraftDataListener(this)
        mAircraftStateUseCase?.destroy()
        mSdkManager?.unregisterAircraftAntennaRSSI(mAircraftAntennaRSSICallback)
        mSdkManager?.unregisterRCAntennaRSSI(mControllerAntennaRSSICallback)
        mSdkManager?.unregisterMicroHardTelemetryAir(mAircraftBoardTemperaturesCallback)
        mSdkManager?.unregisterMicroHardTelemetryGround(mControllerBoardTemperaturesCallback)
        mSdkManager?.unregisterVideoQualityCallback(mVideoQualityCallback)
        mAircraftConnected = false
        mView = null
    }

    override fun initialize() {
        // view comes from BasePresenter, so calling initialize again after detach restores the
        // weak reference.
        mView = WeakReference(view)
        mSdkManager = SDKFactory.SDKManager
        mPreferenceAccessor = GroundStationManager.getPreferencesAccessor()
        mAircraftDataFeeder = GroundStationManager.getAircraftDataFeedSwitcherInstance()
        mAircraftDataFeeder?.addAircraftDataListener(this)
        mSDKConnectionStateUseCase = SDKSourceStateUseCase()
        mSDKConnectionStateUseCase?.setStateChangeListener(this)
        mMarisSDK = MarisSDK.getInstance()
        mAircraftStateUseCase = CurrentAircraftStateReadingUseCase()
        // Each channel maps onto the next consecutive MHz frequency
        var count = 0
        // Runs 61 times: channel 9 gives 2410, channel 20 gives 2421 and channel 69 gives 2470.
        // Repeated initialize calls put the same pairs again, so both maps keep 61 entries.
        for (actual in MIN_CHANNEL..MAX_CHANNEL) {
            val frequency = INITIAL_FREQUENCY + 1 * count
            mFrequenciesMap?.put(actual, frequency)
            mFrequenciesMapReverse?.put(frequency, actual)
            count++
        }
    }

    /**
     * Uses the manager set by initialize; before initialize mSdkManager is null and nothing is
     * registered.
     */
    override fun initLinkDataStartCallback() {
        mSdkManager?.registerAircraftAntennaRSSI(mAircraftAntennaRSSICallback)
        mSdkManager?.registerRCAntennaRSSI(mControllerAntennaRSSICallback)
        mSdkManager?.registerMicroHardTelemetryAir(mAircraftBoardTemperaturesCallback)
        mSdkManager?.registerMicroHardTelemetryGround(mControllerBoardTemperaturesCallback)
        mSdkManager?.registerVideoQualityCallback(mVideoQualityCallback)
    }

    override fun askToSetChannelToMode(isChannelModeAuto: Boolean) {
        // The view is read once here and held by the callback, so the result goes to the view that
        // made the request even if mView is cleared before the SDK answers.
        val view = mView?.get()

        val desiredMode: SDKChannelSelectionMode = if (isChannelModeAuto) {
            SDKChannelSelectionMode.AUTO
        } else {
            SDKChannelSelectionMode.MANUAL

        }
        mSdkManager?.setChannelSelectionMode(desiredMode, object : CallbackOneParam<SDKError> {
            override fun runCommand(value: SDKError) {
                // A null marisError means success; on failure only a log line is written, with no
                // progress, toast or follow-up.
                if (value.marisError == null) {
                    if (view != null) {
                        view.theContext?.let { context ->
                            context.runOnUiThread {
                                view.hideVisibilityForStartScanAutoOrManual(recording = true)
                                view.showProgress()
                                Toast.makeText(context, context.getText(R.string.e2tx_system_restarting), Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    // AUTO is followed by a ground reboot after 5 seconds, while MANUAL is
                    // followed by a mode query after 3 seconds that reads the mode back.
                    if (isChannelModeAuto) {
                        worker.schedule(rebootBoardRunnable, 5000, TimeUnit.MILLISECONDS)
                    } else {
                        askMode(3000)
                    }
                } else {
                    Timber.tag(TAG).e("Error setting channel selection mode: ${value.marisError}")
                }
            }
        })
    }

    override fun askToQuickSwitchTheFrequency(frequency: Int) {
        val view = mView?.get()
        if (view != null) {
            view.theContext?.runOnUiThread { view.showProgress() }
        }
        // The argument is a channel number; a channel outside 9 to 69 has no entry, so no switch
        // is sent.
        val systemFrequency = mFrequenciesMap?.get(frequency)
        if (systemFrequency != null) {
            // onSuccess shows the restart toast and onError hides the progress, both through the
            // view captured above.
            mMarisSDK?.quickSwitchMicrohardParams(QuickSwitchMicrohardParams(1, systemFrequency), object : MarisTwoParamsCallback<TypeWrapper<String>, String> {
                override fun onError(error: String) {
                    if (view != null) {
                        view.theContext?.runOnUiThread { view.hideProgress() }
                    }
                }

                override fun onSuccess(value: TypeWrapper<String>) {
                    if (view != null) {
                        view.theContext?.let { context ->
                            context.runOnUiThread { (Toast.makeText(context, context.getText(R.string.e2tx_system_restarting), Toast.LENGTH_LONG)).show() }
                        }
                    }
                }
            })
        }
    }

    override fun askToStartScanFrequencies() {
        val view = mView?.get()
        if (view != null) {
            view.theContext?.runOnUiThread { view.showProgress() }
        }
        mMarisSDK?.getChannelsScanResults(object : MarisTwoParamsCallback<TypeWrapper<List<ScanResult>>, String> {
            override fun onSuccess(value: TypeWrapper<List<ScanResult>>) {
                // A fresh list replaces the previous scan even when the SDK returns no list; in
                // that case it stays empty and preferences are not written.
                mE2TXFrequencies = ArrayList<E2TXFrequency>()
                val returnType = value.returnType
                if (returnType != null) {
                    // Channels are assigned in the order results arrive, not by frequency: results
                    // at 2400, 2412 and 2415 MHz drop 2400 and give 2412 channel 9 and 2415
                    // channel 10. index is a Byte, and MIN_CHANNEL + index is narrowed back to a
                    // Byte.
                    var index = 0.toByte()
                    returnType.forEach { result ->
                        @Suppress("LiftReturnOrAssignment")
                        if (INITIAL_FREQUENCY > result.frequency || FINAL_FREQUENCY < result.frequency) {
                            // Drop frequency
                        } else {
                            mE2TXFrequencies?.add(E2TXFrequency(result.frequency, (MIN_CHANNEL + index).toByte(), result.levelAverage, result.levelMax, result.activity))
                            index++
                        }
                    }
                    // Replaces whatever list preferences held before with the filtered one.
                    mPreferenceAccessor?.saveE2TXRadioFrequencies(mE2TXFrequencies)
                }
                // The graph and scan controls are refreshed on success whether or not any results
                // were kept.
                if (view != null) {
                    view.theContext?.runOnUiThread {
                        view.showAllFrequenciesOnGraph()
                        view.showStartScanButtonAsEnabledOrDisabled(true)
                        view.showStartScanReminder()
                        view.hideProgress()
                    }
                }
            }

            // On error the stored list is left as it was; only the button is re-enabled and the
            // progress hidden.
            override fun onError(error: String) {
                if (view != null) {
                    view.theContext?.runOnUiThread {
                        view.showStartScanButtonAsEnabledOrDisabled(true)
                        view.hideProgress()
                    }
                }
            }
        })
    }

    /**
     * Called from the ground RSSI callback when the frequency changes. mCurrentChannel and
     * mCurrentFrequency are read when the posted block runs, not when it is posted; a null channel
     * hides the progress but leaves the graph, spinner and text unchanged.
     */
    private fun askToShowCurrentChannel() {
        val view = mView?.get()
        if (view != null) {
            view.theContext?.runOnUiThread {
                view.hideProgress()
                mCurrentChannel?.run {
                    view.showCurrentFrequencyOnGraph(this.toByte())
                    // Example: channel 24 at 2425 MHz shows as "24 - 2425 MHz".
                    view.showChannelOnSpinner("$this - $mCurrentFrequency MHz")
                    view.showCurrentFrequencyText(mCurrentFrequency)
                }
            }
        }
    }

    /**
     * Run by askMode on the worker thread. Nothing is shown unless the aircraft is connected and
     * not armed when the answer arrives, and a null mode ends the handler early.
     */
    private val askModeRunnable = Runnable {
        val view = mView?.get()
        mSdkManager?.getChannelSelectionMode(object : CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError> {
            override fun onSuccess(value: Wrapper<SDKChannelSelectionMode>) {
                if (mAircraftConnected && !mAircraftArmed) {
                    val selectedMode = value.returnType ?: return@onSuccess
                    if (view != null) {
                        // The MANUAL warning flag is set on the current aircraft state object only
                        // when a view is present; with no view the flag keeps its old value.
                        mCurrentAircraftState = mAircraftStateUseCase?.currentAircraftState
                        mCurrentAircraftState?.let {
                            it.manualRadioChannelWarning = (selectedMode == SDKChannelSelectionMode.MANUAL)
                        }

                        view.theContext?.runOnUiThread {
                            view.hideProgress()
                            view.showRadioModeAuto(selectedMode == SDKChannelSelectionMode.AUTO)
                        }
                    }
                }
            }

            // Errors are logged and the progress indicator is hidden.
            override fun onError(error: SDKError) {
                Timber.tag(TAG).e("Error reading channel selection mode: ${error.marisError}")
                if (view != null) {
                    view.theContext?.runOnUiThread { view.hideProgress() }
                }
            }
        })
    }


    /**
     * Scheduled 5 seconds after AUTO is set; both outcomes are only logged, so the view hears
     * nothing about the reboot.
     */
    private val rebootBoardRunnable =Runnable {
        mMarisSDK?.rebootSystemGround(object : MarisTwoParamsCallback<TypeWrapper<String>, String> {
            override fun onError(error: String) {
                Timber.tag(TAG).e("Error rebooting the ground system after setting mode AUTO")
            }

            override fun onSuccess(value: TypeWrapper<String>) {
                Timber.tag(TAG).i("Micro hard reboot initiated.")
            }
        })
    }

    /**
     * Only updates carrying telemetry change state. The armed flag is updated only while a view is
     * attached, so with no view the last known armed state is kept.
     */
    override fun onAircraftDataUpdate(aircraftData: AircraftData?) {
        val previousArmedStatus = mAircraftArmed
        val view = mView?.get()
        aircraftData?.telemetryData?.let {
            mAircraftConnected = true
            if (view != null) {
                if (isArmed(it.flightState)) {
                    mAircraftArmed = true
                    view.theContext?.runOnUiThread {
                        view.hideVisibilityForStartScanAutoOrManual(recording = true)
                    }
                } else {
                    mAircraftArmed = false
                    view.theContext?.runOnUiThread {
                        view.hideVisibilityForStartScanAutoOrManual(recording = false)
                    }
                    // Queries the mode 250 ms after a change from armed to disarmed. The first
                    // disarmed update after startup triggers none, since mAircraftArmed starts
                    // false.
                    if (previousArmedStatus != mAircraftArmed) {
                        askMode(250)
                    }
                }
            }
        }
    }

    /**
     * Each call queues its own run, so calls close together cause several queries, run one at a
     * time on the single worker thread.
     */
    override fun askMode(delay: Long) {
        worker.schedule(askModeRunnable, delay, TimeUnit.MILLISECONDS)
    }

    override fun onConnectionReset() {
    }

    override fun onConnectionStateChange(connectionState: Int) {
        // States at or above STATE_ROBOT_READY also get a mode query after one second; every state
        // change, whatever its value, rebuilds the setup through onProductChange.
        if (connectionState >= BaseConnectionStateManager.STATE_ROBOT_READY) {
            askMode(1000)
        }
        onProductChange()
    }

    /**
     * Order matters: detach unregisters the receiver through the old view and clears mView,
     * initialize sets mView again and creates new use cases, and registerReceiver then needs that
     * mView for its context. detach also removes the SDK callbacks, which stay off until
     * initLinkDataStartCallback runs again. The scan list is reloaded from preferences so the
     * view's adapter can show the saved frequencies.
     */
    fun onProductChange() {
        detach()
        initialize()
        registerReceiver()

        val view = mView?.get()
        mE2TXFrequencies = mPreferenceAccessor?.e2TXRadioFrequencies

        if (view != null) {
            view.theContext?.runOnUiThread {
                view.notifyAdapter()
                view.initLinkDataStartCallbacks()
            }
        }
    }

    /**
     * Each matching broadcast runs onProductChange, which unregisters and registers this same
     * receiver again; with no view or context nothing is registered.
     */
    override fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("fpv_tutorial_connection_change")
        val context: Context? = mView?.get()?.theContext
        if (context != null) {
            context.registerReceiver(mReceiver, intentFilter)
        }
    }

    override fun unregisterReceiver() {
        val view = mView?.get()

        if (view != null) {
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
            // not registered, as on the first detach or after a register that found no context;
            // that case is logged and ignored.
            try {
                view.theContext?.unregisterReceiver(mReceiver)
            } catch (e: IllegalArgumentException) {
                Timber.tag(TAG).e("Error in unregisterReceiver: ${e.message}")
            }
        }
    }

    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onProductChange()
        }
    }

    /**
     * Formats the aircraft unit's two antenna levels, SNR and TX power as four labelled strings.
     */
    private val mAircraftAntennaRSSICallback = object : CallbackOneParam<SdkAntenna> {
        override fun runCommand(value: SdkAntenna) {
            val view = mView?.get()
            if (view != null) {
                view.theContext?.runOnUiThread {
                    view.showRFInfoAir(
                            "AU 1 (R): ${value.antenna1} dB",
                            "AU 2 (L): ${value.antenna2} dB",
                            "AU SNR: ${value.snr} dB",
                            "AU TX Power: ${value.txPower} dBm")
                }
            }
        }
    }

    private val mControllerAntennaRSSICallback = object : CallbackOneParam<SdkAntenna> {
        override fun runCommand(value: SdkAntenna) {
            // A frequency change updates the channel through the reverse map before the RSSI text:
            // 2425 MHz gives channel 24, while a frequency outside 2410 to 2470 gives a null
            // channel. askToShowCurrentChannel is called only on a change, so a steady frequency
            // does not redraw the graph.
            if (value.frequency != mCurrentFrequency) {
                mCurrentChannel = mFrequenciesMapReverse?.get(value.frequency)
                mCurrentFrequency = value.frequency
                askToShowCurrentChannel()
            }

            val view = mView?.get()
            if (view != null) {
                view.theContext?.runOnUiThread {
                    view.showRFInfoGround(
                            "GU 1 (R): ${value.antenna1} dB",
                            "GU 2 (L): ${value.antenna2} dB",
                            "GU SNR: ${value.snr} dB",
                            "GU TX Power: ${value.txPower} dBm")
                }
            }
        }
    }

    /**
     * Joins the three temperatures with "|" into one string; the ground callback below does the
     * same for the ground unit.
     */
    private val mAircraftBoardTemperaturesCallback = object : CallbackOneParam<BoardTemperatures> {
        override fun runCommand(value: BoardTemperatures) {
            val view = mView?.get()
            if (view != null) {
                view.theContext?.runOnUiThread {
                    view.showTemperatureAir("AU Temp: ${value.microhardTemperature}℃|${value.neptuneBoardTemperature}℃|${value.neptuneCPUTemperature}℃")
                }
            }
        }
    }

    private val mControllerBoardTemperaturesCallback = object : CallbackOneParam<BoardTemperatures> {
        override fun runCommand(value: BoardTemperatures) {
            val view = mView?.get()
            if (view != null) {
                view.theContext?.runOnUiThread {
                    view.showTemperatureGround("GU Temp: ${value.microhardTemperature}℃|${value.neptuneBoardTemperature}℃|${value.neptuneCPUTemperature}℃")
                }
            }
        }
    }

    /**
     * Flight state values 2 to 5 inclusive count as armed; every other value, including 0 and 1,
     * counts as not armed.
     */
    private fun isArmed(flightState: Int): Boolean {
        return (flightState == 2 || flightState == 3 || flightState == 4 || flightState == 5)
    }

    /**
     * Shows quality, frame rate and bitrate as three labelled strings.
     */
    private val mVideoQualityCallback = object : CallbackOneParam<VideoQuality> {
        override fun runCommand(value: VideoQuality) {
            val view = mView?.get()
            if (view != null) {
                view.theContext?.runOnUiThread {
                    view.showVideoStreamingInfo(
                            "Video Quality: ${value.marisVideoQuality}",
                            "Frame Rate: ${value.marisVideoFrameRate} fps",
                            "Bitrate: ${value.marisVideoBitRate} kbps")
                }
            }
        }
    }
}
