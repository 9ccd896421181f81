/*
 * Shows and edits an aircraft's radio link settings: the channel (one of channels 13 to 20, or
 * automatic selection), the data rate, per-channel interference levels, and the antenna and
 * link-quality readings. Once the view exists, initLinkData asks the SDK for the controller mode.
 * initLinkDataStartCallbacks then registers the signal callbacks, shows either the settings or a
 * slave-controller cover, and reads the current channel, mode and data rate. SDK results reach the
 * views through runOnUiThread. A main-thread Handler re-reads the data rate every two seconds, and
 * also the channel while automatic mode is on. Two guard flags let SDK readings set the toggles
 * without those values being sent back to the SDK, and every reconnect path reruns the setup
 * through onProductChange.
 */
package com.fenvara.GroundStation.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKChannelInterference;
import com.fenvara.GroundStation.sdk.SDKChannelSelectionMode;
import com.fenvara.GroundStation.sdk.SDKDataRate;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SdkAntenna;
import com.fenvara.GroundStation.sdk.Wrapper;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase;
import com.fenvara.GroundStation.views.BarGaugeView;

import java.util.ArrayList;
import java.util.LinkedList;

import timber.log.Timber;

/**
 * Registered as the connection listener of SDKSourceStateUseCase, so both listener methods at the
 * end rerun the link setup, as the broadcast receiver does.
 */
public class RadioParamsFragment extends Fragment implements ConnectionStateChangeListener {

    private static final String TAG = "RadioParamsFragment";

    /**
     * Milliseconds between polls, passed to Handler.postDelayed by both poll runnables.
     */
    private static final int POLL_INTERVAL = 2000;
    /**
     * Length of each channel's rolling window for the average gauge; with 10, the eleventh sample
     * pushes the oldest one out.
     */
    private static final int AVERAGE_NUM_SAMPLES = 10;

    /**
     * Only used for labels: channel index i is shown as 2406.5 + 10 * i MHz, so index 0 reads
     * 2406.5 and index 7 reads 2476.5.
     */
    private static final float FIRST_CHANNEL_FREQ = (float) 2406.5;
    private static final float CHANNEL_FREQ_STEP = (float) 10;
    /**
     * Channels 13 to 20 give 8 entries; every per-channel array below is indexed by channel minus
     * FIRST_CHANNEL, so channel 15 sits at index 2.
     */
    private static final int FIRST_CHANNEL = 13;
    private static final int LAST_CHANNEL = 20;
    private static final int RADIO_CHANNELS_COUNT = LAST_CHANNEL - FIRST_CHANNEL + 1;

    //UI
    private TextView mStatusView;
    private TextView mSignalStrengthView;
    private RadioGroup mDataRateRadioGroup;
    private ToggleButton mDataRate2Button;
    private ToggleButton mDataRate4Button;
    private ToggleButton mDataRate6Button;
    private ToggleButton mDataRate8Button;
    private ToggleButton mDataRate10Button;
    private ToggleButton mRadioChannelAutoButton;
    private ToggleButton[] mRadioChannelButtons = new ToggleButton[RADIO_CHANNELS_COUNT];
    private TextView[] mRadioChannelStatuses = new TextView[RADIO_CHANNELS_COUNT];
    private BarGaugeView[] mRadioChannelGauges = new BarGaugeView[RADIO_CHANNELS_COUNT];
    private BarGaugeView[] mRadioChannelAvgGauges = new BarGaugeView[RADIO_CHANNELS_COUNT];
    /**
     * Raw-typed array of lists holding each channel's latest interference powers, newest first;
     * initUI creates the lists before any sample can arrive.
     */
    private LinkedList<Integer>[] mAverages = new LinkedList[RADIO_CHANNELS_COUNT];
    private View mSlaveCoverView;
    private View mMainSettingsView;

    /**
     * True only while the code itself sets the auto toggle, so the toggle's listener skips writing
     * the mode back to the SDK.
     */
    private boolean mRadioChannelAutoButtonProgrammaticallyChanging = false;
    /**
     * True only while updateDataRateDisplay checks a rate button, so the group listener syncs the
     * toggles but skips setDataRate.
     */
    private boolean mDataRateSettingButtonProgrammaticallyChanging = false;

    private CurrentAircraftStateReadingUseCase mAircraftStateUseCase;
    // Current aircraft state
    private AircraftState mCurrentAircraftState;
    //States
    private boolean mRadioChannelAuto = false;
    /**
     * Stays -1 until updateRadioChannelDisplay accepts a channel between 13 and 20.
     */
    private int mCurrentRadioChannel = -1;
    /**
     * Set on the UI thread from the controller mode; enableDisplay reads it to choose between the
     * settings layout and the slave cover.
     */
    private boolean mIsSlave = false;

    /**
     * Runs both poll runnables; the poll flags below make sure each runnable is posted at most
     * once and removed only when it was posted.
     */
    private Handler mHandler;
    private boolean mIsPollingChannel = false;
    private boolean mIsPollingDataRate = false;
    /**
     * One-shot flag set when auto mode is switched off: the next updateRadioChannelDisplay
     * unchecks every channel button, including the current one, and then clears it.
     */
    private boolean mSetAllButtonsFalse = false;

    // Source access
    private SDKSourceStateUseCase mSDKConnectionStateUseCase;

    /**
     * Latest values pushed by the SDK callbacks further down; all six start at 0 and are printed
     * together whenever any one of them changes.
     */
    private int mLBAntenna0;
    private int mLBAntenna1;
    private int mControllerAntenna0;
    private int mControllerAntenna1;
    private int mUplinkQuality;
    private int mDownlinkQuality;

    // On a connection change broadcast, reinitialise the link data
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onProductChange();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.radio_pane, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before initLinkData because the SDK callbacks it starts may enable polling,
        // which posts to this Handler; it is bound to the thread running onViewCreated.
        mHandler = new Handler();

        // Views are bound before any SDK request is made, because the callbacks write to them.
        initUI(view);

        mSDKConnectionStateUseCase = new SDKSourceStateUseCase();
        mSDKConnectionStateUseCase.setStateChangeListener(this);

        mAircraftStateUseCase = new CurrentAircraftStateReadingUseCase();

        IntentFilter filter = new IntentFilter();
        filter.addAction("fpv_tutorial_connection_change");
        // The receiver is registered only while attached, and onDestroyView unregisters it under
        // the same check.
        if (getActivity() != null) {
            getActivity().registerReceiver(mReceiver, filter);
        }
        initLinkData();
    }

    /**
     * Re-registers the signal callbacks and re-reads the settings using the last stored controller
     * mode, without querying the mode again.
     */
    public void refreshAntennaTexts() {
        initLinkDataStartCallbacks();
    }

    /**
     * Shared by the broadcast receiver and both connection listener methods; it restarts the setup
     * from the controller-mode query.
     */
    protected void onProductChange() {
        Timber.tag(TAG).v("onProductChange");
        initLinkData();
    }

    @Override
    public void onDestroyView() {
        // Polls are stopped before teardown so that no posted runnable fires after the views are
        // gone.
        disableChannelPolling();
        disableDataRatePolling();
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            // Removes the four callbacks that initLinkDataStartCallbacks registers, so SDK
            // readings no longer reach this fragment's fields and views.
            sdkManager.unregisterRCAntennaRSSI(mControllerAntennaRSSICallback);
            sdkManager.unregisterAircraftAntennaRSSI(mAircraftAntennaRSSICallback);
            sdkManager.unregisterUplinkSignalQuality(mUplinkQualityCallback);
            sdkManager.unregisterDownlinkSignalQuality(mDownlinkQualityCallback);
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        if (mSDKConnectionStateUseCase != null) {
            mSDKConnectionStateUseCase.destroy();
        }
        mAircraftStateUseCase.destroy();
        super.onDestroyView();
    }

    /**
     * Binds every widget and wires the listeners; the eight channel rows are bound in the same
     * index order as the channels, with index 0 meaning channel 13.
     */
    private void initUI(View rootView) {
        mStatusView = rootView.findViewById(R.id.status_view);
        mSignalStrengthView = rootView.findViewById(R.id.signal_strength_view);
        mDataRateRadioGroup = rootView.findViewById(R.id.data_rate_radio_group);
        mDataRate2Button = rootView.findViewById(R.id.btn_data_rate_2);
        mDataRate4Button = rootView.findViewById(R.id.btn_data_rate_4);
        mDataRate6Button = rootView.findViewById(R.id.btn_data_rate_6);
        mDataRate8Button = rootView.findViewById(R.id.btn_data_rate_8);
        mDataRate10Button = rootView.findViewById(R.id.btn_data_rate_10);
        mSlaveCoverView = rootView.findViewById(R.id.test_slave_controller_warning);
        mMainSettingsView = rootView.findViewById(R.id.settings_pane_layout);

        mRadioChannelAutoButton = rootView.findViewById(R.id.btn_channel_auto);
        mRadioChannelButtons[0] = rootView.findViewById(R.id.btn_channel_1);
        mRadioChannelButtons[1] = rootView.findViewById(R.id.btn_channel_2);
        mRadioChannelButtons[2] = rootView.findViewById(R.id.btn_channel_3);
        mRadioChannelButtons[3] = rootView.findViewById(R.id.btn_channel_4);
        mRadioChannelButtons[4] = rootView.findViewById(R.id.btn_channel_5);
        mRadioChannelButtons[5] = rootView.findViewById(R.id.btn_channel_6);
        mRadioChannelButtons[6] = rootView.findViewById(R.id.btn_channel_7);
        mRadioChannelButtons[7] = rootView.findViewById(R.id.btn_channel_8);
        mRadioChannelStatuses[0] = rootView.findViewById(R.id.info_channel_1);
        mRadioChannelStatuses[1] = rootView.findViewById(R.id.info_channel_2);
        mRadioChannelStatuses[2] = rootView.findViewById(R.id.info_channel_3);
        mRadioChannelStatuses[3] = rootView.findViewById(R.id.info_channel_4);
        mRadioChannelStatuses[4] = rootView.findViewById(R.id.info_channel_5);
        mRadioChannelStatuses[5] = rootView.findViewById(R.id.info_channel_6);
        mRadioChannelStatuses[6] = rootView.findViewById(R.id.info_channel_7);
        mRadioChannelStatuses[7] = rootView.findViewById(R.id.info_channel_8);
        mRadioChannelGauges[0] = rootView.findViewById(R.id.bar_channel_1);
        mRadioChannelGauges[1] = rootView.findViewById(R.id.bar_channel_2);
        mRadioChannelGauges[2] = rootView.findViewById(R.id.bar_channel_3);
        mRadioChannelGauges[3] = rootView.findViewById(R.id.bar_channel_4);
        mRadioChannelGauges[4] = rootView.findViewById(R.id.bar_channel_5);
        mRadioChannelGauges[5] = rootView.findViewById(R.id.bar_channel_6);
        mRadioChannelGauges[6] = rootView.findViewById(R.id.bar_channel_7);
        mRadioChannelGauges[7] = rootView.findViewById(R.id.bar_channel_8);

        mRadioChannelAvgGauges[0] = rootView.findViewById(R.id.bar_channel_1_avg);
        mRadioChannelAvgGauges[1] = rootView.findViewById(R.id.bar_channel_2_avg);
        mRadioChannelAvgGauges[2] = rootView.findViewById(R.id.bar_channel_3_avg);
        mRadioChannelAvgGauges[3] = rootView.findViewById(R.id.bar_channel_4_avg);
        mRadioChannelAvgGauges[4] = rootView.findViewById(R.id.bar_channel_5_avg);
        mRadioChannelAvgGauges[5] = rootView.findViewById(R.id.bar_channel_6_avg);
        mRadioChannelAvgGauges[6] = rootView.findViewById(R.id.bar_channel_7_avg);
        mRadioChannelAvgGauges[7] = rootView.findViewById(R.id.bar_channel_8_avg);

        // The cover stays hidden until enableDisplay finds a slave controller.
        mSlaveCoverView.setVisibility(View.GONE);

        // Each gauge spans -100 to -60 dBm and starts at -60 + 5 * i, for example -60 for index 0
        // and -55 for index 1, until enableDisplay resets it to -100.
        for (int i = 0; i < mRadioChannelGauges.length; i++) {
            mAverages[i] = new LinkedList<>();
            mRadioChannelGauges[i].setMin(-100f);
            mRadioChannelGauges[i].setMax(-60f);
            mRadioChannelGauges[i].setValue(-60f + 5 * i);
            mRadioChannelAvgGauges[i].setMin(-100f);
            mRadioChannelAvgGauges[i].setMax(-60f);
            mRadioChannelAvgGauges[i].setValue(-60f + 5 * i);
        }

        for (int i = 0; i < mRadioChannelButtons.length; ++i) {
            // Copied into a final local on each pass so that every lambda sends its own channel;
            // index 0 sends 13 and index 7 sends 20.
            final int channelNumber = FIRST_CHANNEL + i;
            mRadioChannelButtons[i].setOnClickListener(view -> radioChannelButtonClick(channelNumber));
        }

        // The enabling and disabling below runs for both user and programmatic changes; only the
        // SDK write inside radioAutoButtonCheckedChanged is skipped when the guard flag is set.
        mRadioChannelAutoButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            radioAutoButtonCheckedChanged(isChecked);
            if (isChecked) {
                for (int i = 0; i < mRadioChannelButtons.length; ++i) {
                    mRadioChannelButtons[i].setEnabled(false);
                }
                mDataRate2Button.setEnabled(false);
                mDataRate4Button.setEnabled(false);
                mDataRate6Button.setEnabled(false);
                mDataRate8Button.setEnabled(false);
                mDataRate10Button.setEnabled(false);
            } else {
                // Leaving auto mode unchecks every channel button, and the flag makes the next
                // channel display, such as the one requested just above, keep them all unchecked
                // once.
                for (int i = 0; i < mRadioChannelButtons.length; ++i) {
                    mRadioChannelButtons[i].setEnabled(true);
                    mRadioChannelButtons[i].setChecked(false);
                    mSetAllButtonsFalse = true;
                }
                mDataRate2Button.setEnabled(true);
                mDataRate4Button.setEnabled(true);
                mDataRate6Button.setEnabled(true);
                mDataRate8Button.setEnabled(true);
                mDataRate10Button.setEnabled(true);
            }
        });

        // The rate buttons are ToggleButtons rather than RadioButtons, so the group does not check
        // them itself; this listener and the click listener do.
        mDataRateRadioGroup.setOnCheckedChangeListener(mDataRateRadioGroupCheckedChangeListener);

        mDataRate2Button.setOnClickListener(mDataRateButtonClickListener);
        mDataRate4Button.setOnClickListener(mDataRateButtonClickListener);
        mDataRate6Button.setOnClickListener(mDataRateButtonClickListener);
        mDataRate8Button.setOnClickListener(mDataRateButtonClickListener);
        mDataRate10Button.setOnClickListener(mDataRateButtonClickListener);
    }

    private RadioGroup.OnCheckedChangeListener mDataRateRadioGroupCheckedChangeListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final @IdRes int checkedId) {
                    // Makes the toggles act like radio buttons: only the child whose id equals
                    // checkedId stays on, and the -1 that clearCheck passes turns them all off.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i) instanceof ToggleButton) {
                            ToggleButton radioButton = (ToggleButton) group.getChildAt(i);
                            radioButton.setChecked(radioButton.getId() == checkedId);
                        }
                    }

                    // When updateDataRateDisplay caused the change, the value came from the SDK,
                    // so it is not sent back.
                    if (!mDataRateSettingButtonProgrammaticallyChanging) {
                        SDKDataRate dataRate;
                        // Maps each button to a rate; the 2 button sends UNKNOWN, and
                        // updateDataRateDisplay maps UNKNOWN back to that button, so a read-back
                        // keeps the same button checked. Any id that matches no button falls to
                        // the 10 Mbps branch.
                        if (checkedId == mDataRate2Button.getId()) {
                            dataRate = SDKDataRate.UNKNOWN;
                            mStatusView.setText("Data rate: " + mDataRate2Button.getText());
                        } else if (checkedId == mDataRate4Button.getId()) {
                            dataRate = SDKDataRate.BANDWIDTH_4_MBPS;
                            mStatusView.setText("Data rate: " + mDataRate4Button.getText());
                        } else if (checkedId == mDataRate6Button.getId()) {
                            dataRate = SDKDataRate.BANDWIDTH_6_MBPS;
                            mStatusView.setText("Data rate: " + mDataRate6Button.getText());
                        } else if (checkedId == mDataRate8Button.getId()) {
                            dataRate = SDKDataRate.BANDWIDTH_8_MBPS;
                            mStatusView.setText("Data rate: " + mDataRate8Button.getText());
                        } else {
                            dataRate = SDKDataRate.BANDWIDTH_10_MBPS;
                            mStatusView.setText("Data rate: " + mDataRate10Button.getText());
                        }
                        setDataRate(dataRate);
                    }
                }

                // The status text is set before this call, and a failure here is only logged, so
                // the display keeps the chosen rate even if the SDK rejects it.
                private void setDataRate(SDKDataRate dataRate) {
                    SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
                    if (sdkManager != null) {
                        sdkManager.setDataRate(dataRate, e -> {
                            if (e != null) {
                                Log.e(TAG, e.getDescription() != null ? e.getDescription() : "setDataRate() returns a null object in its callback");
                            }
                        });
                    }
                }
            };

    /**
     * Clicking a ToggleButton flips its own state, so a click on the rate already on would turn it
     * off; checking it again keeps one rate shown.
     */
    private View.OnClickListener mDataRateButtonClickListener = v -> {
        if (v instanceof ToggleButton) {
            mDataRateRadioGroup.check(v.getId());
            ToggleButton toggleButton = (ToggleButton) v;
            if (!toggleButton.isChecked()) {
                toggleButton.setChecked(true);
            }
        }
    };

    /**
     * Checks the clicked button at once, sends the channel to the SDK, then reads the selection
     * mode back to refresh the auto toggle.
     */
    private void radioChannelButtonClick(final int channel) {
        updateRadioChannelDisplay(channel);
        setRadioChannel(channel);
        getRadioChannelAutoStatusAndDisplay();
    }

    /**
     * Skipped for programmatic changes; otherwise it sends the new mode and requests the current
     * channel so the buttons show the channel in use.
     */
    private void radioAutoButtonCheckedChanged(final boolean isChecked) {
        if (!mRadioChannelAutoButtonProgrammaticallyChanging) {
            setRadioChannelAutoMode(isChecked);
            getCurrentRadioChannelAndDisplay();
        }
    }

    /**
     * Reads mRadioChannelAuto when the SDK callback runs, so the warning follows the latest local
     * mode; it does nothing while no aircraft state exists.
     */
    private void notifyAircraftStateOfNewMode() {
        // Flag a warning if the radio channel is set manually
        mCurrentAircraftState = mAircraftStateUseCase.getCurrentAircraftState();
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.manualRadioChannelWarning = !mRadioChannelAuto;
        }
    }

    /**
     * Receives 13 to 20 from the channel buttons; errors are only logged, and the button checked
     * by radioChannelButtonClick stays checked.
     */
    private void setRadioChannel(final int channelNumber) {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.setRadioChannelNumber(channelNumber, e -> {
                if (e != null) {
                    Log.e(TAG, e.getDescription() != null ? e.getDescription() : "setRadioChannelNumber() returns a null object in its callback");
                }
            });
        }
    }

    /**
     * The local mode and channel polling change before the SDK answers and are not reverted on
     * error; notifyAircraftStateOfNewMode runs after either outcome. Without an SDK manager
     * nothing changes.
     */
    private void setRadioChannelAutoMode(final boolean auto) {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            mRadioChannelAuto = auto;
            updateRadioChannelChangePolling();
            sdkManager.setChannelSelectionMode(auto ? SDKChannelSelectionMode.AUTO : SDKChannelSelectionMode.MANUAL, e -> {
                if (e != null) {
                    Log.e(TAG, e.getDescription() != null ? e.getDescription() : "setRadioChannelAutoMode() return a null object in its callback");
                }
                notifyAircraftStateOfNewMode();
            });
        }
    }

    /**
     * Called by the channel poll every two seconds in auto mode and after mode changes; the result
     * is posted to the UI thread and dropped if the fragment is detached.
     */
    private void getCurrentRadioChannelAndDisplay() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.getRadioChannelNumber(new CallbackTwoParams<Integer, SDKError>() {
                @Override
                public void onSuccess(final Integer integer) {
                    Timber.tag(TAG).i("Channel " + integer);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> updateRadioChannelDisplay(integer));
                    }
                }

                @Override
                public void onError(final SDKError error) {
                    Timber.tag(TAG).w("Failed getting channel... " + (error.getDescription() != null ? error.getDescription() : "inside onError() of getRadioChannelNumber(), the description is null"));
                }
            });
        }
    }

    /**
     * Any mode other than AUTO, including a null result, counts as manual.
     */
    private void getRadioChannelAutoStatusAndDisplay() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.getChannelSelectionMode(new CallbackTwoParams<Wrapper<SDKChannelSelectionMode>, SDKError>() {
                @Override
                public void onSuccess(final Wrapper<SDKChannelSelectionMode> auto) {
                    Timber.tag(TAG).i("Channel mode " + auto.getReturnType());
                    final boolean value = auto.getReturnType() == SDKChannelSelectionMode.AUTO;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> updateRadioChannelAutoDisplay(value));
                    }
                }

                @Override
                public void onError(final SDKError error) {
                    Timber.tag(TAG).w("Failed getting channel mode... " + (error.getDescription() != null ? error.getDescription() : "inside onError() of getChannelSelectionMode(), the description is null"));
                }
            });
        }
    }

    /**
     * Channels outside 13 to 20 are ignored so the index stays inside the arrays; for example, 16
     * checks index 3 and unchecks the other seven.
     */
    private void updateRadioChannelDisplay(int channelNumber) {
        if ((channelNumber < 13) || (channelNumber > 20)) {
            return;
        }

        mCurrentRadioChannel = channelNumber;
        for (int i = 0; i < mRadioChannelButtons.length; ++i) {
            if ((i == (mCurrentRadioChannel - 13)) && !mSetAllButtonsFalse) {
                mRadioChannelButtons[i].setChecked(true);
            } else {
                mRadioChannelButtons[i].setChecked(false);
            }
        }

        mSetAllButtonsFalse = false;
    }

    /**
     * Applies the mode read from the SDK: it updates polling and sets the toggle with the guard
     * flag raised, so the listener adjusts the buttons but sends nothing back.
     */
    private void updateRadioChannelAutoDisplay(final boolean auto) {
        mRadioChannelAuto = auto;
        updateRadioChannelChangePolling();
        mRadioChannelAutoButtonProgrammaticallyChanging = true;
        mRadioChannelAutoButton.setChecked(auto);
        mRadioChannelAutoButtonProgrammaticallyChanging = false;
        // A checked-change listener fires only when the state actually changes, so this disables
        // the buttons even when the toggle was already on; when auto is false, the enabled states
        // are left as they are.
        if (auto) {
            for (int i = 0; i < mRadioChannelButtons.length; ++i) {
                mRadioChannelButtons[i].setEnabled(false);
            }
            mDataRate2Button.setEnabled(false);
            mDataRate4Button.setEnabled(false);
            mDataRate6Button.setEnabled(false);
            mDataRate8Button.setEnabled(false);
            mDataRate10Button.setEnabled(false);
        }
    }

    /**
     * Expects at least RADIO_CHANNELS_COUNT entries ordered like the buttons, with entry i feeding
     * row i; each call puts the newest power at the front and trims the list to 10 samples.
     */
    private void updateRadioChannelStrengthDisplay(ArrayList<SDKChannelInterference> interferences) {
        for (int i = 0; i < mRadioChannelStatuses.length; i++) {

            mAverages[i].addFirst(interferences.get(i).getPower());
            if (mAverages[i].size() > AVERAGE_NUM_SAMPLES) {
                mAverages[i].removeLast();
            }

            final int power = interferences.get(i).getPower();

            // For example, index 2 with a power of -85 shows "2426.5 MHz" above "-85 dBm".
            mRadioChannelStatuses[i].setText(((double) (FIRST_CHANNEL_FREQ + CHANNEL_FREQ_STEP * i)) + " MHz\n" + power + " dBm");
            mRadioChannelGauges[i].setValue(power);
            final float average = average(mAverages[i]);
            mRadioChannelAvgGauges[i].setValue(average);
        }
    }

    /**
     * Sums and divides in int arithmetic, then widens the result to float, so -80 and -85 give
     * -165 / 2 = -82. Its only caller adds a sample first, so the list is never empty here.
     */
    private float average(LinkedList<Integer> list) {
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i);
        }
        return sum / list.size();
    }

    /**
     * Channel polling runs only in auto mode; both the user path and the SDK read-back path call
     * this after changing mRadioChannelAuto.
     */
    private void updateRadioChannelChangePolling() {
        if (mRadioChannelAuto) {
            enableChannelPolling();
        } else {
            disableChannelPolling();
        }
    }

    /**
     * removeCallbacks also drops the copy that the runnable re-posts after each run, which ends
     * the loop.
     */
    private void disableChannelPolling() {
        if (mIsPollingChannel) {
            mHandler.removeCallbacks(mChannelPollCallback);
            mIsPollingChannel = false;
        }
    }

    /**
     * The first poll happens after POLL_INTERVAL, not at once.
     */
    private void enableChannelPolling() {
        if (!mIsPollingChannel) {
            mHandler.postDelayed(mChannelPollCallback, POLL_INTERVAL);
            mIsPollingChannel = true;
        }
    }

    private void disableDataRatePolling() {
        if (mIsPollingDataRate) {
            mHandler.removeCallbacks(mDataRatePollCallback);
            mIsPollingDataRate = false;
        }
    }

    /**
     * Started by initLinkDataStartCallbacks and stopped only by stopPollingAndDisableDisplay or
     * onDestroyView.
     */
    private void enableDataRatePolling() {
        if (!mIsPollingDataRate) {
            mHandler.postDelayed(mDataRatePollCallback, POLL_INTERVAL);
            mIsPollingDataRate = true;
        }
    }

    /**
     * A null wrapper or null value is ignored, which leaves the previously shown rate.
     */
    private void getDataRateAndDisplay() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.getDataRate(new CallbackTwoParams<Wrapper<SDKDataRate>, SDKError>() {
                @Override
                public void onSuccess(final Wrapper<SDKDataRate> dataRate) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            if (dataRate != null && dataRate.getReturnType() != null) {
                                updateDataRateDisplay(dataRate.getReturnType());
                                Log.v(TAG, "Data rate update: " + dataRate.getReturnType());
                            }
                        });
                    }
                }

                @Override
                public void onError(final SDKError error) {
                    if (error != null) {
                        Log.e(TAG, error.getDescription() != null ? error.getDescription() : "inside onError() of getDataRate(), the description is null");
                    }
                }
            });
        }
    }

    /**
     * The guard flag is raised around check so that the group listener syncs the toggles without
     * calling setDataRate; enum values with no button fall to clearCheck, which turns every rate
     * off.
     */
    private void updateDataRateDisplay(SDKDataRate dataRate) {
        Log.v(TAG, "Change data rate display to " + dataRate.name());
        mDataRateSettingButtonProgrammaticallyChanging = true;
        switch (dataRate) {
            case BANDWIDTH_4_MBPS:
                mDataRateRadioGroup.check(mDataRate4Button.getId());
                mStatusView.setText("Data rate: " + mDataRate4Button.getText());
                break;
            case BANDWIDTH_6_MBPS:
                mDataRateRadioGroup.check(mDataRate6Button.getId());
                mStatusView.setText("Data rate: " + mDataRate6Button.getText());
                break;
            case BANDWIDTH_8_MBPS:
                mDataRateRadioGroup.check(mDataRate8Button.getId());
                mStatusView.setText("Data rate: " + mDataRate8Button.getText());
                break;
            case BANDWIDTH_10_MBPS:
                mDataRateRadioGroup.check(mDataRate10Button.getId());
                mStatusView.setText("Data rate: " + mDataRate10Button.getText());
                break;
            case UNKNOWN:
                mDataRateRadioGroup.check(mDataRate2Button.getId());
                mStatusView.setText("Data rate: " + mDataRate2Button.getText());
                break;
            default:
                mDataRateRadioGroup.clearCheck();
                break;
        }
        mDataRateSettingButtonProgrammaticallyChanging = false;
    }

    /**
     * "% 4d" pads to width 4, with a space in place of the sign for non-negative values: -85
     * becomes " -85" and 7 becomes "   7". The means use int division, so -60 and -65 give -62.
     * The text is built on the calling thread and then posted.
     */
    private void updateLinkDataDisplay() {
        String a1 = String.format("% 4d", mLBAntenna0) + "dBm, ";
        String a2 = String.format("% 4d", mLBAntenna1) + "dBm, ";
        String lbMean = String.format("% 4d", (mLBAntenna0 + mLBAntenna1) / 2) + "dBm, ";
        String rca1 = String.format("% 4d", mControllerAntenna0) + "dBm, ";
        String rca2 = String.format("% 4d", mControllerAntenna1) + "dBm, ";
        String rcMean = String.format("% 4d", (mControllerAntenna0 + mControllerAntenna1) / 2) + "dBm, ";
        String upQuality = String.format("% 4d", mUplinkQuality) + "%  ";
        String downQuality = String.format("% 4d", mDownlinkQuality) + "%  ";
        String text = "LB 1 (L)  : " + a1 + "LB 2 (R)  : " + a2 + "LB mean   : " + lbMean + "Q Uplink  : " + upQuality +
                "\nRC 1 (L)  : " + rca1 + "RC 2 (R)  : " + rca2 + "RC mean   : " + rcMean + "Q Downlink: " + downQuality;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> mSignalStrengthView.setText(text));
        }
    }

    /**
     * The controller mode is fetched first because initLinkDataStartCallbacks uses it to decide on
     * the interference callback and the slave cover; on error it goes on with the stored mode. The
     * third callback given to getControllerMode stops polling and blanks the display.
     */
    private void initLinkData() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.getControllerMode(new CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>() {
                @Override
                public void onSuccess(final Wrapper<RCControllerMode> result) {
                    // Stored so that later refreshAntennaTexts calls reuse this mode.
                    mControllerMode = result;
                    initLinkDataStartCallbacks();
                }

                @Override
                public void onError(final SDKError error) {
                    initLinkDataStartCallbacks();
                }
            }, () -> stopPollingAndDisableDisplay());
        }
    }

    /**
     * Both polls stop at once, while the widgets are disabled and the texts cleared on the UI
     * thread.
     */
    private void stopPollingAndDisableDisplay() {
        disableChannelPolling();
        disableDataRatePolling();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                disableDisplay();
                mStatusView.setText("");
                mSignalStrengthView.setText("");
            });
        }
    }

    /**
     * Registered only for controllers that are not slaves; the list is passed to
     * updateRadioChannelStrengthDisplay on the UI thread.
     */
    private CallbackOneParam<ArrayList<SDKChannelInterference>> mAirLinkChannelSignalStrengthsCallback = channels -> {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> updateRadioChannelStrengthDisplay(channels));
        }
    };

    /**
     * Stores antenna 1 and 2 in the 0 and 1 fields; each update reprints all six values, including
     * any not yet received, which still read 0.
     */
    private CallbackOneParam<SdkAntenna> mControllerAntennaRSSICallback = rssi -> {
        mControllerAntenna0 = rssi.getAntenna1();
        mControllerAntenna1 = rssi.getAntenna2();
        updateLinkDataDisplay();
    };

    private CallbackOneParam<SdkAntenna> mAircraftAntennaRSSICallback = rssi -> {
        mLBAntenna0 = rssi.getAntenna1();
        mLBAntenna1 = rssi.getAntenna2();
        updateLinkDataDisplay();
    };

    /**
     * Each quality update also reprints the whole link text with the other stored values.
     */
    private CallbackOneParam<Integer> mUplinkQualityCallback = quality -> {
        mUplinkQuality = quality;
        updateLinkDataDisplay();
    };

    private CallbackOneParam<Integer> mDownlinkQualityCallback = quality -> {
        mDownlinkQuality = quality;
        updateLinkDataDisplay();
    };

    /**
     * The four signal callbacks are registered whenever an SDK manager exists; everything else
     * needs the air link, and without it the display is left unchanged.
     */
    private void initLinkDataStartCallbacks() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.registerAircraftAntennaRSSI(mAircraftAntennaRSSICallback);
            sdkManager.registerRCAntennaRSSI(mControllerAntennaRSSICallback);
            sdkManager.registerUplinkSignalQuality(mUplinkQualityCallback);
            sdkManager.registerDownlinkSignalQuality(mDownlinkQualityCallback);
            if (sdkManager.isSDKAirLinkAvailable()) {
                // Captured now so that the runnable posted below applies the mode seen by this
                // call.
                final boolean isSlave = mControllerMode.getReturnType() == RCControllerMode.SLAVE;
                if (mControllerMode.getReturnType() != RCControllerMode.SLAVE) {
                    sdkManager.setChannelInterferenceCallback(TAG, mAirLinkChannelSignalStrengthsCallback);
                } else {
                    if (getActivity() != null) {
                        // mIsSlave is set on the UI thread in the same step that calls
                        // enableDisplay below, so another refresh cannot change it in between.
                        getActivity().runOnUiThread(() -> mIsSlave = true);
                    }
                }
                // Setting mIsSlave and calling enableDisplay in one runnable means enableDisplay
                // always sees the value set just before it.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        mIsSlave = isSlave;
                        enableDisplay();
                    });
                }
                // Reads the channel, mode and data rate once, then starts data-rate polling;
                // channel polling starts only if the mode read says AUTO, through
                // updateRadioChannelAutoDisplay.
                getCurrentRadioChannelAndDisplay();
                getRadioChannelAutoStatusAndDisplay();
                getDataRateAndDisplay();
                enableDataRatePolling();
            }
        }
    }

    /**
     * Leaves the settings layout visible but inert and hides the slave cover, so a lost link never
     * keeps showing that cover.
     */
    private void disableDisplay() {
        for (int i = 0; i < mRadioChannelButtons.length; ++i) {
            mRadioChannelGauges[i].setVisibility(View.INVISIBLE);
            mRadioChannelAvgGauges[i].setVisibility(View.INVISIBLE);
            mRadioChannelStatuses[i].setVisibility(View.INVISIBLE);
            mRadioChannelButtons[i].setEnabled(false);
        }
        mRadioChannelAutoButton.setEnabled(false);
        mDataRateRadioGroup.setEnabled(false);
        mDataRate2Button.setEnabled(false);
        mDataRate4Button.setEnabled(false);
        mDataRate6Button.setEnabled(false);
        mDataRate8Button.setEnabled(false);
        mDataRate10Button.setEnabled(false);

        mMainSettingsView.setVisibility(View.VISIBLE);
        mSlaveCoverView.setVisibility(View.GONE);
    }

    private void enableDisplay() {
        // Check if is slave controller
        // If yes, then hide the main settings layout and display the cover view asking to switch the radio mode.
        // else, display the main settings layout
        if (mIsSlave) {
            mMainSettingsView.setVisibility(View.INVISIBLE);
            mSlaveCoverView.setVisibility(View.VISIBLE);
        } else {
            mMainSettingsView.setVisibility(View.VISIBLE);
            mSlaveCoverView.setVisibility(View.GONE);
            for (int i = 0; i < mRadioChannelButtons.length; ++i) {
                mRadioChannelGauges[i].setVisibility(View.VISIBLE);
                mRadioChannelAvgGauges[i].setVisibility(View.VISIBLE);
                mRadioChannelStatuses[i].setVisibility(View.VISIBLE);
                // Gauges drop to -100, the bottom of their range, and labels are cleared until the
                // first interference samples arrive.
                mRadioChannelGauges[i].setValue(-100f);
                mRadioChannelAvgGauges[i].setValue(-100f);
                mRadioChannelStatuses[i].setText("");
                mRadioChannelButtons[i].setEnabled(true);
            }
            mRadioChannelAutoButton.setEnabled(true);
            mDataRateRadioGroup.setEnabled(true);
            mDataRate2Button.setEnabled(true);
            mDataRate4Button.setEnabled(true);
            mDataRate6Button.setEnabled(true);
            mDataRate8Button.setEnabled(true);
            mDataRate10Button.setEnabled(true);
        }
    }

    /**
     * Re-posts itself after each run, so it repeats every POLL_INTERVAL until removeCallbacks;
     * because the read is asynchronous, requests stay spaced even when an answer is slow.
     */
    private Runnable mChannelPollCallback = new Runnable() {
        @Override
        public void run() {
            getCurrentRadioChannelAndDisplay();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Same self-re-posting loop as the channel poll, but for the data rate.
     */
    private Runnable mDataRatePollCallback = new Runnable() {
        @Override
        public void run() {
            getDataRateAndDisplay();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Starts as UNKNOWN so initLinkDataStartCallbacks can read it before, or without, a successful
     * mode query; UNKNOWN is handled as not slave.
     */
    private Wrapper<RCControllerMode> mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);

    @Override
    public void onConnectionStateChange(int connectionState) {
        onProductChange();
    }

    @Override
    public void onConnectionReset() {
        onProductChange();
    }
}
