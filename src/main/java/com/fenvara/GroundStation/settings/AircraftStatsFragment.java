/*
 * Shows an aircraft's flight statistics, its service schedule and its restricted flight time, and
 * lets the user enter a hex unlock code to add flight time. Connection-state callbacks drive the
 * work. When the state is STATE_ROBOT_READY, checkProtocolVersion sets the flags, getStatsData
 * starts a polling loop and updateMode picks which blocks to show; any other state clears the view
 * and stops the polling. The polling loop sends a flight-stats command every RETRY_DELAY ms until
 * one reply succeeds, and each reply is copied into the fields and rendered on the UI thread.
 * Aircraft-state updates refresh the restricted-time text and then call updateMode again.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.usecases.CurrentAircraftStateReadingUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.FlightParamsUpdateUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.utils.DisplayUtils;

import timber.log.Timber;

public class AircraftStatsFragment extends Fragment
        implements ConnectionStateChangeListener, FlinkCommandTransmitter.OnGetFlightStatsCommandResultCallback, OnAircraftStateUpdateListener {

    private static final String TAG = "AircraftStatsFragment";

    /**
     * Delay in milliseconds between flight-stats requests while no successful reply has arrived.
     */
    private static final int RETRY_DELAY = 2000;

    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.3f;

    private View mMainBlock;
    private View mSecondBlock;
    private View mThirdBlock;
    private View mServiceBlock;
    private View mRestrictedTimeBlock;
    private TextView mMainTextView;
    private TextView mCollisionsTextView;
    private TextView mArmingsTextView;
    private TextView mServiceTextView;
    private TextView mRestrictedTimeTextView;
    private Button mAddTimeButton;
    private TextView mOldProtocolWarningView;
    private ProgressBar mDataProgressIndicator;
    private ProgressBar mServiceProgressIndicator;
    private ProgressBar mArmingsProgressIndicator;
    private ProgressBar mCollisionsProgressIndicator;

    private Handler mHandler;

    /**
     * Set once a reply with result code 0 has been stored; while it is true, continueGettingData
     * sends no more requests and schedules no more retries.
     */
    private boolean mGotData;
    /**
     * When true, no new retry is scheduled and late flight-stats replies are ignored.
     * clearStatsData and onDestroyView set it, and getStatsData clears it.
     */
    private boolean mAbortCalls;
    private boolean mProtocolOutdated;
    private boolean mIsLocalSource;
    private boolean mIsRestricted;
    private CurrentSourceStateUseCase mSourceStateUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    private CurrentAircraftStateReadingUseCase mAircraftStateUseCase;
    private FlightParamsUpdateUseCase mFlightParamsUpdateUseCase;
    private AircraftState mCurrentAircraftState;
    /**
     * Last connection state seen, starting at -1 until initUI reads the real one.
     * onConnectionStateChange overwrites it.
     */
    private int mCurrentState = -1;

    private long mTotalFlightTime;
    private long mTotalArmings;
    private long mTotalCollisions;
    private long mServiceTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aircraft_stats_pane, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAbortCalls = false;
        // The Handler is created here on the thread that creates the view, so mRetryRunnable later
        // runs on that thread.
        mHandler = new Handler();
        mSourceStateUseCase = new CurrentSourceStateUseCase();
        // Both use cases call back into this fragment, so their listeners are set before initUI
        // reads the current state from them.
        mSourceStateUseCase.setStateChangeListener(this);
        mAircraftStateUseCase = new CurrentAircraftStateReadingUseCase();
        mAircraftStateUseCase.setAircraftStateListener(this);
        mSourceSelectUseCase = new SourceSelectUseCase();
        mFlightParamsUpdateUseCase = new FlightParamsUpdateUseCase();

        initUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Listeners are cleared before destroy so that no callback reaches views that are being
        // torn down.
        if (mSourceStateUseCase != null) {
            mSourceStateUseCase.setStateChangeListener(null);
            mSourceStateUseCase.destroy();
        }
        if (mAircraftStateUseCase != null) {
            mAircraftStateUseCase.setAircraftStateListener(null);
            mAircraftStateUseCase.destroy();
        }
        if (mFlightParamsUpdateUseCase != null) {
            mFlightParamsUpdateUseCase.destroy();
        }

        // Setting the abort flag and removing the pending retry together stop the polling loop; a
        // reply that is already in flight is then dropped by the check in
        // onGetFlightStatsCommandResult.
        mAbortCalls = true;
        mGotData = false;
        mHandler.removeCallbacks(mRetryRunnable);

        super.onDestroyView();
    }


    private void initUI(View view) {
        mMainBlock = view.findViewById(R.id.block_trim);
        mSecondBlock = view.findViewById(R.id.block_trim_tuning);
        mThirdBlock = view.findViewById(R.id.block_trim_input);
        mServiceBlock = view.findViewById(R.id.block_service_plan);
        mDataProgressIndicator = view.findViewById(R.id.flight_stats_progress);
        mServiceProgressIndicator = view.findViewById(R.id.flight_service_progress);
        mCollisionsProgressIndicator = view.findViewById(R.id.flight_collisions_progress);
        mArmingsProgressIndicator = view.findViewById(R.id.flight_armings_progress);
        mMainTextView = view.findViewById(R.id.flight_stats_content);
        mServiceTextView = view.findViewById(R.id.flight_service_content);
        mCollisionsTextView = view.findViewById(R.id.stats_collisions);
        mArmingsTextView = view.findViewById(R.id.stats_armings);

        mRestrictedTimeBlock = view.findViewById(R.id.block_restricted_time);

        mRestrictedTimeTextView = view.findViewById(R.id.flight_restricted_time_content);
        mAddTimeButton = view.findViewById(R.id.add_time_button);

        mOldProtocolWarningView = view.findViewById(R.id.old_protocol_warning);

        // Reads the connection state once here, because a listener only reports later changes; the
        // branch below then either starts polling or blanks the stats.
        mCurrentState = mSourceStateUseCase.getConnectionState();

        mAddTimeButton.setOnClickListener(view1 -> {
            showAddTimePrompt(false, null);
        });


        // State 4 is the connected state
        if (mCurrentState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            checkProtocolVersion();
            getStatsData();
        } else {
            clearStatsData();
        }

        // Runs after checkProtocolVersion, because updateMode reads mProtocolOutdated and
        // mIsLocalSource, which that method sets.
        updateMode();

        mCurrentAircraftState = mAircraftStateUseCase.getCurrentAircraftState();
        updateKnownData();
    }

    private void getStatsData() {
        // Nothing is requested while the protocol is flagged as outdated, so the stats stay as
        // they were and no progress indicators appear.
        if (mProtocolOutdated == false) {
            // Clears the flag that clearStatsData may have set on an earlier disconnect, so
            // retries can be scheduled again.
            mAbortCalls = false;
            safeRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Spinners only appear when nothing has been received yet, so a reconnect with
                    // data already on screen does not flash them.
                    if (!mGotData) {
                        mDataProgressIndicator.setVisibility(View.VISIBLE);
                        mServiceProgressIndicator.setVisibility(View.VISIBLE);
                        mArmingsProgressIndicator.setVisibility(View.VISIBLE);
                    }
                }
            });
            continueGettingData();
        }
    }

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            continueGettingData();
        }
    };

    /**
     * Each call removes the pending retry and, if data is still missing, posts a new one, so at
     * most one retry is queued at a time. The request is then sent at once, and the retry fires
     * 2000 ms later only if no reply has rescheduled it in the meantime.
     */
    private void continueGettingData() {
        mHandler.removeCallbacks(mRetryRunnable);

        if (!mAbortCalls && !mGotData) {
            mHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
        }

        FlinkCommandTransmitter flinkCommandTransmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();
        if(!mGotData) flinkCommandTransmitter.sendGetFlightStatsCommand((FlinkCommandTransmitter.OnGetFlightStatsCommandResultCallback)this);
    }

    @Override
    public void onGetFlightStatsCommandResult(final int resultCode, final long totalTime, final long lastServiceTime, final long totalArmings, final long totalCollisions) {
        if (mAbortCalls) {
            return;
        }

        if (resultCode == 0) {
            // The fields and views are updated inside the UI-thread runnable, so mGotData becomes
            // true only when that runnable runs; the continueGettingData call below may still send
            // one more request before then.
            safeRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGotData = true;
                    mTotalArmings = totalArmings;
                    mTotalCollisions = totalCollisions;
                    mTotalFlightTime = totalTime;
                    mServiceTime = lastServiceTime;
                    updateStatsData();

                    mDataProgressIndicator.setVisibility(View.GONE);
                    mServiceProgressIndicator.setVisibility(View.GONE);
                    mCollisionsProgressIndicator.setVisibility(View.GONE);
                    mArmingsProgressIndicator.setVisibility(View.GONE);
                }
            });
        } else {
            safeRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the previous values are rendered again (all zero before the first
                    // success) and mGotData stays false, so the retry loop keeps polling.
                    updateStatsData();
                    mDataProgressIndicator.setVisibility(View.GONE);
                    mServiceProgressIndicator.setVisibility(View.GONE);
                    mCollisionsProgressIndicator.setVisibility(View.GONE);
                    mArmingsProgressIndicator.setVisibility(View.GONE);
                }
            });
        }

        // Called for success and failure alike. After a failure it re-arms the 2000 ms retry and
        // sends a new request.
        continueGettingData();
    }


    /**
     * Show popup with code input
     */
    private void showAddTimePrompt(boolean showError, String error) {
        // Dialogs need a live Activity; if the fragment is detached the prompt is silently
        // skipped.
        if (getActivity() == null) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        String message = getString(R.string.instruction_flight_time_restriction_code_input);
        if (showError && error != null) {
            // On a retry, the error text is added under the instruction, separated by a blank
            // line, so the same prompt is shown again with the reason.
            message += "\n\n" + error;
        }

        // The fragment's root view is passed only to supply layout parameters; the inflated view
        // is not attached to it.
        View view = inflater.inflate(R.layout.alert_dialog_view_hex_input, (ViewGroup)getView(), false);
        final EditText textField = view.findViewById(R.id.editText);

        // Converts 16 dp to pixels for the left and right padding of the dialog view. For example,
        // a density of 2.0 gives 32 px.
        int topBottomMargin = (int)(16 * getResources().getDisplayMetrics().density);

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_add_flight_time)
                .setMessage(message)
                .setView(view, topBottomMargin, 0, topBottomMargin, 0)
                .setPositiveButton(R.string.caption_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String textInput = textField.getText().toString();
                        //Continue with add time
                        executeAddTime(textInput);
                    }
                })
                .setNegativeButton(R.string.caption_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                }).create();

        alertDialog.show();
    }

    private void showAddTimeSuccess() {
        if (getActivity() == null) return;

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.info_flight_time_addition_successful)
                .setPositiveButton(R.string.caption_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Nothing
                    }
                }).create();

        alertDialog.show();
    }

    private void executeInvalidateTimeLeft() {
        GroundStationManager.getLocalPipelineAircraftStateManagerInstance().invalidateRestrictedStatus();
    }

    /**
     * The hex text is turned into bytes before checking: a valid code has 1 to 90 bytes. Too long
     * or empty input reopens the prompt with an error instead of sending anything.
     */
    private void executeAddTime(String codeString) {
        byte[] code = DisplayUtils.hexStringToByteArray(codeString);
        if (code.length > 90) {
            showAddTimePrompt(true, "Code too long");
            return;
        } else if (code.length == 0) {
            showAddTimePrompt(true, "Code cannot be empty");
            return;
        }

        // The result callback may run off the UI thread, so both outcomes post their dialog back
        // through the Activity, and they stop early if the fragment has been detached by then.
        mFlightParamsUpdateUseCase.sendTimeUnlockCode(code, resultCode -> {
            if (getActivity() == null) return;

            if (resultCode == 0) {
                Timber.tag("Add time").v("Success");
                getActivity().runOnUiThread(() -> showAddTimeSuccess());
            } else {
                String error;
                // Result code 4 means the code was rejected
                if (resultCode == 4) {
                    error = getString(R.string.warning_code_invalid);
                } else {
                    error = getString(R.string.warning_error_during_transmission);
                }
                Timber.tag("Add time").v("Error : " + error);
                String finalError = error;
                // Copied into an effectively final local so that the lambda can capture it.
                getActivity().runOnUiThread(() -> showAddTimePrompt(true, finalError));
            }
        });

    }


    private void updateStatsData() {
        // 50*60*60 = 180000, the same unit as the flight and service times. remainingTime is how
        // much of that interval is left after the last service mark.
        long SERVICE_REQUIRED = 50*60*60;

        long totalFlightTime = mTotalFlightTime;
        String totalFlightHHMMSSDisplayLong = DisplayUtils.secondsToHHMMSSEx(totalFlightTime);
        long remainingTime = mServiceTime + SERVICE_REQUIRED - totalFlightTime;

        // Checked after the arithmetic but before any getString call, because resources need an
        // attached fragment.
        if (!isAdded()) return;

        String servicePlan;

        // Three bands: at least 18000 left gives the normal plan, 0 to 17999 gives the soon plan,
        // and a negative value gives the overdue plan, shown with its sign flipped. For example,
        // with a service mark of 10000: a total of 100000 leaves 90000 (normal), 180000 leaves
        // 10000 (soon), and 200000 gives -10000, shown as 10000 overdue.
        if (remainingTime >= 5*60*60) {
            servicePlan = getString(R.string.next_service_instructions, DisplayUtils.secondsToHHMMEx(remainingTime));
        } else if (remainingTime >= 0) {
            servicePlan = getString(R.string.next_service_soon_instructions, DisplayUtils.secondsToHHMMEx(remainingTime));
        } else {
            servicePlan = getString(R.string.next_service_overdue_instructions, DisplayUtils.secondsToHHMMEx(-remainingTime));
        }

        String collisions = String.valueOf(mTotalCollisions);
        String armings = String.valueOf(mTotalArmings);

        mMainTextView.setText(totalFlightHHMMSSDisplayLong);
        mServiceTextView.setText(servicePlan);
        mCollisionsTextView.setText(collisions);
        mArmingsTextView.setText(armings);
    }

    /**
     * Besides blanking the views, this sets mAbortCalls, so the next retry does not re-arm and
     * late replies are dropped; mGotData is reset so the next connection fetches fresh data.
     */
    private void clearStatsData() {
        mGotData = false;
        mAbortCalls = true;

        safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainTextView.setText("");
                mCollisionsTextView.setText("");
                mArmingsTextView.setText("");
                mServiceTextView.setText("");

                mDataProgressIndicator.setVisibility(View.GONE);
                mServiceProgressIndicator.setVisibility(View.GONE);
                mCollisionsProgressIndicator.setVisibility(View.GONE);
                mArmingsProgressIndicator.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Setup UI data
     */
    private void updateKnownData() {
        if(mCurrentAircraftState != null) {
            // Restriction counts only when its status is known and set. When there is no aircraft
            // state at all, the restricted-time text is left unchanged and the flag becomes false.
            mIsRestricted = mCurrentAircraftState.flightTimeRestrictedStatusKnown && mCurrentAircraftState.flightTimeRestricted;

            final String info = mIsRestricted ? DisplayUtils.minutesToHHMMEx(mCurrentAircraftState.restrictedFlightTimeLeft) : "UNLIMITED";
            safeRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRestrictedTimeTextView.setText(info);
                }
            });
        } else {
            mIsRestricted = false;
        }

        // Always re-runs updateMode, because the restricted flag decides whether the
        // restricted-time block is visible.
        safeRunOnUiThread(() -> {
            updateMode();
        });
    }

    /**
     * Update UI active state
     */
    private void updateMode() {
        // Asks the use case for the state again instead of using mCurrentState. The first branch
        // is the normal case; the second hides the content and shows a warning; any state other
        // than ready falls to the third branch, which leaves the blocks visible but dimmed.
        int connectionState = mSourceStateUseCase.getConnectionState();

        if (connectionState == BaseConnectionStateManager.STATE_ROBOT_READY && mProtocolOutdated == false && mIsLocalSource) {
            mMainBlock.setVisibility(View.VISIBLE);
            mThirdBlock.setVisibility(View.VISIBLE);
            boolean hasServiceTime = RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasServiceDueTime();
            mServiceBlock.setVisibility(hasServiceTime ? View.VISIBLE : View.GONE);

            mMainBlock.setAlpha(ENABLED_ALPHA);
            mThirdBlock.setAlpha(ENABLED_ALPHA);
            mServiceBlock.setAlpha(ENABLED_ALPHA);
            if (mIsRestricted) {
                mRestrictedTimeBlock.setVisibility(View.VISIBLE);
            } else {
                mRestrictedTimeBlock.setVisibility(View.GONE);
            }
            mOldProtocolWarningView.setVisibility(View.GONE);
        } else if (mSourceStateUseCase.getConnectionState() == BaseConnectionStateManager.STATE_ROBOT_READY && (mProtocolOutdated == true || mIsLocalSource == false)) {
            mMainBlock.setVisibility(View.GONE);
            mThirdBlock.setVisibility(View.GONE);
            mServiceBlock.setVisibility(View.GONE);
            mRestrictedTimeBlock.setVisibility(View.GONE);
            mOldProtocolWarningView.setVisibility(View.VISIBLE);
            // The warning text depends on why the branch was taken: the remote-source message wins
            // when both conditions hold.
            if (!mIsLocalSource) {
                safeRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOldProtocolWarningView.setText(R.string.warning_not_available_for_wifi_viewer);
                    }
                });
            } else {
                mOldProtocolWarningView.setText(R.string.warning_trim_not_available_protocol_too_old);
            }
        } else {
            mMainBlock.setVisibility(View.VISIBLE);
            mThirdBlock.setVisibility(View.VISIBLE);
            boolean hasServiceTime = RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasServiceDueTime();
            mServiceBlock.setVisibility(hasServiceTime ? View.VISIBLE : View.GONE);
            mRestrictedTimeBlock.setVisibility(View.GONE);
            mMainBlock.setAlpha(DISABLED_ALPHA);
            mThirdBlock.setAlpha(DISABLED_ALPHA);
            mServiceBlock.setAlpha(DISABLED_ALPHA);
            mOldProtocolWarningView.setVisibility(View.GONE);
        }
    }

    private void checkProtocolVersion() {
        final AircraftState currentState = mAircraftStateUseCase.getCurrentAircraftState();

        // Source 0 is the local source
        mIsLocalSource = mSourceSelectUseCase.getCurrentSource() == 0;
        // Recomputes the restricted flag from the latest aircraft state, as updateKnownData does.
        mIsRestricted = currentState != null && currentState.flightTimeRestrictedStatusKnown && currentState.flightTimeRestricted;
        // A null aircraft state leaves the protocol treated as current.
        mProtocolOutdated = currentState != null && currentState.protocolMajorVersion < 1 && currentState.protocolMinorVersion < 2;
    }

    /**
     * Drops the runnable when no Activity is attached, so callbacks after detachment do nothing
     * instead of failing.
     */
    private void safeRunOnUiThread(Runnable runnable) {
        Activity act = getActivity();
        if (act != null) {
            act.runOnUiThread(runnable);
        }
    }

    private void updateConnectionState() {
        // In the ready state polling starts before the UI-thread updateMode runs, so the flags
        // from checkProtocolVersion are set by then. In any other state, updateMode is posted and
        // the stats are cleared, which also stops polling.
        if (mCurrentState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            checkProtocolVersion();
            getStatsData();
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMode();
                    }
                });
            }
        } else {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateMode();
                    }
                });
            }
            clearStatsData();
        }
    }

    @Override
    public void onConnectionStateChange(int state) {
        mCurrentState = state;
        updateConnectionState();
    }

    @Override
    public void onConnectionReset() {
        //Not implemented
    }

    @Override
    public void onAircraftStateUpdate(AircraftState aircraftState) {
        // Stores the state so that later updateKnownData calls can read it, and refreshes the
        // restricted time and the block visibility at once.
        mCurrentAircraftState = aircraftState;
        updateKnownData();
    }
}
