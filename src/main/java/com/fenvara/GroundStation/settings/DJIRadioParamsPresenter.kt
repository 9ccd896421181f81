/*
 * Presenter that reads and sets radio link settings through SDKManager and pushes the results to
 * the view on the UI thread. Radio channel and data rate are re-read every 2 s by self-reposting
 * Runnables on a Handler, and channel polling runs only while channel selection is AUTO. Antenna
 * RSSI and link quality come in through registered callbacks into plain fields, which a Timer
 * formats into a text block every 500 ms. The call order is initialize, then registerReceiver and
 * initLinkDataStartCallback, and detach undoes them. onProductChange, reached from a connection
 * state change or a broadcast, replays that whole sequence.
 */
package com.fenvara.GroundStation.settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import com.fenvara.GroundStation.contracts.BasePresenter
import com.fenvara.GroundStation.contracts.DJIRadioContract
import com.fenvara.GroundStation.sdk.CallbackOneParam
import com.fenvara.GroundStation.sdk.CallbackTwoParams
import com.fenvara.GroundStation.sdk.RCControllerMode
import com.fenvara.GroundStation.sdk.SDKChannelInterference
import com.fenvara.GroundStation.sdk.SDKChannelSelectionMode
import com.fenvara.GroundStation.sdk.SDKDataRate
import com.fenvara.GroundStation.sdk.SDKError
import com.fenvara.GroundStation.sdk.SDKFactory
import com.fenvara.GroundStation.sdk.SDKManager
import com.fenvara.GroundStation.sdk.SdkAntenna
import com.fenvara.GroundStation.sdk.Wrapper
import com.fenvara.GroundStation.transmission.aircraft.AircraftState
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase
import com.fenvara.GroundStation.warnings.Command
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber

/**
 * Presenter responsible to enable the manual radio channel selection.
 */
class DJIRadioParamsPresenter(view: DJIRadioContract.TheView) : BasePresenter<DJIRadioContract.TheView>(view), DJIRadioContract.ThePresenter, ConnectionStateChangeListener {

    val TAG: String = DJIRadioParamsPresenter::class.java.simpleName


    /**
     * Weak so the presenter does not keep the view alive; every UI update goes through get() and
     * is skipped once the view is gone or detach has nulled this.
     */
    private var mView: WeakReference<DJIRadioContract.TheView>? = null
    /**
     * Stays UNKNOWN until getControllerMode succeeds; initLinkDataStartCallback reads it only
     * once, so a later result takes effect only on the next restart.
     */
    private var mControllerMode : Wrapper<RCControllerMode> = Wrapper(RCControllerMode.UNKNOWN)
    private var sdkManager: SDKManager? = null
    /**
     * Posting the same Runnable twice would leave two self-reposting chains on the Handler, so
     * these flags make enable and disable idempotent.
     */
    private var mIsPollingChannel = false //useful to avoid polling channel number multiple times
    private var mIsPollingDataRate = false //useful to avoid polling data rate multiple times
    /**
     * Reset to false in initLinkDataStartCallback and passed to updateDisplayVisibility.
     */
    internal var mIsSlave = false
    /**
     * True when the SDK reports AUTO selection; it switches channel polling on and drives the
     * manual-channel warning.
     */
    internal var mRadioChannelAuto = false

    private var mCurrentAircraftState: AircraftState? = null

    private var mHandler: Handler? = null
    /**
     * Delay in ms between repeated polls; the first post uses a literal 2000L, so both delays are
     * 2 s.
     */
    private var POLL_INTERVAL = 2000

    private var mSDKConnectionStateUseCase: SDKSourceStateUseCase? = null

    private var mAircraftStateUseCase: CurrentAircraftStateReadingUseCase? = null

    /**
     * Drives the 500 ms link data refresh; a cancelled Timer cannot be rescheduled, so
     * updateLinkDataDisplay builds a new one each time.
     */
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Written by the RSSI and quality callbacks and read by the Timer's thread; they keep their
     * last value, initially 0, until a callback runs.
     */
    private var mLBAntenna0: Int = 0
    private var mLBAntenna1: Int = 0
    private var mControllerAntenna0: Int = 0
    private var mControllerAntenna1: Int = 0
    private var mUplinkQuality: Int = 0
    private var mDownlinkQuality: Int = 0

    /**
     * Each run fetches once and then re-posts itself, so polling continues until
     * disableChannelPolling removes it.
     */
    private val mChannelPollCallback = object : Runnable {
        override fun run() {
            getCurrentRadioChannelAndDisplay()
            mHandler?.postDelayed(this, POLL_INTERVAL.toLong())
        }
    }

    private val mDataRatePollCallback = object : Runnable {
        override fun run() {
            getDataRateAndDisplay()
            mHandler?.postDelayed(this, POLL_INTERVAL.toLong())
        }
    }

    /**
     * Forwards the per-channel interference list to the view on the UI thread; it is registered
     * under TAG only when the controller is not SLAVE.
     */
    private val mAirLinkChannelSignalStrengthsCallback = object : CallbackOneParam<ArrayList<SDKChannelInterference>> {
        override fun runCommand(value: ArrayList<SDKChannelInterference>) {
            mView?.get()?.let { theView ->
                theView.theContext?.runOnUiThread { theView.updateRadioChannelStrengthDisplay(value) }
            }
        }
    }

    /**
     * Stores antenna1 into mLBAntenna0 and antenna2 into mLBAntenna1 for the timer text.
     */
    private val mAircraftAntennaRSSICallback = object : CallbackOneParam<SdkAntenna> {


        override fun runCommand(value: SdkAntenna) {
            mLBAntenna0 = value.antenna1
            mLBAntenna1 = value.antenna2
        }
    }

    /**
     * Same mapping as the aircraft callback, into the controller fields.
     */
    private val mControllerAntennaRSSICallback = object : CallbackOneParam<SdkAntenna> {


        override fun runCommand(value: SdkAntenna) {
            mControllerAntenna0 = value.antenna1
            mControllerAntenna1 = value.antenna2
        }
    }

    /**
     * Holds the last uplink quality, printed as a percentage.
     */
    private val mUplinkQualityCallback = object : CallbackOneParam<Int> {


        override fun runCommand(value: Int) {
            mUplinkQuality = value
        }
    }

    private val mDownlinkQualityCallback = object : CallbackOneParam<Int> {


        override fun runCommand(value: Int) {
            mDownlinkQuality = value
        }
    }

    /**
     * Any broadcast matching the filter from registerReceiver triggers a full teardown and
     * restart.
     */
    private val mReceiver = object:BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            onProductChange()
        }

    }

    /**
     * Each member is created only when null, so repeated calls reuse them; detach nulls mView and
     * the connection use case, so those are rebuilt on the next call.
     */
    override fun initialize(){

        if(null == mView){
            mView = WeakReference(view)
        }


        if (null == mSDKConnectionStateUseCase) {
            mSDKConnectionStateUseCase = SDKSourceStateUseCase()
            mSDKConnectionStateUseCase?.setStateChangeListener(this)
        }

        if (null == mAircraftStateUseCase) {
            mAircraftStateUseCase = CurrentAircraftStateReadingUseCase()
        }

        sdkManager = SDKFactory.SDKManager

        if (null == mHandler) {
            // A Handler built without a Looper binds to the calling thread's Looper, so this must
            // run on a Looper thread, and the poll Runnables run there.
            mHandler = Handler()
        }


        // The result arrives through the callback, and the Command wraps
        // stopPollingAndDisableDisplay for the SDK to run.
        sdkManager?.getControllerMode(object : CallbackTwoParams<Wrapper<RCControllerMode>, SDKError> {
            override fun onSuccess(value: Wrapper<RCControllerMode>) {
                mControllerMode = value
            }
            override fun onError(value: SDKError) {
            }
        }, Command{ stopPollingAndDisableDisplay() } )
    }

    /**
     * After this, mView is null, so callbacks still in flight update nothing; the same callback
     * objects are unregistered that initLinkDataStartCallback registered.
     */
    override fun detach(){

        unregisterReceiver()
        stopPollingAndDisableDisplay()

        sdkManager?.unregisterAircraftAntennaRSSI(mAircraftAntennaRSSICallback)
        sdkManager?.unregisterRCAntennaRSSI(mControllerAntennaRSSICallback)
        sdkManager?.unregisterUplinkSignalQuality(mUplinkQualityCallback)
        sdkManager?.unregisterDownlinkSignalQuality(mDownlinkQualityCallback)
        mSDKConnectionStateUseCase?.destroy()
        mSDKConnectionStateUseCase = null

        mView = null
    }

    /**
     * Order matters: the callbacks are registered and the view shown before the first reads, then
     * the timer is reset and restarted.
     */
    override fun initLinkDataStartCallback() {

        sdkManager?.registerAircraftAntennaRSSI(mAircraftAntennaRSSICallback)
        sdkManager?.registerRCAntennaRSSI(mControllerAntennaRSSICallback)
        sdkManager?.registerUplinkSignalQuality(mUplinkQualityCallback)
        sdkManager?.registerDownlinkSignalQuality(mDownlinkQualityCallback)

        sdkManager?.isSDKAirLinkAvailable()
        mIsSlave = false

        // In SLAVE mode no interference list is requested; with UNKNOWN it still is.
        if (mControllerMode.returnType != RCControllerMode.SLAVE) {
            sdkManager?.setChannelInterferenceCallback(TAG, mAirLinkChannelSignalStrengthsCallback)
        }
        mView?.get()?.let { theView ->
            theView.theContext?.runOnUiThread { theView.updateDisplayVisibility(true, mIsSlave) }
        }

        getCurrentRadioChannelAndDisplay()
        getRadioChannelAutoStatusAndDisplay()
        getDataRateAndDisplay()
        enableDataRatePolling()

        // Stops any earlier timer before a new one is made, otherwise two timers would both post
        // link text.
        mTimer?.cancel()
        mTimer?.purge()
        updateLinkDataDisplay()
    }

    /**
     * Safe to call repeatedly: timer cancel is repeatable and the polling flags make each disable
     * a no-op when already off.
     */
    fun stopPollingAndDisableDisplay(){
        mTimer?.cancel()
        mTimer?.purge()

        disableChannelPolling()
        disableDataRatePolling()


        mView?.get()?.let { theView ->
            theView.theContext?.runOnUiThread { theView.updateDisplayVisibility(false, mIsSlave) }
        }
    }

    /**
     * Called after every change to mRadioChannelAuto so polling follows the mode.
     */
    internal fun updateRadioChannelChangePolling() {
        Timber.tag(TAG).d("updateRadioChannelChangePolling, mRadioChannelAuto=$mRadioChannelAuto")
        if (mRadioChannelAuto) {
            enableChannelPolling()
        } else {
            disableChannelPolling()
        }
    }

    /**
     * Removes the pending Runnable; because each run re-posts itself, removing the single queued
     * post ends the chain.
     */
    private fun disableChannelPolling() {
        Timber.tag(TAG).d("disableChannelPolling, mIsPollingChannel=$mIsPollingChannel")
        if (mIsPollingChannel) {
            mHandler?.removeCallbacks(mChannelPollCallback)
            mIsPollingChannel = false
        }
    }

    /**
     * The first poll comes 2 s after enabling, not immediately.
     */
    private fun enableChannelPolling() {
        if (!mIsPollingChannel) {
            mHandler?.postDelayed(mChannelPollCallback, 2000L)
            mIsPollingChannel = true
        }
    }

    private fun disableDataRatePolling() {
        if (mIsPollingDataRate) {
            mHandler?.removeCallbacks(mDataRatePollCallback)
            mIsPollingDataRate = false
        }
    }

    override fun enableDataRatePolling() {
        if (!mIsPollingDataRate) {
            mHandler?.postDelayed(mDataRatePollCallback, 2000L)
            mIsPollingDataRate = true
        }
    }

    /**
     * Sends the channel number; the callback logs whatever SDKError it receives, falling back to
     * fixed text when the description is null.
     */
    override fun setRadioChannel(channel: Int) {
        sdkManager?.setRadioChannelNumber(channel, object : CallbackOneParam<SDKError> {
            override fun runCommand(value: SDKError) {
                var errDescription:String

                if (value.description != null)
                    errDescription = value.description!!
                else
                    errDescription = "setRadioChannelNumber() returns a null object in its callback"
                Log.e(TAG, errDescription)
            }
        })
    }

    /**
     * Local mode and polling change before the SDK request, so they follow the requested mode
     * whatever the SDK returns.
     */
    override fun setRadioChannelAutoMode(auto: Boolean) {
        mRadioChannelAuto = auto
        updateRadioChannelChangePolling()
        var sdkChannelMode:SDKChannelSelectionMode
        sdkChannelMode = if (auto) SDKChannelSelectionMode.AUTO else SDKChannelSelectionMode.MANUAL
        sdkManager?.setChannelSelectionMode(sdkChannelMode, object : CallbackOneParam<SDKError> {
            override fun runCommand(value: SDKError) {
                var errDescription: String
                if (value.description != null)
                    errDescription = value.description!!
                else
                    errDescription = "setRadioChannelAutoMode() return a null object in its callback"
                Log.e(TAG, errDescription)
                // The warning is updated only inside the SDK callback, after logging.
                notifyAircraftStateOfNewMode()
            }
        })
    }

    /**
     * Sets manualRadioChannelWarning to true in MANUAL mode and false in AUTO; nothing happens if
     * no current aircraft state is available.
     */
    private fun notifyAircraftStateOfNewMode() {
        mCurrentAircraftState = mAircraftStateUseCase?.currentAircraftState
        mCurrentAircraftState?.manualRadioChannelWarning = !mRadioChannelAuto
    }

    /**
     * "% 4d" gives a leading space for positive numbers and a width of 4: -65 becomes " -65" and 7
     * becomes "   7". The mean uses integer division toward zero: (-65 + -70) / 2 = -67.
     */
    private fun updateLinkDataDisplay() {
        mTimer = Timer()
        mTimerTask = object : TimerTask() {
            override fun run() {
                var stateDisplay : String
                val lb1 = String.format("% 4d", mLBAntenna0) + "dBm, "
                val lb2 = String.format("% 4d", mLBAntenna1) + "dBm, "
                val lbMean = String.format("% 4d", (mLBAntenna0 + mLBAntenna1) / 2) + "dBm, "
                val rc1 = String.format("% 4d", mControllerAntenna0) + "dBm, "
                val rc2 = String.format("% 4d", mControllerAntenna1) + "dBm, "
                val rcMean = String.format("% 4d", (mControllerAntenna0 + mControllerAntenna1) / 2) + "dBm, "
                val upq = String.format("% 4d", mUplinkQuality) + "%  "
                val dwq = String.format("% 4d", mDownlinkQuality) + "%  "


                // trimIndent removes the common indent and the blank first and last lines, leaving
                // two text lines: one for LB values with uplink quality and one for RC values with
                // downlink quality.
                stateDisplay =
                    """
                LB 1 (L)  : ${lb1}LB 2 (R)  : ${lb2}LB mean   : ${lbMean}Q Uplink  : $upq
                RC 1 (L)  : ${rc1}RC 2 (R)  : ${rc2}RC mean   : ${rcMean}Q Downlink: $dwq
                """.trimIndent()

                // TimerTask runs on the Timer's own thread, so the view call is wrapped in
                // runOnUiThread.
                mView?.get()?.let { theView ->
                    theView.theContext?.runOnUiThread { theView.updateLinkDataDisplay(stateDisplay) }
                }
            }
        }

        // No initial delay, then every 500 ms.
        mTimer?.schedule(mTimerTask, 0, 500)
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // ConnectionStateChangeListener

    override fun onConnectionStateChange(state: Int) {
        // Every state value leads to the same full restart, whatever it is.
        onProductChange()
    }

    override fun onConnectionReset() {

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Various Getters


    override fun getCurrentRadioChannelAndDisplay() {
        // Reads the channel once; it is called directly at start and by the poll Runnable.
        sdkManager?.getRadioChannelNumber(object : CallbackTwoParams<Int, SDKError> {
            override fun onSuccess(value: Int) {
                Timber.tag(TAG).i("Channel $value")
                mView?.get()?.let { theView ->
                    theView.theContext?.runOnUiThread { theView.updateRadioChannelDisplay(value) }
                }
            }

            override fun onError(error: SDKError) {
                var errDescription:String

                if (error.description != null)
                    errDescription = error.description!!
                else
                    errDescription = "inside onError() of getRadioChannelNumber(), the description is null"
                Log.w(TAG, "Failed getting channel... $errDescription")
            }
        })
    }

    override fun getRadioChannelAutoStatusAndDisplay() {
        sdkManager?.getChannelSelectionMode(object : CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError> {
            override fun onSuccess(value: Wrapper<SDKChannelSelectionMode>) {
                // Only AUTO counts as auto; any other returned mode leaves channel polling off.
                mRadioChannelAuto = (value.returnType == SDKChannelSelectionMode.AUTO)
                mView?.get()?.let { theView ->
                    theView.theContext?.runOnUiThread{
                        theView.updateRadioChannelAutoDisplay(mRadioChannelAuto)
                        // Runs on the UI thread, so the Handler post or remove happens there too.
                        updateRadioChannelChangePolling() }
                }

            }

            override fun onError(error: SDKError) {
                var errDescription:String

                if (error.description != null)
                    errDescription = error.description!!
                else
                    errDescription = "inside onError() of getChannelSelectionMode(), the description is null"
                Log.w(TAG, "Failed getting channel mode... $errDescription")
            }
        })
    }

    override fun getDataRateAndDisplay() {
        sdkManager?.getDataRate(object : CallbackTwoParams<Wrapper<SDKDataRate>, SDKError> {
            override fun onSuccess(value: Wrapper<SDKDataRate>) {
                mView?.get()?.let { theView ->
                    theView.theContext?.runOnUiThread {
                        // Cast to non-null SDKDataRate before passing it to the view.
                        theView.updateDataRateDisplay(value.returnType as SDKDataRate)
                        Timber.tag(TAG).v("Data rate update: ${value.returnType as SDKDataRate}")
                    }
                }
            }

            override fun onError(value: SDKError) {
                var errDescription:String

                if (value.description != null)
                    errDescription = value.description!!
                else
                    errDescription = "inside onError() of getDataRate(), the description is null"
                Log.w(TAG, errDescription)
            }
        })
    }

    /**
     * Listens for the single action string below; nothing is registered when the view or its
     * context is gone.
     */
    override fun registerReceiver(){

        val intFitler = IntentFilter()
        intFitler.addAction("fpv_tutorial_connection_change")

        mView?.get()?.theContext?.registerReceiver(mReceiver, intFitler)

    }

    private fun unregisterReceiver(){
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as on a restart before registerReceiver has run; the exception is caught and
        // logged.
        try {
            mView?.get()?.theContext?.unregisterReceiver(mReceiver)
        } catch (e: IllegalArgumentException) {
            Timber.tag(TAG).e("Error in unregisterReceiver: ${e.message}")
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    override fun onProductChange() {
        // detach runs before initialize so the old receiver, polls, timer and SDK callbacks are
        // removed before new ones are added.
        detach()
        initialize()
        registerReceiver()
        initLinkDataStartCallback()
    }
}
