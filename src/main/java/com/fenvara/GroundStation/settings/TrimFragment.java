/*
 * Shows a trim settings pane where the user adjusts pitch and roll trim, each in the range
 * -330..330, through a two-dimensional pad, a vertical pitch bar, a horizontal roll bar, step
 * buttons, or an automatic mode that averages live RC stick input for ten seconds. Every user
 * change updates the shared mCurrentPitch/mCurrentRoll fields, mirrors them onto the other
 * controls and goes through attemptToTransmitData. That method keeps at most one set-trim command
 * in flight and sends the newest values after an acknowledgement or a timeout. Connection and
 * handshake callbacks decide through updateMode whether the controls are enabled, dimmed or
 * replaced by a warning. Trim values read back from the aircraft are only displayed and are not
 * sent again.
 */
package com.fenvara.GroundStation.settings;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.HwState;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sound.SoundSignalsManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.SDKAircraftHandshakeDataUseCase;
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase;
import com.fenvara.GroundStation.utils.calculation.DataSampler;
import com.fenvara.GroundStation.views.TwoDimensionSeekPad;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * Receives connection state changes, which trigger protocol checks, value queries and mode
 * refreshes. Also receives aircraft state updates, which choose the stick that supplies pitch
 * input.
 */
public class TrimFragment extends Fragment implements ConnectionStateChangeListener, OnAircraftStateUpdateListener {
    private View mTrimPadBlock;
    private View mFineTuningBlock;
    private View mAutotrimBlock;
    private TwoDimensionSeekPad mTrimPad;
    private View mTrimPadGuard;
    private VerticalSeekBar mPitchTrimBar;
    private SeekBar mRollTrimBar;
    private CircularProgressBar mAutotrimProgressBar;
    private TextView mTrimInstructions;

    private ImageButton mTrimPitchPlusButton;
    private ImageButton mTrimPitchMinusButton;
    private ImageButton mTrimPitchZeroButton;
    private ImageButton mTrimRollPlusButton;
    private ImageButton mTrimRollMinusButton;
    private ImageButton mTrimRollZeroButton;

    private SDKSourceStateUseCase mConnectionStateUseCase;
    private SDKAircraftHandshakeDataUseCase mHandshakeDataUseCase;
    private CurrentAircraftStateReadingUseCase mCurrentAircraftStateReadingUseCase;

    // Auto-trim
    private DataSampler mPitchSampler, mRollSampler;
    /**
     * True from the start of auto-trim until mEndSampling finishes. While it is set, stick samples
     * are recorded and updateMode shows the locked, progress-bar layout.
     */
    private boolean mSamplingInProgress;
    /**
     * Length of one auto-trim sampling window in milliseconds. The same value sets the progress
     * bar animation and the mEndSampling delay, so both end together.
     */
    private static final int SAMPLING_DELAY = 10 * 1000;
    /**
     * Largest sampler spread on each axis that still lets an auto-trim result be applied. Above it
     * the sampling counts as failed and the trim is left unchanged.
     */
    private static final int TRIM_SPREAD_TOLERANCE = 300;
    /**
     * Offset between a trim value and seek bar progress, and also the magnitude of the axis
     * limits. For example, trim -330 maps to progress 0, 0 maps to 330 and 330 maps to 660.
     */
    private static final int VALUE_FOR_CENTER = 330;

    /**
     * Trim currently shown and last requested, kept within AXIS_MIN..AXIS_MAX by boxValues or by
     * the control ranges.
     */
    private int mCurrentPitch;
    private int mCurrentRoll;
    /**
     * Latest raw stick positions from the hardware callback, added to the trim only for the
     * secondary marker on the pad.
     */
    private int mCurrentInputPitch;
    private int mCurrentInputRoll;
    private Handler mHandler;
    /**
     * Snapshot of the values for the next set-trim command. It is overwritten on every change, so
     * only the newest values are sent after a pending transmission completes.
     */
    private int mPitchToSend;
    private int mRollToSend;
    /**
     * mTransmitInProgress stays set from sending a command until its acknowledgement or timeout.
     * mDataWaitingForDeparture records that newer values arrived during that time.
     */
    private boolean mTransmitInProgress;
    private boolean mDataWaitingForDeparture;
    /**
     * Raised around programmatic setProgress calls so that mBarListener ignores them and does not
     * treat the echo as user input, which would overwrite the other axis and retransmit.
     */
    private boolean mBarsBeingSetProgrammatically;

    private TextView mOldProtocolWarningView;
    /**
     * Both flags are set by checkProtocolVersion from handshake data, and both gate queryValues
     * and the enabled layout in updateMode.
     */
    private boolean mProtocolOutdated;
    private boolean mIsMainController;

    /**
     * Symmetric trim limits, -330 and 330, used for clamping everywhere in this class.
     */
    private static final int AXIS_MIN = -VALUE_FOR_CENTER;
    private static final int AXIS_MAX = VALUE_FOR_CENTER;
    /**
     * Change applied by one fine-tuning button press. For example, pitch 328 plus 5 gives 333,
     * which boxValues clamps to 330.
     */
    private static final int FINE_TUNING_STEP = 5;
    /**
     * Milliseconds to wait for a set-trim acknowledgement before mTransmitInProgressRunnable gives
     * up and resends.
     */
    private static final int TRANSMIT_TIMEOUT = 3000;

    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1f;

    /**
     * Current and previous connection states, compared in updateConnectionState to detect the
     * moment the robot becomes ready.
     */
    private int mConnectionState;
    private int mPrevConnectionState;
    /**
     * Set from setUserVisibleHint. The hardware callback reacts to the C1 button and records
     * samples only while this page has focus.
     */
    private boolean mIsMainFocusForRCInput;

    /**
     * Chosen in onAircraftStateUpdate and read on every hardware state to pick the vertical axis
     * that acts as pitch input.
     */
    private boolean mIsUsingLeftStickForPitch;

    private SoundSignalsManager mSoundManager;

    private Unbinder mUnbinder;

    /**
     * Last seen C1 button state, used so that holding the button starts auto-trim once rather than
     * on every hardware update.
     */
    private boolean buttonPressed;

    /**
     * Runs for each hardware state report. It stores live stick input and posts the
     * secondary-marker refresh to the UI thread. While this page is focused and the settings are
     * visible, it either feeds samples to a running auto-trim or starts one on a C1 press edge.
     * Roll always comes from the right stick's horizontal axis.
     */
    private CallbackOneParam<HwState> mHardwareStateCallback = hwState -> {
        if (hwState != null) {
            int pitchInput;
            if (mIsUsingLeftStickForPitch) {
                pitchInput = hwState.getLeftStickVerticalPosition();
            } else {
                pitchInput = hwState.getRightStickVerticalPosition();
            }

            int rollInput = hwState.getRightStickHorizontalPosition();
            mCurrentInputPitch = pitchInput;
            mCurrentInputRoll = rollInput;

            // UI changes are posted with runOnUiThread; the null check skips them once the
            // fragment is detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                        TrimFragment.this::refreshSecondaryValue);
            }

            // Stick input is still stored above when this is false, so the pad marker stays live,
            // but auto-trim cannot start or record.
            if (mIsMainFocusForRCInput && isPagerVisible()) {
                if (mSamplingInProgress) {
                    getSample(pitchInput, rollInput);
                    buttonPressed = hwState.getC1ButtonIsClicked() && !buttonPressed;
                } else {
                    // Edge detection: only a press that follows a released state starts sampling.
                    // While the button is held, the else branch keeps buttonPressed true and
                    // nothing restarts.
                    if (hwState.getC1ButtonIsClicked() && !buttonPressed) {
                        buttonPressed = true;

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(
                                    TrimFragment.this::startSamplingStick);
                        }
                    } else {
                        buttonPressed = hwState.getC1ButtonIsClicked();
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trim_pane, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // new Handler() binds to the looper of the thread running onViewCreated. The auto-trim end
        // and the transmit timeout therefore run on that thread.
        mHandler = new Handler();
        mPitchSampler = new DataSampler();
        mRollSampler = new DataSampler();

        mConnectionStateUseCase = new SDKSourceStateUseCase();
        // The use cases are created before initUI and onResume read their state. onDestroyView
        // calls destroy on each of them.
        mConnectionStateUseCase.setStateChangeListener(this);
        mHandshakeDataUseCase = new SDKAircraftHandshakeDataUseCase();
        mCurrentAircraftStateReadingUseCase = new CurrentAircraftStateReadingUseCase();
        mCurrentAircraftStateReadingUseCase.setAircraftStateListener(this);

        FragmentActivity activity = getActivity();
        // The sound manager comes only from MainActivity; under any other host it stays null.
        if (activity instanceof MainActivity) {
            mSoundManager = ((MainActivity) activity).getSoundManager();
        }

        initUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume covers the pad with its guard again, so the pad must be tapped before it
        // accepts drags.
        guardTrimPad();

        // If already connected when resuming, handshake data and current trim are fetched here,
        // because updateConnectionState only reacts to a transition into the ready state.
        if (mConnectionStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY) {
            checkProtocolVersion();
            queryValues();
        }

        updateMode();
        updateUI();

        // The hardware callback is registered on every resume and removed in onDestroyView.
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.registerCallbackHwState(mHardwareStateCallback);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes this fragment from the connection manager singleton's listener list before the
        // use cases are destroyed.
        SDKConnectionStateManager.getInstance().removeConnectionStateChangeListener(this);

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.unregisterCallbackHwState(mHardwareStateCallback);
        }

        if (mConnectionStateUseCase != null) {
            mConnectionStateUseCase.destroy();
        }

        if (mHandshakeDataUseCase != null) {
            mHandshakeDataUseCase.destroy();
        }

        if (mCurrentAircraftStateReadingUseCase != null) {
            mCurrentAircraftStateReadingUseCase.destroy();
        }

        // Cancels a pending auto-trim end so that it cannot run against a destroyed view, and
        // clears the flag so that a recreated view starts unlocked.
        if (mHandler != null) {
            mHandler.removeCallbacks(mEndSampling);
        }
        mSamplingInProgress = false;

        super.onDestroyView();
    }

    private void initUI(View v) {
        // ButterKnife binding is kept in mUnbinder. The views below are looked up directly with
        // findViewById.
        mUnbinder = ButterKnife.bind(this, v);

        mTrimPadBlock = v.findViewById(R.id.block_trim);
        mFineTuningBlock = v.findViewById(R.id.block_trim_tuning);
        mAutotrimBlock = v.findViewById(R.id.block_trim_input);

        mTrimPad = v.findViewById(R.id.pitch_roll_trim_pad);
        mTrimPadGuard = v.findViewById(R.id.trim_pad_guard);
        mPitchTrimBar = v.findViewById(R.id.pitch_trim_bar);
        mRollTrimBar = v.findViewById(R.id.roll_trim_bar);
        mAutotrimProgressBar = v.findViewById(R.id.trim_progress_bar);

        mTrimPitchPlusButton = v.findViewById(R.id.fine_tuning_pitch_plus);
        mTrimPitchMinusButton = v.findViewById(R.id.fine_tuning_pitch_minus);
        mTrimPitchZeroButton = v.findViewById(R.id.fine_tuning_pitch_zero);
        mTrimRollPlusButton = v.findViewById(R.id.fine_tuning_roll_plus);
        mTrimRollMinusButton = v.findViewById(R.id.fine_tuning_roll_minus);
        mTrimRollZeroButton = v.findViewById(R.id.fine_tuning_roll_zero);

        mTrimInstructions = v.findViewById(R.id.trim_instructions);
        mOldProtocolWarningView = v.findViewById(R.id.old_protocol_warning);

        // One bar listener and one button listener serve several widgets and switch on the view
        // id.
        mPitchTrimBar.setOnSeekBarChangeListener(mBarListener);
        mRollTrimBar.setOnSeekBarChangeListener(mBarListener);
        mTrimPad.setOnValuesChangedListener(mPadListener);
        mTrimPadGuard.setOnClickListener(mGuardListener);

        mTrimPitchPlusButton.setOnClickListener(mButtonListener);
        mTrimPitchMinusButton.setOnClickListener(mButtonListener);
        mTrimPitchZeroButton.setOnClickListener(mButtonListener);
        mTrimRollPlusButton.setOnClickListener(mButtonListener);
        mTrimRollMinusButton.setOnClickListener(mButtonListener);
        mTrimRollZeroButton.setOnClickListener(mButtonListener);

        // The progress ring is shown only while sampling, through updateMode.
        mAutotrimProgressBar.setVisibility(View.GONE);
    }

    private void updateUI() {
        // The flag suppresses mBarListener during these two setProgress calls. Otherwise the pitch
        // update would fire a listener that recomputes state and transmits mid-refresh.
        mBarsBeingSetProgrammatically = true;
        mPitchTrimBar.setProgress(mCurrentPitch + VALUE_FOR_CENTER);
        mRollTrimBar.setProgress(mCurrentRoll + VALUE_FOR_CENTER);
        mBarsBeingSetProgrammatically = false;
        // The pad's y axis is inverted relative to pitch. For example, pitch 100 is drawn at y =
        // -100 and roll stays as x.
        mTrimPad.setValues(mCurrentRoll, -mCurrentPitch);
        refreshSecondaryValue();
    }

    /**
     * Hides the pad behind its guard overlay and disables it until mGuardListener removes the
     * overlay. The null check covers calls from setUserVisibleHint before the view exists.
     */
    private void guardTrimPad() {
        if (mTrimPadGuard != null) {
            mTrimPadGuard.setVisibility(View.VISIBLE);
            mTrimPad.setEnabled(false);
        }
    }

    /**
     * Relative change from the step buttons. It clamps, sends and redraws, in that order, so the
     * command and the display both use the clamped values.
     */
    private void incrementPitchRoll(int diffPitch, int diffRoll) {
        mCurrentPitch += diffPitch;
        mCurrentRoll += diffRoll;
        boxValues();
        attemptToTransmitData(mCurrentPitch, mCurrentRoll);
        updateUI();
    }

    /**
     * Absolute change that is sent to the aircraft, used by the zero buttons and by a successful
     * auto-trim.
     */
    private void setPitchRoll(int newPitch, int newRoll) {
        mCurrentPitch = newPitch;
        mCurrentRoll = newRoll;
        boxValues();
        attemptToTransmitData(mCurrentPitch, mCurrentRoll);
        updateUI();
    }

    /**
     * Same as setPitchRoll but without transmitting. It is used for values read back from the
     * aircraft, so they are not echoed as a new command.
     */
    private void setPitchRollDisplay(int newPitch, int newRoll) {
        mCurrentPitch = newPitch;
        mCurrentRoll = newRoll;
        boxValues();
        updateUI();
    }

    /**
     * Clamps both trim fields to -330..330 in place.
     */
    private void boxValues() {
        if (mCurrentPitch < AXIS_MIN) {
            mCurrentPitch = AXIS_MIN;
        }
        if (mCurrentPitch > AXIS_MAX) {
            mCurrentPitch = AXIS_MAX;
        }
        if (mCurrentRoll < AXIS_MIN) {
            mCurrentRoll = AXIS_MIN;
        }
        if (mCurrentRoll > AXIS_MAX) {
            mCurrentRoll = AXIS_MAX;
        }
    }

    /**
     * Draws the pad's secondary marker at trim plus live stick input, clamped per axis. For
     * example, trim pitch 300 with stick input 100 gives 400, which is shown at 330 and drawn at y
     * = -330.
     */
    private void refreshSecondaryValue() {
        if (mTrimPad != null) {
            int roll = mCurrentRoll + mCurrentInputRoll;
            int pitch = mCurrentPitch + mCurrentInputPitch;

            pitch = (pitch < AXIS_MIN) ? AXIS_MIN : pitch;
            pitch = (pitch > AXIS_MAX) ? AXIS_MAX : pitch;
            roll = (roll < AXIS_MIN) ? AXIS_MIN : roll;
            roll = (roll > AXIS_MAX) ? AXIS_MAX : roll;

            mTrimPad.setSecondaryValues(roll, -pitch);
        }
    }

    /**
     * The pitch and roll parameters are not read. The snapshot is taken from mCurrentPitch and
     * mCurrentRoll inside the lock, which is shared with the acknowledgement and timeout handlers.
     */
    private void attemptToTransmitData(int pitch, int roll) {
        synchronized (this) {
            mPitchToSend = mCurrentPitch;
            mRollToSend = mCurrentRoll;

            // With a command already in flight, only the flag is set. The snapshot just written is
            // what gets sent when that command completes.
            if (!mTransmitInProgress) {
                transmit();
            } else {
                mDataWaitingForDeparture = true;
            }
        }
    }

    /**
     * Callers hold the fragment lock. If the robot is not ready, nothing is sent and
     * mTransmitInProgress stays false, so the next change tries again.
     */
    private void transmit() {
        if (mConnectionStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY) {
            mTransmitInProgress = true;
            // The timeout is armed before sending, so an acknowledgement that arrives quickly can
            // cancel it in mSendAcknowledgement.
            mHandler.postDelayed(mTransmitTimeoutRunnable, TRANSMIT_TIMEOUT);
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendSetTrimCommand(
                    mPitchToSend, mRollToSend, mSendAcknowledgement);
        }
    }

    /**
     * Requests the aircraft's stored trim only when the handshake showed a new enough protocol and
     * the main controller role. The reply arrives in mTrimResultCallback.
     */
    private void queryValues() {
        if (!mProtocolOutdated && mIsMainController) {
            GroundStationManager.getLocalPipelineCommandTransmitterInstance().sendGetTrimCommand(
                    mTrimResultCallback);
        }
    }

    private boolean isPagerVisible() {
        boolean result = false;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The activity is assumed to be MainActivity here. Any other host would throw a
            // ClassCastException.
            result = ((MainActivity) activity).getSettingsVisibility();
        }
        return result;
    }

    /**
     * Chooses one of three layouts. While sampling, all controls are locked and fine-tuning is
     * dimmed. When ready, up to date and main controller, everything is enabled. Otherwise
     * everything is disabled, and either a warning replaces the blocks or the blocks are dimmed.
     */
    private void updateMode() {
        if (mSamplingInProgress) {
            // Disabled with progress bar
            mTrimPad.setEnabled(false);
            mPitchTrimBar.setEnabled(false);
            mRollTrimBar.setEnabled(false);
            mTrimPitchPlusButton.setEnabled(false);
            mTrimPitchMinusButton.setEnabled(false);
            mTrimPitchZeroButton.setEnabled(false);
            mTrimRollPlusButton.setEnabled(false);
            mTrimRollMinusButton.setEnabled(false);
            mTrimRollZeroButton.setEnabled(false);
            mAutotrimProgressBar.setVisibility(View.VISIBLE);
            mTrimPadBlock.setVisibility(View.VISIBLE);
            mFineTuningBlock.setVisibility(View.VISIBLE);
            mAutotrimBlock.setVisibility(View.VISIBLE);
            mTrimPadBlock.setAlpha(ENABLED_ALPHA);
            mFineTuningBlock.setAlpha(DISABLED_ALPHA);
            mAutotrimBlock.setAlpha(ENABLED_ALPHA);
            mOldProtocolWarningView.setVisibility(View.GONE);
        } else {
            // All three conditions must hold. If the robot is not ready, the final else branch
            // dims the blocks instead of showing a warning.
            if (mConnectionStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY
                    && !mProtocolOutdated && mIsMainController) {
                // Enabled without progress bar
                mTrimPad.setEnabled(true);
                mPitchTrimBar.setEnabled(true);
                mRollTrimBar.setEnabled(true);
                mTrimPitchPlusButton.setEnabled(true);
                mTrimPitchMinusButton.setEnabled(true);
                mTrimPitchZeroButton.setEnabled(true);
                mTrimRollPlusButton.setEnabled(true);
                mTrimRollMinusButton.setEnabled(true);
                mTrimRollZeroButton.setEnabled(true);
                mAutotrimProgressBar.setVisibility(View.GONE);
                mTrimPadBlock.setVisibility(View.VISIBLE);
                mFineTuningBlock.setVisibility(View.VISIBLE);
                mAutotrimBlock.setVisibility(View.VISIBLE);
                mTrimPadBlock.setAlpha(ENABLED_ALPHA);
                mFineTuningBlock.setAlpha(ENABLED_ALPHA);
                mAutotrimBlock.setAlpha(ENABLED_ALPHA);
                mOldProtocolWarningView.setVisibility(View.GONE);
            } else {
                // Disabled without progress bar
                mTrimPad.setEnabled(false);
                mPitchTrimBar.setEnabled(false);
                mRollTrimBar.setEnabled(false);
                mTrimPitchPlusButton.setEnabled(false);
                mTrimPitchMinusButton.setEnabled(false);
                mTrimPitchZeroButton.setEnabled(false);
                mTrimRollPlusButton.setEnabled(false);
                mTrimRollMinusButton.setEnabled(false);
                mTrimRollZeroButton.setEnabled(false);
                mAutotrimProgressBar.setVisibility(View.GONE);
                // An outdated protocol is checked first, so its warning wins over the camera
                // operator warning when both apply.
                if (mProtocolOutdated) {
                    mTrimPadBlock.setVisibility(View.GONE);
                    mFineTuningBlock.setVisibility(View.GONE);
                    mAutotrimBlock.setVisibility(View.GONE);
                    mOldProtocolWarningView.setVisibility(View.VISIBLE);
                    mOldProtocolWarningView.setText(R.string.warning_trim_not_available_protocol_too_old);
                } else if (mConnectionStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY
                        && !mIsMainController) {
                    mTrimPadBlock.setVisibility(View.GONE);
                    mFineTuningBlock.setVisibility(View.GONE);
                    mAutotrimBlock.setVisibility(View.GONE);
                    mOldProtocolWarningView.setVisibility(View.VISIBLE);
                    mOldProtocolWarningView.setText(R.string.warning_trim_not_available_for_camera_operator);
                } else {
                    mTrimPadBlock.setVisibility(View.VISIBLE);
                    mFineTuningBlock.setVisibility(View.VISIBLE);
                    mAutotrimBlock.setVisibility(View.VISIBLE);
                    mTrimPadBlock.setAlpha(DISABLED_ALPHA);
                    mFineTuningBlock.setAlpha(DISABLED_ALPHA);
                    mAutotrimBlock.setAlpha(DISABLED_ALPHA);
                    mOldProtocolWarningView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must run on the UI thread because it touches views. The hardware callback posts it there.
     * The layout is switched before the samplers are cleared, and the end is scheduled to match
     * the ring animation length.
     */
    private void startSamplingStick() {
        mSamplingInProgress = true;
        mAutotrimProgressBar.setProgress(0f);
        updateMode();
        // Clearing here means each run averages only its own ten seconds of samples.
        mPitchSampler.clear();
        mRollSampler.clear();
        mTrimInstructions.setText(R.string.instruction_trim_with_rc_stick_in_progress);
        mAutotrimProgressBar.setProgressWithAnimation(100f, SAMPLING_DELAY);
        mHandler.postDelayed(mEndSampling, SAMPLING_DELAY);
        mSoundManager.playOneShotSound(2);
    }

    /**
     * Called from the hardware callback for each report while sampling. Both axes are recorded
     * together, so the samplers hold the same number of entries.
     */
    private void getSample(int pitchSample, int rollSample) {
        if (mSamplingInProgress) {
            mPitchSampler.recordData(pitchSample);
            mRollSampler.recordData(rollSample);
        }
    }

    /**
     * Ends an auto-trim run. If the settings pane is no longer visible, it aborts without changing
     * trim. Otherwise it applies the averaged stick offset when both spreads are within tolerance,
     * or reports failure. In every case it clears mSamplingInProgress and refreshes the mode.
     */
    private Runnable mEndSampling = new Runnable() {
        @Override
        public void run() {
            // Aborting here drops the collected samples. The text is set directly because this
            // runs on the handler's thread.
            if (!isPagerVisible()) {
                mSamplingInProgress = false;
                if (mTrimInstructions != null) {
                    mTrimInstructions.setText(R.string.instruction_trim_with_rc_stick);
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(
                            TrimFragment.this::updateMode);
                }
                return;
            }

            int averagePitch = mPitchSampler.average();
            int averageRoll = mRollSampler.average();
            int spreadPitch = mPitchSampler.spread();
            int spreadRoll = mRollSampler.spread();

            // For example, a pitch spread of 250 and a roll spread of 310 fails, because roll
            // exceeds 300 even though pitch passes.
            if (spreadPitch <= TRIM_SPREAD_TOLERANCE && spreadRoll <= TRIM_SPREAD_TOLERANCE) {
                // The averaged stick offset is added to the existing trim. For example, pitch 300
                // plus an average of 80 gives 380, which is clamped to 330.
                int roll = mCurrentRoll + averageRoll;
                int pitch = mCurrentPitch + averagePitch;

                pitch = (pitch < AXIS_MIN) ? AXIS_MIN : pitch;
                pitch = (pitch > AXIS_MAX) ? AXIS_MAX : pitch;
                roll = (roll < AXIS_MIN) ? AXIS_MIN : roll;
                roll = (roll > AXIS_MAX) ? AXIS_MAX : roll;

                mSoundManager.playOneShotSound(3);

                if (getActivity() != null) {
                    int finalPitch = pitch;
                    int finalRoll = roll;
                    // setPitchRoll both transmits and redraws, so the new trim is sent like a
                    // manual change.
                    getActivity().runOnUiThread(() -> {
                        TrimFragment.this.setPitchRoll(finalPitch, finalRoll);
                        TrimFragment.this.mTrimInstructions.setText(
                                R.string.instruction_trim_with_rc_stick_done);
                    });
                }
            } else {
                mSoundManager.playOneShotSound(4);

                if (getActivity() != null) {
                    getActivity().runOnUiThread(
                            () -> mTrimInstructions.setText(
                                    R.string.instruction_trim_with_rc_stick_failed));
                }
            }

            // Reached after both the success and the failure branch, which unlocks the controls.
            mSamplingInProgress = false;
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                        TrimFragment.this::updateMode);
            }
        }
    };

    /**
     * Handles the reply to queryValues. Only a result of 0 updates the display, and it uses the
     * display-only path so the values are not sent back.
     */
    private FlinkCommandTransmitter.OnGetTrimCommandResultCallback mTrimResultCallback
            = (result, pitch, roll) -> {
        if (result == 0 && getActivity() != null) {
            getActivity().runOnUiThread(
                    () -> TrimFragment.this.setPitchRollDisplay(pitch, roll));
        }
    };

    private SeekBar.OnSeekBarChangeListener mBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // During programmatic updates the bars only move visually; state and transmission are
            // handled by the caller.
            if (!mBarsBeingSetProgrammatically) {
                switch (seekBar.getId()) {
                    case R.id.pitch_trim_bar:
                        // Progress 0..660 is converted back to trim. For example, progress 450
                        // gives pitch 120, drawn on the pad at y = -120.
                        mCurrentPitch = progress - VALUE_FOR_CENTER;
                        mTrimPad.setYValue(-mCurrentPitch);
                        break;
                    case R.id.roll_trim_bar:
                        mCurrentRoll = progress - VALUE_FOR_CENTER;
                        mTrimPad.setXValue(mCurrentRoll);
                        break;
                }

                refreshSecondaryValue();
                attemptToTransmitData(mCurrentPitch, mCurrentRoll);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * A tap on the guard overlay removes it and enables the pad. guardTrimPad puts it back on
     * resume and on visibility changes.
     */
    private View.OnClickListener mGuardListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTrimPadGuard.setVisibility(View.GONE);
            mTrimPad.setEnabled(true);
        }
    };

    /**
     * Pad drags set both axes at once: x is roll and y is negated pitch. The bars are then moved
     * under the suppression flag so their listener does not fire a second transmission.
     */
    private TwoDimensionSeekPad.OnValuesChangedListener mPadListener
            = new TwoDimensionSeekPad.OnValuesChangedListener() {
        @Override
        public void onValuesChanged(TwoDimensionSeekPad trimPad, float x, float y) {
            // Floats are truncated toward zero by the int cast. For example, y = -120.7 gives
            // pitch 120.
            mCurrentPitch = (int) -y;
            mCurrentRoll = (int) x;

            mBarsBeingSetProgrammatically = true;
            mPitchTrimBar.setProgress(-((int) y) + VALUE_FOR_CENTER);
            mRollTrimBar.setProgress(((int) x) + VALUE_FOR_CENTER);
            mBarsBeingSetProgrammatically = false;

            refreshSecondaryValue();
            attemptToTransmitData(mCurrentPitch, mCurrentRoll);
        }
    };

    private View.OnClickListener mButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Step buttons move one axis by 5 with clamping. The zero buttons reset one axis
                // and keep the other.
                case R.id.fine_tuning_pitch_plus:
                    incrementPitchRoll(FINE_TUNING_STEP, 0);
                    break;
                case R.id.fine_tuning_pitch_minus:
                    incrementPitchRoll(-FINE_TUNING_STEP, 0);
                    break;
                case R.id.fine_tuning_pitch_zero:
                    setPitchRoll(0, mCurrentRoll);
                    break;
                case R.id.fine_tuning_roll_plus:
                    incrementPitchRoll(0, FINE_TUNING_STEP);
                    break;
                case R.id.fine_tuning_roll_minus:
                    incrementPitchRoll(0, -FINE_TUNING_STEP);
                    break;
                case R.id.fine_tuning_roll_zero:
                    setPitchRoll(mCurrentPitch, 0);
                    break;
            }
        }
    };

    /**
     * Any acknowledgement result ends the in-flight command and cancels its timeout. If values
     * changed meanwhile, the latest snapshot is sent right away, so rapid changes collapse into
     * one follow-up command.
     */
    private FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback mSendAcknowledgement
            = new FlinkCommandTransmitter.DefaultCommandAcknowledgementCallback() {
        @Override
        public void onCommandResult(int result) {
            synchronized (TrimFragment.this) {
                mHandler.removeCallbacks(mTransmitTimeoutRunnable);
                mTransmitInProgress = false;
                if (mDataWaitingForDeparture) {
                    mDataWaitingForDeparture = false;
                    transmit();
                }
            }
        }
    };

    /**
     * Runs 3000 ms after a send with no acknowledgement. It resends the current snapshot whether
     * or not newer data was waiting, so this acts as a retry. If the robot is no longer ready, the
     * chain stops.
     */
    private Runnable mTransmitTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (TrimFragment.this) {
                mTransmitInProgress = false;
                mDataWaitingForDeparture = false;
                transmit();
            }
        }
    };

    /**
     * The pager's visibility hint sets whether the stick and C1 button drive auto-trim. It also
     * re-guards the pad on every change, shown or hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsMainFocusForRCInput = isVisibleToUser;
        guardTrimPad();
    }

    /**
     * Reads the handshake from the use case and sets both gating flags.
     */
    private void checkProtocolVersion() {
        Handshaker.HandshakeData data = mHandshakeDataUseCase.getHandshakeData();
        // Only versions where both parts are below their thresholds count as outdated. For
        // example, 0.1 is outdated, while 0.2 and 1.0 are not.
        if (data.protocolMajorVersion < 1 && data.protocolMinorVersion < 2) {
            mProtocolOutdated = true;
        } else {
            mProtocolOutdated = false;
        }
        mIsMainController = data.isMainController;
    }

    /**
     * The >= and < comparisons rely on states ordered numerically, with ready and higher states
     * counting as connected. Only the step from below ready to ready or above reloads handshake
     * data and trim; every other change just refreshes the layout on the UI thread.
     */
    public void updateConnectionState() {
        if (mConnectionState >= BaseConnectionStateManager.STATE_ROBOT_READY
                && mPrevConnectionState < BaseConnectionStateManager.STATE_ROBOT_READY) {
            // Got connection
            checkProtocolVersion();
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                        TrimFragment.this::updateMode);
            }
            // The query is sent after the flags are refreshed, because queryValues checks them.
            queryValues();
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                        TrimFragment.this::updateMode);
            }
        }
    }

    @Override
    public void onConnectionStateChange(int state) {
        // The previous state must be saved before overwriting it, so updateConnectionState can
        // detect the edge.
        mPrevConnectionState = mConnectionState;
        mConnectionState = state;
        updateConnectionState();
    }

    @Override
    public void onAircraftStateUpdate(AircraftState state) {
        // controlsMode 0 selects the left stick for pitch. Any other mode, or a null state,
        // selects the right stick.
        mIsUsingLeftStickForPitch = (state != null && state.controlsMode == 0);
    }

    @Override
    public void onConnectionReset() {
        /* empty */
    }

}
