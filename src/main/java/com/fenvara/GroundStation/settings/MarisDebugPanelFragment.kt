/*
 * Runs a debug screen that inflates one layout, binds its buttons, text fields, spinners and
 * result views, and attaches a click or selection listener to each control. The call order
 * matters: onCreate fetches the SDK handles, onCreateView inflates the layout, and onViewCreated
 * first looks up every view and only then registers listeners. Most listeners are separate classes
 * that receive this fragment. The quick-switch spinner and button also share three mutable boxes
 * created in onViewCreated. The firmware button opens the system file chooser, and
 * onActivityResult stores the picked URI and shows its path.
 */
package com.fenvara.GroundStation.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.fenvara.GroundStation.R
import com.fenvara.GroundStation.sdk.SDKFactory
import com.fenvara.GroundStation.sdk.SDKManager
import com.fenvara.QuickSwitchMicrohardParams

import kotlin.jvm.internal.Ref

/**
 * Holds views as nullable fields because they exist only after onViewCreated has run; before that
 * every field is null, and the `?.` calls on them do nothing.
 */
class MarisDebugPanelFragment : Fragment() {

    /**
     * Set in onCreate from MarisSDK.getInstance() and null until then; the inline factory-default
     * handler below calls it through `?.`, so a null SDK makes that button do nothing.
     */
    internal var mSdk: com.fenvara.MarisSDK? = null
    /**
     * Assigned from SDKFactory.SDKManager in onCreate alongside mSdk; it is not read anywhere else
     * in this class.
     */
    internal var mSDKManager: SDKManager? = null
    /**
     * Request code passed to startActivityForResult and compared in onActivityResult; only results
     * carrying this exact value are treated as file picks, so the two uses must stay equal.
     */
    private val PICKFILE_RESULT_CODE = 3453
    /**
     * Written only in onActivityResult from the picked URI's path, so it stays null until a file
     * has been chosen with RESULT_OK.
     */
    private var filePath: String? = null
    /**
     * Keeps the full URI returned by the chooser, which still holds the scheme and authority that
     * filePath drops.
     */
    private var fileUri: Uri? = null
    private var mGetVersionGroundBtn: Button? = null
    private var mGetVersionAirBtn: Button? = null
    /**
     * Fields marked internal rather than private can be reached by the listener classes that
     * receive this fragment in the same module; private ones are touched only inside this class.
     */
    internal var mGetVersionGroundResultTv: TextView? = null
    internal var mGetVersionAirResultTv: TextView? = null
    private var mGetDynamicEncodingBtn: Button? = null
    private var mSetDynamicEncodingBtn: Button? = null
    internal var mGetDynamicEncodingResultTv: TextView? = null
    internal var mSetDynamicEncodingResultTv: TextView? = null
    internal var mSetDynamicEncodingModeSpinner: Spinner? = null
    internal var mSetDynamicEncodingQualitySpinner: Spinner? = null
    private var mQuickSwitchBtn: Button? = null
    internal var mQuickSwitchOpCodeSpinner: Spinner? = null
    internal var mQuickSwitchBandwidthValueSpinner: Spinner? = null
    internal var mQuickSwitchFrequencyEt: EditText? = null
    internal var mQuickSwitchResultTv: TextView? = null
    private var mGetRfInfoGroundBtn: Button? = null
    private var mGetRfInfoAirBtn: Button? = null
    internal var mGetRfInfoGroundResultTv: TextView? = null
    internal var mGetRfInfoAirResultTv: TextView? = null
    private var mRebootSystemGroundBtn: Button? = null
    private var mRebootSystemAirBtn: Button? = null
    internal var mRebootSystemResultTv: TextView? = null
    private var mSetFactoryDefaultGroundBtn: Button? = null
    private var mSetFactoryDefaultAirBtn: Button? = null
    internal var mSetFactoryDefaultResultTv: TextView? = null
    internal var mSetMicrohardScanChannelModeSpinner: Spinner? = null
    private var mSetMicrohardScanChannelModeButton: Button? = null
    internal var mSetMicrohardScanChannelModeResultTv: TextView? = null
    private var mGetMicrohardScanChannelModeBtn: Button? = null
    internal var mGetMicrohardScanChannelModeResultTv: TextView? = null
    private var mGetRfConfigBtn: Button? = null
    internal var mGetRfConfigResultTv: TextView? = null
    private var mSetRfConfigBtn: Button? = null
    internal var mSetRfConfigRadioEt: EditText? = null
    internal var mSetRfConfigChannelBandwidthEt: EditText? = null
    internal var mSetRfConfigChannelFrequencyEt: EditText? = null
    internal var mSetRfConfigTxPowerEt: EditText? = null
    internal var mSetRfConfigWirelessDistanceEt: EditText? = null
    internal var mSetRfConfigTxAntennaChainsEt: EditText? = null
    internal var mSetRfConfigRxAntennaChainsEt: EditText? = null
    internal var mSetRfConfigOperationModeEt: EditText? = null
    internal var mSetRfConfigTxRateEt: EditText? = null
    internal var mSetRfConfigNetworkIdEt: EditText? = null
    internal var mStartScanBtn: Button? = null
    internal var mStartScanResultLv: ListView? = null
    private var mGetMicrohardTelemetryGroundBtn: Button? = null
    private var mGetMicrohardTelemetryAirBtn: Button? = null
    internal var mGetMicrohardTelemetryGroundResultTv: TextView? = null
    internal var mGetMicrohardTelemetryAirResultTv: TextView? = null
    private var mUpdateFWFtpBtn: Button? = null
    private var mUpdateFWFtpResultTv: TextView? = null
    private var mSendDataFlyaBtn: Button? = null
    private var mSendDataFlyaEt: EditText? = null
    internal var mSendDataFlyaResultTv: TextView? = null
    private var mGetDataFlyaBtn: Button? = null
    internal var mGetDataFlyaResultTv: TextView? = null
    internal var mSetMicrohardDiscoverMeEt: EditText? = null
    private var mSetMicrohardDiscoverMeBtn: Button? = null
    internal var mSetMicrohardDiscoverMeResultTv: TextView? = null
    private var mGetMicrohardConnectStatusBtn: Button? = null
    internal var mGetMicrohardConnectStatusResultTv: TextView? = null
    private var mGetRemoteStatusBtn: Button? = null
    internal var mGetRemoteStatusResultTv: TextView? = null
    internal var mGetStreamingInfoEt: EditText? = null
    private var mGetStreamingInfoBtn: Button? = null
    internal var mGetStreamingInfoResultTv: TextView? = null
    internal var mGetVideoEncodingQualityEt: EditText? = null
    private var mGetVideoEncodingQualityBtn: Button? = null
    internal var mGetVideoEncodingQualityResultTv: TextView? = null
    internal var mGetCaptureInputStatusEt: EditText? = null
    private var mGetCaptureInputStatusBtn: Button? = null
    internal var mGetCaptureInputStatusResultTv: TextView? = null
    private var mGetStreamingOperationStateBtn: Button? = null
    internal var mGetStreamingOperationStateResultTv: TextView? = null
    private var mGetRcLoopBtn: Button? = null
    internal var mGetRcLoopHeaderTv: TextView? = null
    internal var mGetRcLoopChannelsTv: TextView? = null
    /**
     * These strings are both the text shown in the spinners and the values placed in their
     * adapters, so renaming one changes what the user sees.
     */
    internal val MODE_OFF = "Off"
    internal val MODE_AUTO = "Auto"
    internal val MODE_MANUAL = "Manual"
    /**
     * Options for the quick-switch operation spinner; the two bandwidth strings below are declared
     * alongside them and are not put into any adapter in this class.
     */
    internal val QUICK_SWITCH_BANDWIDTH = "Switch Bandwidth"
    internal val QUICK_SWITCH_BANDWIDTH_8_MHZ = "8 MHz"
    internal val QUICK_SWITCH_BANDWIDTH_4_MHZ = "4 MHz"
    internal val QUICK_SWITCH_FREQUENCY = "Switch Frequency"

    /**
     * Runs before onCreateView, so both SDK handles are already set when the view is built and the
     * listeners are wired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSdk = com.fenvara.MarisSDK.getInstance()
        mSDKManager = SDKFactory.SDKManager
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the inflater is null, the method returns null and no view exists. attachToRoot is
        // false because the fragment manager adds the returned view to the container itself.
        return inflater?.inflate(R.layout.fragment_maris_debug_panel, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every lookup happens inside this block, so a null view leaves all fields null; the
        // listener registrations further down then skip silently through `?.`.
        view?.let {
            // Each id must exist in fragment_maris_debug_panel and be of the cast type. A missing
            // id gives null and a wrong widget type fails the cast, and either way the `as` cast
            // throws while the view is being set up.
            mGetVersionGroundBtn = it.findViewById(R.id.getversionground_btn) as Button
            mGetVersionAirBtn = it.findViewById(R.id.getversionair_btn) as Button
            mGetVersionGroundResultTv = it.findViewById(R.id.getversionground_result_tv) as TextView
            mGetVersionAirResultTv = it.findViewById(R.id.getversionair_result_tv) as TextView
            mGetDynamicEncodingBtn = it.findViewById(R.id.getdynamicencoding_btn) as Button
            mSetDynamicEncodingBtn = it.findViewById(R.id.setdynamicencoding_btn) as Button
            mGetDynamicEncodingResultTv = it.findViewById(R.id.getdynamicencoding_result_tv) as TextView
            mSetDynamicEncodingResultTv = it.findViewById(R.id.setdynamicencoding_result_tv) as TextView
            mSetDynamicEncodingModeSpinner = it.findViewById(R.id.setdynamicencodingmode_spinner) as Spinner
            mSetDynamicEncodingQualitySpinner = it.findViewById(R.id.setdynamicencodingquality_spinner) as Spinner
            mQuickSwitchBtn = it.findViewById(R.id.quickswitch_btn) as Button
            mQuickSwitchOpCodeSpinner = it.findViewById(R.id.quickswitchopcode_spinner) as Spinner
            mQuickSwitchBandwidthValueSpinner = it.findViewById(R.id.quickswitchbandwidthvalue_spinner) as Spinner
            mQuickSwitchFrequencyEt = it.findViewById(R.id.quickswitchfrequency_et) as EditText
            mQuickSwitchResultTv = it.findViewById(R.id.quickswitch_result_tv) as TextView
            mGetRfInfoGroundBtn = it.findViewById(R.id.getrfinfoground_btn) as Button
            mGetRfInfoAirBtn = it.findViewById(R.id.getrfinfoair_btn) as Button
            mGetRfInfoGroundResultTv = it.findViewById(R.id.getrfinfoground_result_tv) as TextView
            mGetRfInfoAirResultTv = it.findViewById(R.id.getrfinfoair_result_tv) as TextView
            mRebootSystemGroundBtn = it.findViewById(R.id.rebootsystemground_btn) as Button
            mRebootSystemAirBtn = it.findViewById(R.id.rebootsystemair_btn) as Button
            mRebootSystemResultTv = it.findViewById(R.id.rebootsystem_result_tv) as TextView
            mSetFactoryDefaultGroundBtn = it.findViewById(R.id.setfactorydefaultground_btn) as Button
            mSetFactoryDefaultAirBtn = it.findViewById(R.id.setfactorydefaultair_btn) as Button
            mSetFactoryDefaultResultTv = it.findViewById(R.id.setfactorydefault_result_tv) as TextView
            mSetMicrohardScanChannelModeSpinner = it.findViewById(R.id.setmicrohardscanchannelmode_spinner) as Spinner
            mSetMicrohardScanChannelModeButton = it.findViewById(R.id.setmicrohardscanchannelmode_btn) as Button
            mSetMicrohardScanChannelModeResultTv = it.findViewById(R.id.setmicrohardscanchannelmode_result_tv) as TextView
            mGetMicrohardScanChannelModeBtn = it.findViewById(R.id.getmicrohardscanchannelmode_btn) as Button
            mGetMicrohardScanChannelModeResultTv = it.findViewById(R.id.getmicrohardscanchannelmode_result_tv) as TextView
            mGetRfConfigBtn = it.findViewById(R.id.getrfconfig_btn) as Button
            mGetRfConfigResultTv = it.findViewById(R.id.getrfconfig_result_tv) as TextView
            mSetRfConfigBtn = it.findViewById(R.id.setrfconfig_btn) as Button
            mSetRfConfigRadioEt = it.findViewById(R.id.setrfconfig_radio_et) as EditText
            mSetRfConfigChannelBandwidthEt = it.findViewById(R.id.setrfconfig_channelbandwidth_et) as EditText
            mSetRfConfigChannelFrequencyEt = it.findViewById(R.id.setrfconfig_channelfrequency_et) as EditText
            mSetRfConfigTxPowerEt = it.findViewById(R.id.setrfconfig_txpower_et) as EditText
            mSetRfConfigWirelessDistanceEt = it.findViewById(R.id.setrfconfig_wirelessdistance_et) as EditText
            mSetRfConfigTxAntennaChainsEt = it.findViewById(R.id.setrfconfig_txantennachains_et) as EditText
            mSetRfConfigRxAntennaChainsEt = it.findViewById(R.id.setrfconfig_rxantennachains_et) as EditText
            mSetRfConfigOperationModeEt = it.findViewById(R.id.setrfconfig_operationmode_et) as EditText
            mSetRfConfigTxRateEt = it.findViewById(R.id.setrfconfig_txrate_et) as EditText
            mSetRfConfigNetworkIdEt = it.findViewById(R.id.setrfconfig_networkid_et) as EditText
            mStartScanBtn = it.findViewById(R.id.startscan_btn) as Button
            mStartScanResultLv = it.findViewById(R.id.startscan_result_lv) as ListView
            mGetMicrohardTelemetryGroundBtn = it.findViewById(R.id.getmicrohardtelemetryground_btn) as Button
            mGetMicrohardTelemetryAirBtn = it.findViewById(R.id.getmicrohardtelemetryair_btn) as Button
            mGetMicrohardTelemetryGroundResultTv = it.findViewById(R.id.getmicrohardtelemetryground_result_tv) as TextView
            mGetMicrohardTelemetryAirResultTv = it.findViewById(R.id.getmicrohardtelemetryair_result_tv) as TextView
            mUpdateFWFtpBtn = it.findViewById(R.id.updatefwftp_btn) as Button
            mUpdateFWFtpResultTv = it.findViewById(R.id.updatefwftp_result_tv) as TextView
            mSendDataFlyaBtn = it.findViewById(R.id.senddataflya_btn) as Button
            mSendDataFlyaEt = it.findViewById(R.id.senddataflya_et) as EditText
            mSendDataFlyaResultTv = it.findViewById(R.id.senddataflya_result_tv) as TextView
            mGetDataFlyaBtn = it.findViewById(R.id.getdataflya_btn) as Button
            mGetDataFlyaResultTv = it.findViewById(R.id.getdataflya_result_tv) as TextView
            mSetMicrohardDiscoverMeEt = it.findViewById(R.id.setmicroharddiscoverme_et) as EditText
            mSetMicrohardDiscoverMeBtn = it.findViewById(R.id.setmicroharddiscoverme_btn) as Button
            mSetMicrohardDiscoverMeResultTv = it.findViewById(R.id.setmicroharddiscoverme_result_tv) as TextView
            mGetMicrohardConnectStatusBtn = it.findViewById(R.id.getmicrohardconnectionstatus_btn) as Button
            mGetMicrohardConnectStatusResultTv = it.findViewById(R.id.getmicrohardconnectionstatus_result_tv) as TextView
            mGetRemoteStatusBtn = it.findViewById(R.id.getremotestatus_btn) as Button
            mGetRemoteStatusResultTv = it.findViewById(R.id.getremotestatus_result_tv) as TextView
            mGetStreamingInfoEt = it.findViewById(R.id.getstreaminginfo_et) as EditText
            mGetStreamingInfoBtn = it.findViewById(R.id.getstreaminginfo_btn) as Button
            mGetStreamingInfoResultTv = it.findViewById(R.id.getstreaminginfo_result_tv) as TextView
            mGetVideoEncodingQualityEt = it.findViewById(R.id.getvideoencodingquality_et) as EditText
            mGetVideoEncodingQualityBtn = it.findViewById(R.id.getvideoencodingquality_btn) as Button
            mGetVideoEncodingQualityResultTv = it.findViewById(R.id.getvideoencodingquality_result_tv) as TextView
            mGetCaptureInputStatusEt = it.findViewById(R.id.getcaptureinputstatus_et) as EditText
            mGetCaptureInputStatusBtn = it.findViewById(R.id.getcaptureinputstatus_btn) as Button
            mGetCaptureInputStatusResultTv = it.findViewById(R.id.getcaptureinputstatus_result_tv) as TextView
            mGetStreamingOperationStateBtn = it.findViewById(R.id.getstreamingoperationstate_btn) as Button
            mGetStreamingOperationStateResultTv = it.findViewById(R.id.getstreamingoperationstate_result_tv) as TextView
            mGetRcLoopBtn = it.findViewById(R.id.getrcloop_btn) as Button
            mGetRcLoopHeaderTv = it.findViewById(R.id.getrcloop_header_result_tv) as TextView
            mGetRcLoopChannelsTv = it.findViewById(R.id.getrcloop_channels_result_tv) as TextView
        }

        // Listeners are attached only after all lookups above; each is given this fragment, not
        // the view, so it can read the fragment's fields when clicked.
        mGetStreamingOperationStateBtn?.setOnClickListener(GetStreamingOperationStateClickListener(this))
        mGetStreamingInfoBtn?.setOnClickListener(GetStreamingInfoClickListener(this))
        mGetVideoEncodingQualityBtn?.setOnClickListener(VideoEncodingQualityClickListener(this))
        mGetCaptureInputStatusBtn?.setOnClickListener(CaptureInputStatusClickListener(this))
        mGetRemoteStatusBtn?.setOnClickListener(RemoteStatusTimerClickListener(this))
        mSetMicrohardDiscoverMeBtn?.setOnClickListener(MicrohardDiscoverMeClickListener(this))
        mGetMicrohardConnectStatusBtn?.setOnClickListener(MicrohardConnectStatusClickListener(this))
        // Position order here is Auto, Manual, Off, while the scan-channel spinner further down
        // uses Off, Auto. A selected index therefore means different modes on the two spinners.
        var modeListString = arrayOf(MODE_AUTO, MODE_MANUAL, MODE_OFF)
        // The activity is cast to Context; this view setup assumes the fragment is already
        // attached, otherwise the cast of a null activity throws.
        var dataAdapter = ArrayAdapter<String>(this.activity as Context, android.R.layout.simple_spinner_item, modeListString)
        mSetDynamicEncodingModeSpinner?.setAdapter(dataAdapter)
        // Quality choices are the strings "0" to "5"; they are text, so anything reading the
        // selection gets a string such as "3", not a number.
        modeListString = arrayOf("0", "1", "2", "3", "4", "5")
        dataAdapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item, modeListString)
        mSetDynamicEncodingQualitySpinner?.setAdapter(dataAdapter)
        // Only the two operation labels go into this spinner; their order sets which position the
        // op-code selection listener sees for each.
        modeListString = arrayOf(QUICK_SWITCH_BANDWIDTH, QUICK_SWITCH_FREQUENCY)
        dataAdapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item, modeListString)
        mQuickSwitchOpCodeSpinner?.setAdapter(dataAdapter)
        // Shared, mutable state between the op code spinner and the quick switch button
        val quickSwitchMode = Ref.ByteRef()
        // Both byte boxes start at -1 and keep that value until a listener writes to them.
        quickSwitchMode.element = -1
        val quickSwitchChannelFrequency = Ref.ByteRef()
        quickSwitchChannelFrequency.element = -1
        // Starts out holding null; only the click listener receives this box, so the spinner
        // listener never sees it.
        val microhardParams = Ref.ObjectRef<QuickSwitchMicrohardParams?>()
        microhardParams.element = null
        // The selection listener gets the frequency and mode boxes, the same instances passed to
        // the button listener on the next line, so a value written on selection is what the click
        // sees.
        mQuickSwitchOpCodeSpinner?.setOnItemSelectedListener(QuickSwitchItemSelectedListener(this, quickSwitchChannelFrequency, quickSwitchMode))
        // Receives all three boxes; the argument order puts the frequency box before the mode box,
        // the same order as the selection listener above.
        mQuickSwitchBtn?.setOnClickListener(QuickSwitchClickListener(this, microhardParams, quickSwitchChannelFrequency, quickSwitchMode))
        mGetVersionGroundBtn?.setOnClickListener(GetVersionGroundClickListener(this))
        mGetVersionAirBtn?.setOnClickListener(GetVersionAirClickListener(this))
        mGetDynamicEncodingBtn?.setOnClickListener(GetDynamicEncodingClickListener(this))
        mSetDynamicEncodingBtn?.setOnClickListener(SetDynamicEncodingClickListener(this))
        mGetRfInfoGroundBtn?.setOnClickListener(RcAntennaRssiClickListener(this))
        mGetRfInfoAirBtn?.setOnClickListener(AircraftAntennaRssiClickListener(this))
        mRebootSystemGroundBtn?.setOnClickListener(RebootSystemGroundClickListener(this))
        mRebootSystemAirBtn?.setOnClickListener(RebootSystemAirClickListener(this))
        // Unlike its air counterpart, the ground reset is called inline with a
        // NoOpStringResultCallback instance rather than through a listener class given the
        // fragment; nothing in this handler writes mSetFactoryDefaultResultTv.
        mSetFactoryDefaultGroundBtn?.setOnClickListener { mSdk?.setFactoryDefaultGround(NoOpStringResultCallback()) }
        mSetFactoryDefaultAirBtn?.setOnClickListener(SetFactoryDefaultAirClickListener(this))
        // Scan-channel mode offers only Off (position 0) and Auto (position 1); Manual is not
        // offered for this spinner.
        modeListString = arrayOf(MODE_OFF, MODE_AUTO)
        dataAdapter = ArrayAdapter(activity as Context, android.R.layout.simple_spinner_item, modeListString)
        mSetMicrohardScanChannelModeSpinner?.setAdapter(dataAdapter)
        mSetMicrohardScanChannelModeButton?.setOnClickListener(SetMicrohardScanChannelModeClickListener(this))
        mGetMicrohardScanChannelModeBtn?.setOnClickListener(GetMicrohardScanChannelModeClickListener(this))
        mGetRfConfigBtn?.setOnClickListener(GetRfConfigClickListener(this))
        mSetRfConfigBtn?.setOnClickListener(SetRfConfigClickListener(this))
        mStartScanBtn?.setOnClickListener(StartScanClickListener(this))
        mGetMicrohardTelemetryGroundBtn?.setOnClickListener(GetMicrohardTelemetryGroundClickListener(this))
        mGetMicrohardTelemetryAirBtn?.setOnClickListener(GetMicrohardTelemetryAirClickListener(this))
        // Clears the previous path before opening the chooser, so a cancelled pick leaves the
        // result view empty rather than showing a stale file.
        mUpdateFWFtpBtn?.setOnClickListener {
            mUpdateFWFtpResultTv?.text = ""
            Toast.makeText(this.activity as Context,"Selecting a file",Toast.LENGTH_SHORT).show()
            val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
            chooseFile.type = "*/*"
            val intent = Intent.createChooser(chooseFile, "Choose a file")
            // Called on the fragment rather than the activity, so the result is delivered to this
            // fragment's onActivityResult with PICKFILE_RESULT_CODE.
            startActivityForResult(intent, PICKFILE_RESULT_CODE)
        }
        mSendDataFlyaBtn?.setOnClickListener(SendDataFlyaClickListener(this))
        mGetDataFlyaBtn?.setOnClickListener(GetDataFlyaClickListener(this))
        mGetRcLoopBtn?.setOnClickListener(RcLoopClickListener(this))
    }

    /**
     * Handles the file chooser's reply by storing the returned URI, keeping its path, and showing
     * that path in the firmware result view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v(TAG,"Getting back from file picker")
        // The log and the toast run for every result, including cancelled picks and other request
        // codes, because they come before the check.
        Toast.makeText(this.activity as Context,"onActivityResult",Toast.LENGTH_SHORT).show()
        // Both conditions must hold: a cancelled chooser gives RESULT_CANCELED and leaves fileUri
        // and filePath unchanged.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // A successful result can still come without an intent; in that case the method
            // returns and stores nothing.
            if (data == null) {
                return
            }
            // An intent with no data URI is skipped, so the stored fields and the result view keep
            // their earlier values.
            data.data?.let {
                fileUri = it
                filePath = fileUri?.path
                mUpdateFWFtpResultTv?.text = filePath
            }
        }
    }

    companion object {
        /**
         * Resolves to "MarisDebugPanelFragment" and is used as the log tag in onActivityResult.
         */
        val TAG: String = MarisDebugPanelFragment::class.java.simpleName
    }
}
