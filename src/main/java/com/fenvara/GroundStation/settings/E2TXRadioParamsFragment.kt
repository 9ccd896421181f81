/*
 * Shows and edits the settings of an E2TX radio link. It acts as the passive view for
 * E2TXRadioParamsPresenter: the presenter reads the link state and pushes it back through the
 * TheView callbacks, which fill text views, switch controls between auto and manual layouts, and
 * refresh a horizontal RecyclerView of frequencies. The presenter is created in onViewCreated, its
 * receiver is registered in onResume and unregistered in onPause, and it is detached and dropped
 * in onDestroyView. Each user action opens an E2TXChangeChannelDialog that takes a confirm Command
 * and a cancel Command, and only the confirm Command reaches the presenter.
 */
package com.fenvara.GroundStation.settings

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton

import com.devspark.robototextview.widget.RobotoTextView
import com.fenvara.GroundStation.GroundStationManager
import com.fenvara.GroundStation.PreferencesAccessor
import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.contracts.E2TXRadioContract
import com.fenvara.GroundStation.warnings.Command

import timber.log.Timber

class E2TXRadioParamsFragment : Fragment(), E2TXRadioContract.TheView {

    /**
     * Set in onCreate and read in onViewCreated and showAllFrequenciesOnGraph as the source of the
     * stored frequency list.
     */
    private var mPreferencesAccessor: PreferencesAccessor? = null

    /**
     * Exists only from onViewCreated to onDestroyView; every use is null-safe, so calls outside
     * that window do nothing.
     */
    private var mPresenter: E2TXRadioParamsPresenter? = null

    /**
     * Built in initUI from spinnerChannelsItems, shown under the channel button by that button's
     * click listener, and dismissed when an item is picked.
     */
    var mPopupWindowChannels: PopupWindow? = null

    private var mE2TXFrequenciesAdapter: E2TXFrequenciesAdapter? = null

    /**
     * Read from preferences once per view creation and handed to the RecyclerView adapter in
     * initUI.
     */
    private var mE2TXFrequencies: ArrayList<E2TXFrequency>? = null

    /**
     * Holds one "key, value MHz" entry per presenter frequency-map entry, for example "3, 5800
     * MHz"; initUI clears and refills it.
     */
    private val spinnerChannelsItems = ArrayList<String>()

    companion object {
        val TAG = E2TXRadioParamsFragment::class.java.simpleName

        fun newInstance(): Fragment {
            return E2TXRadioParamsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPreferencesAccessor = GroundStationManager.getPreferencesAccessor()
    }

    /**
     * Detaching before nulling stops the presenter from calling back into a view that is going
     * away; dropping the adapter turns later notify calls into no-ops.
     */
    override fun onDestroyView() {
        mPresenter?.detach()
        mPresenter = null
        mE2TXFrequenciesAdapter = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerReceiver in onResume so the receiver is only active while the
        // fragment is resumed.
        mPresenter?.unregisterReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater?.inflate(R.layout.e2tx_radio_pane, container, false)
        return rootView
    }

    /**
     * Order matters: initUI reads mPresenter.mFrequenciesMap and mE2TXFrequencies, so the
     * presenter and the stored list must exist before it runs.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = E2TXRadioParamsPresenter(this)
        mPresenter?.initialize()
        mE2TXFrequencies = mPreferencesAccessor?.e2TXRadioFrequencies
        initUI(view)
        initLinkDataStartCallbacks()
        // onClick fires after the toggle has already flipped, so checked is the requested new
        // mode; confirming sends it to the presenter, and cancelling sets the toggle back to
        // !checked.
        getView()!!.findViewById<ToggleButton>(R.id.e2tx_btn_channel)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            val tbChannel = getView()!!.findViewById<ToggleButton>(R.id.e2tx_btn_channel)
            val checked = tbChannel.isChecked
            val context = activity!!
                    E2TXChangeChannelDialog(context).displayDialog(
                        activity?.getString(R.string.e2tx_channel_selection_dialog_title).toString(),
                        activity?.getString(R.string.e2tx_channel_selection_dialog_text1).toString(),
                        activity?.getString(R.string.e2tx_channel_selection_dialog_text2).toString(),
                        object : Command {
                            override fun runCommand() {
                                mPresenter?.askToSetChannelToMode(checked)
                            }
                        },
                object: Command {
                    override fun runCommand() {
                            getView()!!.findViewById<ToggleButton>(R.id.e2tx_btn_channel)?.setChecked(!checked)
                        }
                    }
                )
            }
        })
        // Confirms a quick switch to the channel that is shown on the channel button.
        getView()!!.findViewById<Button>(R.id.e2tx_select_frequencybtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                    val context = activity!!
                    // channel number is the part of the spinner text before the dash
                    val channelNr = Integer.parseInt(getView()!!.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.text.toString().split("-")[0].trim().toString())
                    E2TXChangeChannelDialog(context).displayDialog(
                            activity?.getString(R.string.e2tx_set_channel_dialog_title).toString(),
                            activity?.getString(R.string.e2tx_set_channel_dialog_text1).toString(),
                            activity?.getString(R.string.e2tx_set_channel_dialog_text2, channelNr, mPresenter?.mFrequenciesMap?.get(channelNr)).toString(),
                            object : Command {
                                override fun runCommand() {
                                    quickSwitchFrequency(channelNr)
                                }
                            },
                            object : Command {
                                // Cancelling leaves everything unchanged.
                                override fun runCommand() {}
                            })
            }
        })
        // Confirmed scans replace the info text with the restart message and disable the scan
        // button, so a second scan cannot start until showStartScanButtonAsEnabledOrDisabled(true)
        // is called.
        getView()!!.findViewById<Button>(R.id.e2tx_start_scan_frequencies_btn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                    val context = activity!!
                    E2TXChangeChannelDialog(context).displayDialog(
                            activity?.getText(R.string.e2tx_start_scan_dialog_title).toString(),
                            activity?.getText(R.string.e2tx_start_scan_dialog_text1).toString(),
                            activity?.getText(R.string.e2tx_start_scan_dialog_text2).toString(),
                            object : Command {
                                override fun runCommand() {
                                    getView()!!.findViewById<RobotoTextView>(R.id.e2tx_start_scan_info_tv)?.setText(theContext?.getText(R.string.e2tx_start_scan_restart))
                                    showStartScanButtonAsEnabledOrDisabled(false)
                                    mPresenter?.askToStartScanFrequencies()
                                }
                            },
                            object : Command {
                                override fun runCommand() {
                                }
                            })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Registers the receiver first so the reply to askMode can arrive; that reply drives
        // showRadioModeAuto.
        mPresenter?.registerReceiver()
        mPresenter?.askMode(250)
    }

    override fun notifyAdapter() {
        mE2TXFrequenciesAdapter?.notifyDataSetChanged()
    }

    override fun showRFInfoAir(antenna1: String, antenna2: String, snr: String, txAirPower: String) {
        getView()?.findViewById<RobotoTextView>(R.id.airunit1_right_tv)?.text = antenna1
        getView()?.findViewById<RobotoTextView>(R.id.airunit2_left_tv)?.text = antenna2
        getView()?.findViewById<RobotoTextView>(R.id.airunit_snr_tv)?.text = snr
        getView()?.findViewById<RobotoTextView>(R.id.airunit_tx_power_tv)?.text = txAirPower
    }

    override fun showRFInfoGround(antenna1: String, antenna2: String, snr: String, txGroundPower: String) {
        getView()?.findViewById<RobotoTextView>(R.id.groundunit1_right_tv)?.text = antenna1
        getView()?.findViewById<RobotoTextView>(R.id.groundunit2_left_tv)?.text = antenna2
        getView()?.findViewById<RobotoTextView>(R.id.groundunit_snr_tv)?.text = snr
        getView()?.findViewById<RobotoTextView>(R.id.groundunit_tx_power_tv)?.text = txGroundPower
    }

    override fun showTemperatureAir(temperatureValue: String) {
        getView()?.findViewById<RobotoTextView>(R.id.airunit_temp_tv)?.text = temperatureValue
    }

    override fun showTemperatureGround(temperatureValue: String) {
        getView()?.findViewById<RobotoTextView>(R.id.groundunit_temp_tv)?.text = temperatureValue
    }

    override fun showVideoStreamingInfo(videoQuality: String, frameRate: String, bitrate: String) {
        getView()?.findViewById<RobotoTextView>(R.id.video_quality_tv)?.text = videoQuality
        getView()?.findViewById<RobotoTextView>(R.id.frame_rate_tv)?.text = frameRate
        getView()?.findViewById<RobotoTextView>(R.id.bitrate_tv)?.text = bitrate
    }

    /**
     * Auto mode (true) hides the manual channel picker and its select button; manual mode shows
     * them.
     */
    override fun showRadioModeAuto(result: Boolean) {
        getView()?.findViewById<ToggleButton>(R.id.e2tx_btn_channel)?.setChecked(result)
        if(result){
            getView()?.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.visibility = View.INVISIBLE
            getView()?.findViewById<Button>(R.id.e2tx_select_frequencybtn)?.visibility = View.INVISIBLE
        } else {
            getView()?.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.visibility = View.VISIBLE
            getView()?.findViewById<Button>(R.id.e2tx_select_frequencybtn)?.visibility = View.VISIBLE
        }
    }

    /**
     * Hides all scan and channel controls first; they stay hidden until
     * hideVisibilityForStartScanAutoOrManual(false) is called.
     */
    override fun initLinkDataStartCallbacks(){
        hideVisibilityForStartScanAutoOrManual(true)
        mPresenter?.initLinkDataStartCallback()
    }

    override fun showProgress() {
        getView()?.findViewById<ProgressBar>(R.id.e2txradio_progressbar)?.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE blocks touches on the whole activity window, not just this pane,
        // until hideProgress clears it.
        activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideProgress() {
        getView()?.findViewById<ProgressBar>(R.id.e2txradio_progressbar)?.visibility = View.GONE
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun showChannelOnSpinner(value: String){
        getView()?.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.text = value
        // The adapter is refreshed as well as the button text, so the graph matches the new
        // channel.
        mE2TXFrequenciesAdapter?.notifyDataSetChanged() //refresh recyclerview
    }

    override fun showCurrentFrequencyOnGraph(frIndex: Byte){
        // The index is handed to the adapter before notifyDataSetChanged, so the redraw uses the
        // new current frequency.
        mE2TXFrequenciesAdapter?.setItem(frIndex)
        mE2TXFrequenciesAdapter?.notifyDataSetChanged() //refresh recyclerview
    }

    override fun showCurrentFrequencyText(fr:Int?) {
        // A null frequency leaves the previous text in place.
        if (fr != null) {
            getView()?.findViewById<RobotoTextView>(R.id.e2tx_frequency_txt)?.text = "$fr MHz"
        }
    }

    /**
     * Called only after the user confirms the select-frequency dialog.
     */
    fun quickSwitchFrequency(channelNr : Int){
        mPresenter?.askToQuickSwitchTheFrequency(channelNr)
    }

    /**
     * The list adapter uses spinnerChannelsItems as it stands at call time, so initUI fills the
     * list before calling this.
     */
    fun popupWindowFrequencies(): PopupWindow? {

        // initialize a pop up window type
        val popupWindowChannels = PopupWindow(activity)

        // the drop down list is a list view
        val listViewChannels = ListView(activity)

        // set our adapter and pass our pop up window contents
        listViewChannels.adapter = frequenciesAdapter(spinnerChannelsItems)

        // set on item selected
        listViewChannels.onItemClickListener = DropdownOnItemClickListener()

        // some other visual settings for popup window
        popupWindowChannels.isFocusable = true
        // PopupWindow sizes are in pixels, so the popup keeps this width on every screen density.
        popupWindowChannels.width = 250
        popupWindowChannels.height = WindowManager.LayoutParams.WRAP_CONTENT
        // set the list view as pop up window content
        popupWindowChannels.contentView = listViewChannels

        return popupWindowChannels
    }

    private fun frequenciesAdapter(frequencies: List<String>): ArrayAdapter<String> {

        return object : ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, frequencies) {

            /**
             * Rebuilds each row from its "key, value" entry: "3, 5800 MHz" splits into "3" and "
             * 5800 MHz" and shows "3 -  5800 MHz". The leading space of the second part stays, and
             * the select-frequency handler later trims it away.
             */
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                var parentReplaceCommaSplit = getItem(position)?.split(",".toRegex())?.toTypedArray()
                val fr = parentReplaceCommaSplit?.get(1)
                val freq = parentReplaceCommaSplit?.get(0)

                // setting the ID and text for every items in the list
                val item = "$freq - $fr"

                // visual settings for the list item
                val listItem = TextView(activity)

                listItem.text = item
                listItem.setPadding(10, 10, 10, 10)
                listItem.setTextColor(Color.WHITE)

                return listItem
            }
        }
    }

    /**
     * Copies the picked row's text onto the channel button, which is where the select-frequency
     * handler reads the channel number from.
     */
    inner class DropdownOnItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long){
            val animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in)
            // 10 ms makes the fade a brief flash before the popup closes.
            animation.duration = 10

            view?.startAnimation(animation)

            mPopupWindowChannels?.dismiss()

            val tv = view as? TextView
            getView()!!.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.setText(tv?.text.toString())
        }
    }

    /**
     * Lookups go through getView() rather than the parameter; the parameter only gates the setup
     * and supplies the context. Both are non-null when this is called from onViewCreated.
     */
    fun initUI(view: View?) {
        getView()!!.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.setOnClickListener(object :  View.OnClickListener {
            override fun onClick(v: View) {
                mPopupWindowChannels?.showAsDropDown(v, -5, 0)
            }
        })
        if (view != null) {
            // If the presenter has no map yet, the list stays empty and the popup opens with no
            // rows.
            var newFrequenciesMap = mPresenter?.mFrequenciesMap
            spinnerChannelsItems.clear()
            if (newFrequenciesMap != null) {
                // Entries follow the map's key iteration order, which sets the order of the
                // dropdown rows.
                for(key in newFrequenciesMap.keys){
                    spinnerChannelsItems.add("${key.toString()}, ${mPresenter?.mFrequenciesMap?.get(key)} MHz")
                }
            }
            mPopupWindowChannels = popupWindowFrequencies()
            val context = view!!.context
            // Horizontal layout lays the frequencies out side by side as a bar graph.
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            layoutManager.isAutoMeasureEnabled = true
            layoutManager.isAutoMeasureEnabled = true
            getView()!!.findViewById<RecyclerView>(R.id.frequencies_rv)?.setLayoutManager(layoutManager)
            getView()!!.findViewById<RecyclerView>(R.id.frequencies_rv)?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL))
            // The adapter gets the list loaded in onViewCreated; showAllFrequenciesOnGraph later
            // swaps in a fresh copy from preferences.
            mE2TXFrequenciesAdapter = E2TXFrequenciesAdapter(activity!!, mE2TXFrequencies)
            getView()!!.findViewById<RecyclerView>(R.id.frequencies_rv)?.adapter = mE2TXFrequenciesAdapter
        }
    }
    /**
     * Visible restarts the presenter's product handling, and hidden detaches it. mPresenter stays
     * set in both cases, so later callbacks still reach it.
     */
    fun resetBarGaugeGraph(settingsVisible : Boolean){
        if(settingsVisible){
            mPresenter?.onProductChange()
            Timber.tag(TAG).v("resetBarGaugeGraph called")
        } else {
            mPresenter?.detach()
        }
    }
    override fun showAllFrequenciesOnGraph() {
        // Reloads the stored frequencies, such as after a scan, and redraws the whole graph.
        mE2TXFrequenciesAdapter?.e2txFrequencies = mPreferencesAccessor?.e2TXRadioFrequencies
        mE2TXFrequenciesAdapter?.notifyDataSetChanged()
    }
    override fun showStartScanReminder() {
        // theContext is null when the fragment is detached, and then the text is set to null.
        getView()?.findViewById<RobotoTextView>(R.id.e2tx_start_scan_info_tv)?.text  = theContext?.getText(R.string.e2tx_start_scan_info)
    }
    override fun showStartScanButtonAsEnabledOrDisabled(result : Boolean) {
        getView()?.findViewById<Button>(R.id.e2tx_start_scan_frequencies_btn)?.isEnabled = result
    }

    /**
     * When showing, the toggle state decides the rest: checked (auto) shows the frequency text and
     * hides the picker and select button, while unchecked does the reverse. This keeps the layout
     * consistent with showRadioModeAuto.
     */
    override fun hideVisibilityForStartScanAutoOrManual(hide : Boolean) {
        if(hide){
            getView()?.findViewById<Button>(R.id.e2tx_start_scan_frequencies_btn)?.visibility = View.INVISIBLE
            getView()?.findViewById<RobotoTextView>(R.id.e2tx_start_scan_info_tv)?.visibility = View.INVISIBLE
            getView()?.findViewById<ToggleButton>(R.id.e2tx_btn_channel)?.visibility = View.INVISIBLE
            getView()?.findViewById<RobotoTextView>(R.id.e2tx_frequency_txt)?.visibility = View.INVISIBLE
            getView()?.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.visibility = View.INVISIBLE
            getView()?.findViewById<Button>(R.id.e2tx_select_frequencybtn)?.visibility = View.INVISIBLE
            getView()?.findViewById<RobotoTextView>(R.id.e2tx_channel_selection_caption_tv)?.visibility = View.INVISIBLE
        } else {
            getView()?.findViewById<Button>(R.id.e2tx_start_scan_frequencies_btn)?.visibility = View.VISIBLE
            getView()?.findViewById<RobotoTextView>(R.id.e2tx_start_scan_info_tv)?.visibility = View.VISIBLE
            getView()?.findViewById<ToggleButton>(R.id.e2tx_btn_channel)?.visibility = View.VISIBLE
            getView()?.findViewById<RobotoTextView>(R.id.e2tx_channel_selection_caption_tv)?.visibility = View.VISIBLE
            if(getView()?.findViewById<ToggleButton>(R.id.e2tx_btn_channel)?.isChecked == true){
                getView()?.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.visibility = View.INVISIBLE
                getView()?.findViewById<Button>(R.id.e2tx_select_frequencybtn)?.visibility = View.INVISIBLE
                getView()?.findViewById<RobotoTextView>(R.id.e2tx_frequency_txt)?.visibility = View.VISIBLE
            } else {
                getView()?.findViewById<Button>(R.id.e2tx_channel_spinnerbtn)?.visibility = View.VISIBLE
                getView()?.findViewById<Button>(R.id.e2tx_select_frequencybtn)?.visibility = View.VISIBLE
                getView()?.findViewById<RobotoTextView>(R.id.e2tx_frequency_txt)?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Null while the fragment is not attached, so callers go through ?. when using it.
     */
    override val theContext: Activity? get() {
        return activity
    }
}
