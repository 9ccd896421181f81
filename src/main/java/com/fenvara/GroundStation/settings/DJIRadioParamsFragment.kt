/*
 * Shows a radio-link settings pane: eight channel toggle buttons with live and averaged
 * signal-strength bars, a channel auto-mode toggle, and a group of data-rate toggles. User actions
 * flow out through click and checked-change listeners to mPresenter or directly to
 * SDKFactory.SDKManager. Device state flows back in through the DJIRadioContract.TheView update
 * methods, which redraw the widgets. Those methods raise mButtonChannelAutoProgramaticallyChanging
 * or mDataRateSettingButtonProgrammaticallyChanging while they set widgets, so the listeners that
 * fire do not send the values back out. The widget arrays are filled in initUI after the layout
 * exists, and onDestroyView sets them to null.
 */
package com.fenvara.GroundStation.settings

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ToggleButton
import com.devspark.robototextview.widget.RobotoTextView
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.contracts.DJIRadioContract
import com.fenvara.GroundStation.sdk.CallbackOneParam
import com.fenvara.GroundStation.sdk.SDKChannelInterference
import com.fenvara.GroundStation.sdk.SDKDataRate
import com.fenvara.GroundStation.sdk.SDKError
import com.fenvara.GroundStation.sdk.SDKFactory
import com.fenvara.GroundStation.views.BarGaugeView
import timber.log.Timber
import java.util.LinkedList

class DJIRadioParamsFragment : Fragment(), DJIRadioContract.TheView {
    companion object {
        val TAG = DJIRadioParamsFragment::class.java.simpleName
        fun newInstance(): Fragment {
            return DJIRadioParamsFragment()
        }
    }
    /**
     * Channel numbers FIRST_CHANNEL..LAST_CHANNEL (13..20) map one-to-one onto array indexes 0..7,
     * so RADIO_CHANNELS_COUNT must equal LAST_CHANNEL - FIRST_CHANNEL + 1.
     */
    private val RADIO_CHANNELS_COUNT = 8
    private val AVERAGE_NUM_SAMPLES = 10
    /**
     * Frequency labels are derived from the array index: index i shows FIRST_CHANNEL_FREQ +
     * CHANNEL_FREQ_STEP * i, so index 3 shows 2436.5 MHz.
     */
    private val FIRST_CHANNEL_FREQ = 2406.5f
    private val CHANNEL_FREQ_STEP = 10.0f
    private val FIRST_CHANNEL = 13
    private val LAST_CHANNEL = 20
    /**
     * Bar gauges span GAUGE_MIN..GAUGE_MAX in dBm, so -100 draws as an empty bar and -60 as a full
     * bar.
     */
    private val GAUGE_MAX = -60.0f
    private val GAUGE_MIN = -100.0f

    /**
     * These arrays are indexed by channel index 0..7. They are rebuilt in initUI and set to null
     * in onDestroyView, which is why every access goes through a safe call.
     */
    private var mRadioChannelButtons : Array<ToggleButton?>? = arrayOfNulls<ToggleButton>(RADIO_CHANNELS_COUNT)
    private var mRadioChannelStatuses: Array<TextView?>? = arrayOfNulls<TextView>(RADIO_CHANNELS_COUNT)
    private var mRadioChannelGauges: Array<BarGaugeView?>? = arrayOfNulls<BarGaugeView>(RADIO_CHANNELS_COUNT)
    private var mRadioChannelAvgGauges: Array<BarGaugeView?>? = arrayOfNulls<BarGaugeView>(RADIO_CHANNELS_COUNT)
    /**
     * Each list holds at most AVERAGE_NUM_SAMPLES recent power readings for one channel, newest
     * first.
     */
    private var mAverages: Array<LinkedList<Int>?>? = arrayOfNulls<LinkedList<Int>>(RADIO_CHANNELS_COUNT)

    /**
     * Stays -1 until updateRadioChannelDisplay accepts a channel in range.
     */
    private var mCurrentRadioChannel = -1
    /**
     * While true, checked changes on the auto toggle come from updateRadioChannelAutoDisplay, and
     * the presenter is not called.
     */
    private var mButtonChannelAutoProgramaticallyChanging = false
    /**
     * Set when auto mode is switched off. It makes the next updateRadioChannelDisplay leave every
     * channel button unchecked once, then it resets.
     */
    private var mSetAllButtonsFalse = false

    private val mDataRateTxt = "Data rate: "

    /**
     * While true, updateDataRateDisplay is setting the group, and the group listener only redraws
     * without sending a rate to the SDK.
     */
    private var mDataRateSettingButtonProgrammaticallyChanging = false
    /**
     * RadioGroup manages exclusivity only for RadioButton children, so this loop checks the
     * ToggleButton whose id equals i and unchecks the rest. After clearCheck, i is -1 and every
     * toggle ends up unchecked.
     */
    var data_rate_radio_groupCheckedChangeListener = RadioGroup.OnCheckedChangeListener{ radioGroup, i ->
        for(j in 0 until radioGroup.childCount){
            val v = radioGroup.getChildAt(j)
            if(v is ToggleButton)
                v.isChecked = v.id == i
        }

        // Only send the data rate to the SDK when the user changed it
        if(!mDataRateSettingButtonProgrammaticallyChanging) {
            // The branches match i against each button id in turn. Any id that matches none of the
            // first four, including btn_data_rate_10, falls through to the 10 Mbps branch.
            var rate = SDKDataRate.UNKNOWN
            // The btn_data_rate_2 branch sends SDKDataRate.UNKNOWN, the same value that
            // updateDataRateDisplay maps back to this button.
            if (view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2) != null && i == view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.id) {
                rate = SDKDataRate.UNKNOWN
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.text =
                    mDataRateTxt + view!!.findViewById<ToggleButton>(R.id.btn_data_rate_2)?.text
            } else if (view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4) != null && i == view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.id) {
                rate = SDKDataRate.BANDWIDTH_4_MBPS
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.text =
                    mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.text
            } else if (view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6) != null && i == view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.id) {
                rate = SDKDataRate.BANDWIDTH_6_MBPS
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.text = mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.text

            } else if (view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8) != null && i == view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.id) {
                rate = SDKDataRate.BANDWIDTH_8_MBPS
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.text = mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.text

            } else {
                rate = SDKDataRate.BANDWIDTH_10_MBPS
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.text = mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.text

            }
            // Nothing is sent if no SDK manager exists. The status text has already been changed
            // at this point.
            val drs = SDKFactory.SDKManager
            if (drs != null) {
                drs.setDataRate(rate, object : CallbackOneParam<SDKError?> {
                    // Every callback result is written to the error log, and a fallback message is
                    // used when no SDKError object is passed.
                    override fun runCommand(value: SDKError?) {
                        Log.e(
                            TAG,
                            value?.description ?: "setDataRate() returns a null object in its callback"
                        )
                    }
                })
            }

        }

    }
    /**
     * A ToggleButton flips its own state on click, so clicking the already-selected rate would
     * uncheck it. Forcing isChecked back to true keeps exactly one rate shown as selected.
     */
    private val mDataRateButtonClickListener = View.OnClickListener { view ->
        if(view is ToggleButton){
            val radioGroup = getView()!!.findViewById(R.id.data_rate_radio_group) as RadioGroup?
            if(radioGroup != null) {
                // check() fires the group listener, which sends the rate, only when this id
                // differs from the group's current selection. Re-clicking the selected rate
                // therefore sends nothing.
                radioGroup.check(view.id)
            }
            if(!view.isChecked)
                view.isChecked = true
        }
    }

    /**
     * Created in onResume and kept across later resumes. onDestroyView detaches it but keeps the
     * reference.
     */
    var mPresenter: DJIRadioParamsPresenter? = null

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching it to container, which the fragment manager
        // expects. A null inflater yields no view, and initUI then does nothing.
        return inflater?.inflate(R.layout.radio_pane, container, false)
    }

    override public fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after onCreateView returns, so getView() inside initUI already holds the inflated
        // layout.
        initUI(view)
    }

    /**
     * Allocates fresh arrays because onDestroyView may have set them to null on an earlier view
     * lifecycle. Widgets are then looked up through getView(), not through the view parameter.
     */
    fun initUI(view: View?) {
        if(view != null) {
            mRadioChannelButtons = arrayOfNulls<ToggleButton>(RADIO_CHANNELS_COUNT)
            mRadioChannelStatuses = arrayOfNulls<TextView>(RADIO_CHANNELS_COUNT)
            mRadioChannelGauges = arrayOfNulls<BarGaugeView>(RADIO_CHANNELS_COUNT)
            mRadioChannelAvgGauges = arrayOfNulls<BarGaugeView>(RADIO_CHANNELS_COUNT)
            mAverages = arrayOfNulls<LinkedList<Int>>(RADIO_CHANNELS_COUNT)
            mRadioChannelButtons?.set(
                0,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_1)
            )
            mRadioChannelButtons?.set(
                1,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_2)
            )
            mRadioChannelButtons?.set(
                2,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_3)
            )
            mRadioChannelButtons?.set(
                3,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_4)
            )
            mRadioChannelButtons?.set(
                4,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_5)
            )
            mRadioChannelButtons?.set(
                5,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_6)
            )
            mRadioChannelButtons?.set(
                6,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_7)
            )
            mRadioChannelButtons?.set(
                7,
                getView()!!.findViewById<ToggleButton>(R.id.btn_channel_8)
            )

            mRadioChannelStatuses?.set(
                0,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_1)
            )
            mRadioChannelStatuses?.set(
                1,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_2)
            )
            mRadioChannelStatuses?.set(
                2,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_3)
            )
            mRadioChannelStatuses?.set(
                3,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_4)
            )
            mRadioChannelStatuses?.set(
                4,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_5)
            )
            mRadioChannelStatuses?.set(
                5,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_6)
            )
            mRadioChannelStatuses?.set(
                6,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_7)
            )
            mRadioChannelStatuses?.set(
                7,
                getView()!!.findViewById<RobotoTextView>(R.id.info_channel_8)
            )

            mRadioChannelGauges?.set(
                0,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_1)
            )
            mRadioChannelGauges?.set(
                1,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_2)
            )
            mRadioChannelGauges?.set(
                2,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_3)
            )
            mRadioChannelGauges?.set(
                3,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_4)
            )
            mRadioChannelGauges?.set(
                4,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_5)
            )
            mRadioChannelGauges?.set(
                5,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_6)
            )
            mRadioChannelGauges?.set(
                6,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_7)
            )
            mRadioChannelGauges?.set(
                7,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_8)
            )

            mRadioChannelAvgGauges?.set(
                0,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_1_avg)
            )
            mRadioChannelAvgGauges?.set(
                1,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_2_avg)
            )
            mRadioChannelAvgGauges?.set(
                2,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_3_avg)
            )
            mRadioChannelAvgGauges?.set(
                3,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_4_avg)
            )
            mRadioChannelAvgGauges?.set(
                4,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_5_avg)
            )
            mRadioChannelAvgGauges?.set(
                5,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_6_avg)
            )
            mRadioChannelAvgGauges?.set(
                6,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_7_avg)
            )
            mRadioChannelAvgGauges?.set(
                7,
                getView()!!.findViewById<BarGaugeView>(R.id.bar_channel_8_avg)
            )

            // The slave-controller warning starts hidden. Only updateDisplayVisibility shows it.
            getView()!!.findViewById<RobotoTextView>(R.id.test_slave_controller_warning)
                ?.setVisibility(View.GONE)

            // Each channel gets an empty sample list. Its two bars get the gauge range and a
            // staggered starting value of GAUGE_MAX + 5 * i, which is -60 for index 0 and -25 for
            // index 7.
            mAverages?.let {
                for (i in 0..(RADIO_CHANNELS_COUNT - 1)) {
                    it[i] = LinkedList()
                    mRadioChannelGauges?.get(i)?.setMin(GAUGE_MIN)
                    mRadioChannelGauges?.get(i)?.setMax(GAUGE_MAX)
                    mRadioChannelGauges?.get(i)?.setValue((GAUGE_MAX + (i * 5)))
                    mRadioChannelAvgGauges?.get(i)?.setMin(GAUGE_MIN)
                    mRadioChannelAvgGauges?.get(i)?.setMax(GAUGE_MAX)
                    mRadioChannelAvgGauges?.get(i)?.setValue((GAUGE_MAX + (i * 5)))
                }
            }

            for(i in 0..(RADIO_CHANNELS_COUNT-1)){
                // channel is a fresh val on each iteration, so every listener captures its own
                // number: index 2 sends 15.
                val channel = FIRST_CHANNEL + i
                mRadioChannelButtons?.get(i)?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // The button checks are updated locally before the presenter is asked to
                        // change channel and then to re-read the auto status.
                        updateRadioChannelDisplay(channel)
                        mPresenter?.setRadioChannel(channel)
                        mPresenter?.getRadioChannelAutoStatusAndDisplay()
                    }
                })
            }

            getView()!!.findViewById<ToggleButton>(R.id.btn_channel_auto)
                ?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged( button: CompoundButton?, checked: Boolean) {
                        // This forwards to the presenter only for user changes. The enabling and
                        // disabling below runs for programmatic changes too.
                        radioAutoButtonCheckedChanged(checked)

                        // In auto mode, manual channel and data-rate choices are locked.
                        if(checked){
                            mRadioChannelButtons?.let {
                                for(b in it){
                                    b?.setEnabled(false)
                                }
                            }
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.setEnabled(false)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.setEnabled(false)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.setEnabled(false)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.setEnabled(false)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.setEnabled(false)

                        }else{
                            // Leaving auto mode unchecks every channel button and raises
                            // mSetAllButtonsFalse, so the next channel report does not re-check
                            // one of them.
                            mRadioChannelButtons?.let{
                                for(i in 0..(it.size-1)){
                                    it[i]?.setEnabled(true)
                                    it[i]?.setChecked(false)
                                    mSetAllButtonsFalse = true
                                }
                            }
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.setEnabled(true)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.setEnabled(true)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.setEnabled(true)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.setEnabled(true)
                            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.setEnabled(true)
                        }
                    }
                })

            // Only the group listener sends data rates. The per-button click listeners below route
            // clicks into the group.
            getView()!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.setOnCheckedChangeListener(
                data_rate_radio_groupCheckedChangeListener)

            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.setOnClickListener(mDataRateButtonClickListener)
            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.setOnClickListener(mDataRateButtonClickListener)
            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.setOnClickListener(mDataRateButtonClickListener)
            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.setOnClickListener(mDataRateButtonClickListener)
            getView()!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.setOnClickListener(mDataRateButtonClickListener)

        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter is built once per fragment instance. Initialization, receiver registration
        // and the link-data callback run again on every resume.
        if(mPresenter == null){
            mPresenter = DJIRadioParamsPresenter(this)
        }
        mPresenter?.initialize()
        mPresenter?.registerReceiver()
        initLinkDataStartCallback()
    }

    override fun initLinkDataStartCallback() {
        mPresenter?.initLinkDataStartCallback()
    }

    override fun onDestroyView(){
        // The presenter is detached before the widget arrays are dropped. Array-based updates that
        // arrive afterwards become no-ops through the safe calls.
        mPresenter?.detach()
        mAverages = null
        mRadioChannelAvgGauges = null
        mRadioChannelButtons = null
        mRadioChannelGauges = null
        mRadioChannelStatuses = null
        super.onDestroyView()
    }

    /**
     * rssi is read by index 0..7, following the size of mRadioChannelStatuses, so it must hold at
     * least eight entries in channel order. A shorter list throws IndexOutOfBoundsException.
     */
    override fun updateRadioChannelStrengthDisplay(rssi: java.util.ArrayList<SDKChannelInterference>) {
        mRadioChannelStatuses?.let{
            val len = it.size

            for(i in 0..(len-1)){
                mAverages?.let{
                    // The newest sample goes to the front and the oldest is removed from the back
                    // once there are more than AVERAGE_NUM_SAMPLES. The eleventh reading leaves
                    // readings 2..11.
                    it[i]?.addFirst(rssi[i].power)
                }
                mAverages?.let{
                    it[i]?.let{
                        if(it.size> AVERAGE_NUM_SAMPLES) {
                            it.removeLast()
                        }
                    }
                }

                val power = rssi[i].power
                val freq = FIRST_CHANNEL_FREQ + (CHANNEL_FREQ_STEP * i)
                it[i]?.setText("$freq MHz\n$power dBm")
                mRadioChannelGauges?.let{
                    it[i]?.setValue(power.toFloat())
                }
                // The sample was added just above, so the list is non-empty here. If mAverages is
                // null, average returns 0.
                val avg = average(mAverages?.get(i))
                mRadioChannelAvgGauges?.let{
                    it[i]?.setValue(avg)
                }
            }
        }
    }

    /**
     * Sums as Int and divides with integer division before converting, so the result truncates
     * toward zero. Samples -70 and -71 give -141 / 2 = -70.0.
     */
    private fun average(l: LinkedList<Int>?): Float {
        var sum = 0
        if(l != null) {
            for (i in l) {
                sum += i
            }
            return (sum / l.size).toFloat()
        }else
            return 0.0f
    }

    /**
     * A programmatic change from updateRadioChannelAutoDisplay is not sent back to the presenter.
     * That avoids a loop between the view and the presenter.
     */
    private fun radioAutoButtonCheckedChanged(value: Boolean){
        if(!mButtonChannelAutoProgramaticallyChanging){
            mPresenter?.setRadioChannelAutoMode(value)
            mPresenter?.getCurrentRadioChannelAndDisplay()
        }
    }

    override val theContext: Activity? get() {
        return activity
    }

    /**
     * Channels outside 13..20 are ignored and leave mCurrentRadioChannel unchanged. For channel
     * 16, only index 3 is checked, unless mSetAllButtonsFalse is set, in which case all are
     * unchecked.
     */
    override fun updateRadioChannelDisplay(channel: Int) {
        if(channel >= FIRST_CHANNEL && channel <= LAST_CHANNEL){
            mCurrentRadioChannel = channel
            mRadioChannelButtons?.let{
                for(i in 0..(it.size - 1)){
                    it[i]?.setChecked( i == (mCurrentRadioChannel-FIRST_CHANNEL) && !mSetAllButtonsFalse)
                }
            }
            // The flag is cleared only when an in-range channel arrives, so it suppresses exactly
            // one such update.
            mSetAllButtonsFalse = false
        }
    }

    override fun updateRadioChannelAutoDisplay(auto: Boolean) {
        // The guard makes the checked-change listener skip the presenter call. The listener's
        // enable and disable branch still runs if the state actually changes.
        mButtonChannelAutoProgramaticallyChanging = true
        view!!.findViewById<ToggleButton>(R.id.btn_channel_auto)?.setChecked(auto)
        mButtonChannelAutoProgramaticallyChanging = false
        // Only the auto case locks the buttons here. Unlocking when auto is false comes from the
        // toggle's listener, and only if its checked state changed.
        if(auto) {
            mRadioChannelButtons?.let {
                for (b in it) {
                    b?.setEnabled(false)
                }
            }
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.setEnabled(false)
        }
    }

    override fun updateDataRateDisplay(sdkDataRate: SDKDataRate?) {
        Timber.tag(TAG).v("Change data rate display to " + sdkDataRate?.name)
        // Raising the flag before check() lets the group listener mirror the selection and status
        // text without sending the rate back to the SDK.
        mDataRateSettingButtonProgrammaticallyChanging = true

        var dataRateDisplayHandled = false
        when (sdkDataRate) {
            SDKDataRate.UNKNOWN -> {
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.id?.also{
                    view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.check(it)
                }
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.setText(mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.text)
                dataRateDisplayHandled = true
            }
            SDKDataRate.BANDWIDTH_4_MBPS -> {
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.id?.also{
                    view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.check(it)
                }
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.setText(mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.text)
                dataRateDisplayHandled = true
            }
            SDKDataRate.BANDWIDTH_6_MBPS -> {
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.id?.also{
                    view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.check(it)
                }
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.setText(mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.text)
                dataRateDisplayHandled = true
            }
            SDKDataRate.BANDWIDTH_8_MBPS -> {
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.id?.also{
                    view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.check(it)
                }
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.setText(mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.text)
                dataRateDisplayHandled = true
            }
            SDKDataRate.BANDWIDTH_10_MBPS -> {
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.id?.also{
                    view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.check(it)
                }
                view!!.findViewById<RobotoTextView>(R.id.status_view)?.setText(mDataRateTxt + view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.text)
                dataRateDisplayHandled = true
            }
            else -> {}
        }

        // A null rate, or one with no button, clears the selection. The group listener then
        // receives -1 and unchecks every toggle.
        if(!dataRateDisplayHandled) {
            view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.clearCheck()
        }

        mDataRateSettingButtonProgrammaticallyChanging = false
    }

    override fun updateLinkDataDisplay(text: String) {
        view!!.findViewById<RobotoTextView?>(R.id.signal_strength_view)?.setText(text)
    }

    /**
     * Three states: hidden disables and hides the per-channel widgets and blanks the texts;
     * visible for a slave hides the settings grid and shows the warning; visible otherwise shows
     * and resets everything.
     */
    override fun updateDisplayVisibility(isVisible: Boolean, isSlave: Boolean) {
        Timber.tag(TAG).d("updateDisplayVisibility, visible=$isVisible")
        if(isVisible){
            if(isSlave){
                view!!.findViewById<GridLayout?>(R.id.settings_pane_layout)?.setVisibility(View.INVISIBLE)
                view!!.findViewById<RobotoTextView>(R.id.test_slave_controller_warning)
                    ?.setVisibility(View.VISIBLE)
            }else{
                view!!.findViewById<GridLayout?>(R.id.settings_pane_layout)?.setVisibility(View.VISIBLE)
                view!!.findViewById<RobotoTextView>(R.id.test_slave_controller_warning)
                    ?.setVisibility(View.GONE)
                mRadioChannelButtons?.let {
                    for (i in 0..(it.size - 1)) {
                        mRadioChannelGauges?.get(i)?.setVisibility(View.VISIBLE)
                        mRadioChannelAvgGauges?.get(i)?.setVisibility(View.VISIBLE)
                        mRadioChannelStatuses?.get(i)?.setVisibility(View.VISIBLE)
                        // Bars reset to -100, which is GAUGE_MIN, and status texts are blanked
                        // until the next strength update. The sample histories in mAverages are
                        // kept.
                        mRadioChannelGauges?.get(i)?.setValue(-100.0f)
                        mRadioChannelAvgGauges?.get(i)?.setValue(-100.0f)
                        mRadioChannelStatuses?.get(i)?.setText("")
                        it[i]?.setEnabled(true)
                    }
                }

                view!!.findViewById<ToggleButton?>(R.id.btn_channel_auto)?.setEnabled(true)
                view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.setEnabled(true)
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.setEnabled(true)
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.setEnabled(true)
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.setEnabled(true)
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.setEnabled(true)
                view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.setEnabled(true)
            }
        }else{
            mRadioChannelButtons?.let{
                for(i in 0..(it.size-1)){
                    mRadioChannelGauges?.get(i)?.setVisibility(View.INVISIBLE)
                    mRadioChannelAvgGauges?.get(i)?.setVisibility(View.INVISIBLE)
                    mRadioChannelStatuses?.get(i)?.setVisibility(View.INVISIBLE)
                    it[i]?.setEnabled(false)
                }
            }
            view!!.findViewById<ToggleButton?>(R.id.btn_channel_auto)?.setEnabled(false)
            view!!.findViewById<RadioGroup?>(R.id.data_rate_radio_group)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_2)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_4)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_6)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_8)?.setEnabled(false)
            view!!.findViewById<ToggleButton?>(R.id.btn_data_rate_10)?.setEnabled(false)

            view!!.findViewById<GridLayout?>(R.id.settings_pane_layout)?.setVisibility(View.VISIBLE)
            view!!.findViewById<RobotoTextView>(R.id.test_slave_controller_warning)
                ?.setVisibility(View.GONE)

            view!!.findViewById<RobotoTextView?>(R.id.status_view)?.setText("")
            view!!.findViewById<RobotoTextView?>(R.id.signal_strength_view)?.setText("")
        }
    }

    /**
     * When settings become visible, the presenter is asked to handle a product change. Otherwise
     * the presenter is detached, without any re-initialization here.
     */
    fun refreshAntennasText(settingsVisible: Boolean) {
        if(settingsVisible) {
            mPresenter?.onProductChange();
        }else{
            mPresenter?.detach()
        }
    }


}
