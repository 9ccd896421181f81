/*
 * Shows and changes the Lightbridge video transmission mode (high quality or low latency) through
 * a two-button radio group. On each resume and each "fpv_tutorial_connection_change" broadcast,
 * initLinkData checks that the connected product has a Lightbridge link. It then asks the remote
 * controller for its mode, and afterwards enables the controls, or shows the slave cover when the
 * controller is a slave, and reads the current mode back into the buttons. User clicks go through
 * the radio group listener to setBandwidthMode, while readbacks raise a flag so that listener does
 * not send the mode back to the aircraft. SDK callbacks can arrive off the UI thread, so view
 * changes are posted with runOnUiThread.
 */
package com.fenvara.GroundStation.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.fenvara.GroundStation.GroundStationApplication;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.usecases.DJISourceStateUseCase;

import dji.common.airlink.LightbridgeTransmissionMode;
import dji.common.error.DJIError;
import dji.common.remotecontroller.RCMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;

import timber.log.Timber;

public class VideoTestFragment extends Fragment implements ConnectionStateChangeListener {
    private static final String TAG = RadioParamsFragment.class.getSimpleName();

    private DJISourceStateUseCase mDJIConnectionStateUseCase;

    private RadioGroup mBandwidthRadioGroup;
    private ToggleButton mBandwidthHighQualityButton;
    private ToggleButton mBandwidthLowLatencyButton;
    private View mSlaveCoverView;
    /**
     * True only while updateBandwithModeDisplay checks a button, so the checked-change listener
     * still syncs the toggles but skips setBandwidthMode.
     */
    private boolean mBandwidthSettingButtonProgrammaticallyChanging = false;
    /**
     * Read by enableDisplay and written only inside runnables posted to the UI thread.
     */
    private boolean mIsSlave=false;


    /**
     * Registered in onViewCreated and unregistered in onDestroyView; every matching broadcast
     * re-runs the link setup.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onProductChange();
        }
    };

    private RadioGroup.OnCheckedChangeListener mBandwidthRadioGroupCheckedChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Every child is cast to ToggleButton, so the group must hold only toggles. Only the
            // child whose id equals checkId stays checked, so after clearCheck (id -1) all are
            // unchecked.
            for (int i = 0; i < group.getChildCount(); i++) {
                final ToggleButton view = (ToggleButton) group.getChildAt(i);
                view.setChecked(view.getId() == checkId);
                if (view.getId() == checkId) {
                    view.getId();
                }
            }
            if (!mBandwidthSettingButtonProgrammaticallyChanging) {
                // Any id other than the high quality button maps to LOW_LATENCY. For example, a
                // user tap on the low latency button gives its id, which fails the comparison and
                // sends LOW_LATENCY.
                LightbridgeTransmissionMode mode = (checkId == mBandwidthHighQualityButton.getId()) ?LightbridgeTransmissionMode.HIGH_QUALITY:LightbridgeTransmissionMode.LOW_LATENCY;
                setBandwidthMode(mode);
            }
        }
    };

    private View.OnClickListener mBandwidthButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Make sure the RadioGroup item we clicked is always checked.
            mBandwidthRadioGroup.check(view.getId());
            // A ToggleButton flips itself on click, so tapping the button that is already chosen
            // turns it off; this sets it back so one button stays checked.
            ToggleButton button = (ToggleButton) view;
            if (!button.isChecked()) {
                button.setChecked(true);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_test_pane, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);

        // A new use case is made for each view and destroyed in onDestroyView, with this fragment
        // as its listener.
        mDJIConnectionStateUseCase = new DJISourceStateUseCase();
        mDJIConnectionStateUseCase.setStateChangeListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("fpv_tutorial_connection_change");
        // The receiver is registered on the activity, so onDestroyView must unregister it before
        // the view goes.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume lets the display follow changes made while the fragment was
        // hidden.
        initLinkData();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        if (mDJIConnectionStateUseCase != null) mDJIConnectionStateUseCase.destroy();
        super.onDestroyView();
    }

    protected void onProductChange(){
        Timber.tag(TAG).v("onProductChange");
        initLinkData();
    }

    private void initUI(View view){
        mBandwidthRadioGroup =  (RadioGroup) view.findViewById(R.id.test_bandwidth_mode_radio_group);
        mBandwidthHighQualityButton = (ToggleButton) view.findViewById(R.id.test_btn_bandwidth_high_quality);
        mBandwidthLowLatencyButton = (ToggleButton) view.findViewById(R.id.test_btn_bandwidth_low_latency);
        mSlaveCoverView = (View) view.findViewById(R.id.test_slave_controller_warning);

        mSlaveCoverView.setVisibility(View.GONE);
        mBandwidthRadioGroup.setOnCheckedChangeListener(mBandwidthRadioGroupCheckedChangedListener);
        mBandwidthHighQualityButton.setOnClickListener(mBandwidthButtonClickListener);
        mBandwidthLowLatencyButton.setOnClickListener(mBandwidthButtonClickListener);
    }

    private void setBandwidthMode(final LightbridgeTransmissionMode mode){
        Timber.tag(TAG).v("Set bandwidth mode to "+mode.name());
        // Sends only when the product is connected and supports Lightbridge; otherwise nothing
        // happens and the buttons keep the user's choice. A failure is only logged and the display
        // is not reverted.
        BaseProduct product = GroundStationApplication.getProductInstance();

        if ((product != null) && product.isConnected()) {
            AirLink airLink = product.getAirLink();
            if (airLink != null && airLink.isLightbridgeLinkSupported()) {
                airLink.getLightbridgeLink().setTransmissionMode(mode,new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError djiError) {
                        if (djiError != null){
                            Log.e(TAG,djiError.getDescription());
                        }
                    }
                });
            }
        }
    }
    private void getBandwidthModeAndDisplay(){
        BaseProduct product = GroundStationApplication.getProductInstance();
        if ((product != null) && product.isConnected()) {
            AirLink airLink = product.getAirLink();
            if (airLink != null && airLink.isLightbridgeLinkSupported()) {
                // The answer is asynchronous and may come after the fragment has detached, so
                // onSuccess checks the activity before posting to the UI thread.
                airLink.getLightbridgeLink().getTransmissionMode(new CommonCallbacks.CompletionCallbackWith<LightbridgeTransmissionMode>(){
                    @Override
                    public void onSuccess(final LightbridgeTransmissionMode transmissionMode) {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBandwithModeDisplay(transmissionMode);
                            }
                        });
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        if (djiError != null){
                            Log.e(TAG,djiError.getDescription());
                        }
                    }
                });
            }
        }
    }

    private void updateBandwithModeDisplay(final LightbridgeTransmissionMode mode){
        Timber.tag(TAG).v("Change bandwidth mode display to "+mode.name());
        // Example: the aircraft reports LOW_LATENCY, check() fires the listener, the low latency
        // toggle is checked and the other unchecked, and setBandwidthMode is skipped because this
        // flag is true.
        mBandwidthSettingButtonProgrammaticallyChanging = true;
        switch(mode){
            case HIGH_QUALITY:
                mBandwidthRadioGroup.check(mBandwidthHighQualityButton.getId());
                break;
            case LOW_LATENCY:
                mBandwidthRadioGroup.check(mBandwidthLowLatencyButton.getId());
                break;
            default:
                // Any other mode leaves neither button checked; clearCheck runs under the flag, so
                // nothing is sent.
                mBandwidthRadioGroup.clearCheck();
        }
        mBandwidthSettingButtonProgrammaticallyChanging = false;
    }

    /**
     * Last mode reported by the remote controller. When getMode fails, the previous value (UNKNOWN
     * at first) is kept and is not treated as slave.
     */
    private RCMode mControllerMode = RCMode.UNKNOWN;
    private void initLinkData(){
        if (this.isLightbridgeAirLinkAvailable()){
            // With Lightbridge present but no connected remote controller, nothing is posted and
            // the display keeps its previous state.
            if (this.isRemoteControllerAvailable() && this.getRemoteController().isConnected()) {
                this.getRemoteController().getMode(new CommonCallbacks.CompletionCallbackWith<RCMode>() {
                    @Override
                    public void onSuccess(RCMode rcMode) {
                        mControllerMode = rcMode;
                        initLinkDataStartCallbacks();

                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        // On failure, the setup still runs, using the mode stored earlier.
                        initLinkDataStartCallbacks();
                    }
                });
            }
        }
        else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disableDisplay();
                    }
                });
            }
        }
    }

    private void initLinkDataStartCallbacks(){
        if (this.isLightbridgeAirLinkAvailable()){
            getLightbridgeAirLink();
            // Captured here so the posted runnable uses this call's mode even if mControllerMode
            // changes before it runs.
            final boolean isSlave = mControllerMode == RCMode.SLAVE;
            // mIsSlave is set on the UI thread in the same step that calls enableDisplay, so
            // another refresh cannot change it in between.
            if (mControllerMode == RCMode.SLAVE && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsSlave = true;
                    }
                });
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsSlave = isSlave;
                        enableDisplay();
                    }
                });
            }
            // Called after the enable runnables are posted; its result is posted later, so the
            // buttons are refreshed after being enabled.
            this.getBandwidthModeAndDisplay();
        }
    }


    private void disableDisplay(){
        mBandwidthRadioGroup.setEnabled(false);
        mBandwidthLowLatencyButton.setEnabled(false);
        mBandwidthHighQualityButton.setEnabled(false);
        // The slave cover is also hidden, so a lost link shows plain disabled buttons.
        mSlaveCoverView.setVisibility(View.GONE);
    }

    private void enableDisplay(){
        // In slave mode only the cover is shown; the buttons keep whatever enabled state they had.
        if (this.mIsSlave){
          mSlaveCoverView.setVisibility(View.VISIBLE);
        }
        else {
            mSlaveCoverView.setVisibility(View.GONE);
            mBandwidthRadioGroup.setEnabled(true);
            mBandwidthLowLatencyButton.setEnabled(true);
            mBandwidthHighQualityButton.setEnabled(true);
        }
    }

    /**
     * True only when the product exists, is connected, has an air link, and that link supports
     * Lightbridge.
     */
    private boolean isLightbridgeAirLinkAvailable() {
        BaseProduct product = GroundStationApplication.getProductInstance();
        boolean isConnected = (product != null) && product.isConnected();
        if (isConnected) {
            AirLink airLink = product.getAirLink();
            if (airLink != null && airLink.isLightbridgeLinkSupported()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Dereferences the product and air link without checks, so call it only after
     * isLightbridgeAirLinkAvailable returns true.
     */
    private LightbridgeLink getLightbridgeAirLink() {
        LightbridgeLink lightbridgeLink =
                GroundStationApplication.getProductInstance().getAirLink().getLightbridgeLink();
        return lightbridgeLink;
    }

    /**
     * Only an Aircraft exposes a remote controller here; any other product type counts as
     * unavailable.
     */
    private boolean isRemoteControllerAvailable() {
        return GroundStationApplication.getProductInstance() != null
                && GroundStationApplication.getProductInstance() instanceof Aircraft
                && ((Aircraft) GroundStationApplication.getProductInstance()).getRemoteController()
                != null;
    }

    /**
     * Precondition: isRemoteControllerAvailable is true, or the cast or the call fails.
     */
    private RemoteController getRemoteController() {
        return ((Aircraft) GroundStationApplication.getProductInstance()).getRemoteController();
    }

    @Override
    public void onConnectionStateChange(int connected) {

    }

    @Override
    public void onConnectionReset() {

    }
}
