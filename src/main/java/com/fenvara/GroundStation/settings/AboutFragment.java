/*
 * Shows the About pane: the app version, the remote controller firmware version and the versions
 * of the robot's components, with buttons for privacy settings, support contact, user guide and
 * avionics upgrade. The connection state decides what is shown: any connection fetches the
 * controller version, and only STATE_ROBOT_READY starts the component poll, while other states
 * grey the rows out and reset cached results. The poll sends at most one transmitter command per
 * pass, in the order protocol version, robot ID, camera ID, lightbridge status. Each result
 * callback records a flag and starts the next pass, and a Handler retry every RETRY_DELAY ms
 * covers replies that never come. mAbortCalls, set on disconnect and in onDestroyView, makes late
 * results be dropped, and every view update goes through safeRunOnUiThread, so updates are skipped
 * once the fragment has no activity.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvara.GroundStation.FirmwareTransferActivity;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.CallbackOneParam;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.MarisSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.transmission.FlinkCommandTransmitter;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.NetworkExplorer;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.WiflinkClient;
import com.fenvara.GroundStation.transmission.connection.WiflinkServer;
import com.fenvara.GroundStation.usecases.SDKSourceStateUseCase;
import com.fenvara.GroundStation.utils.PdfHandler;
import com.fenvara.GroundStation.utils.VersionUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Implements the four transmitter result callbacks so it can pass itself to each send...Command
 * call, and ConnectionStateChangeListener so the use case can report connection changes to it.
 */
public class AboutFragment extends Fragment implements FlinkCommandTransmitter.OnGetVersionCommandResultCallback, FlinkCommandTransmitter.OnGetRobotIDCommandResultCallback, ConnectionStateChangeListener, FlinkCommandTransmitter.OnGetLightbridgeStatusCommandResultCallback, FlinkCommandTransmitter.OnGetCameraIDCommandResultCallback {

    private static final String TAG = "AboutFragment";
    /**
     * Consecutive taps that trigger a hidden action on the version text or the firmware version
     * text; the counters never expire, so ten taps spread over any length of time also count.
     */
    private static final int TAP_TRIGGER_TIMES = 10;
    /**
     * Full opacity marks rows whose source is connected; DISABLED_ALPHA greys rows out while
     * disconnected or cleared.
     */
    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.3f;

    private int mTapCounter = 0;
    private int mTapFwCounter = 0;
    private TextView mVersionText;
    private TextView mRobotIDText;
    private TextView mProtocolVersionText;
    private TextView mFirmwareVersionText;
    private View mFirmwareVersionContainer;
    private TextView mFirmwareBuildText;
    private TextView mControllerVersionText;

    private TextView mRobotIDCaption;
    private TextView mProtocolVersionCaption;
    private TextView mFirmwareVersionCaption;
    private TextView mFirmwareBuildCaption;
    private TextView mControllerVersionCaption;
    private Button mAvionicsUpgradeButton;

    /**
     * Spinners shown while a value is awaited; each is hidden when its reply arrives, whether it
     * succeeded or failed.
     */
    private ProgressBar mFwVersionProgressIndicator;
    private ProgressBar mProtocolVersionProgressIndicator;
    private ProgressBar mHardwareIdProgressIndicator;
    private ProgressBar mFwBuildProgressIndicator;
    private ProgressBar mRCFirmwareProgressIndicator;

    private TextView mCameraVersionText;
    private TextView mCameraVersionCaption;
    private ProgressBar mCameraVersionProgressIndicator;

    private TextView mAirUnitVersionText;
    private TextView mAirUnitVersionCaption;
    private ProgressBar mAirUnitVersionProgressIndicator;

    private TextView mRCFirmwareVersionCaption;
    private TextView mRCFirmwareVersionText;


    private Button mPrivacySettingsButton;
    private Button mSupportContactButton;
    private Button mUserManualButton;

    /**
     * When true, every transmitter result callback returns at once and no retry is rescheduled;
     * set on disconnect and in onDestroyView, cleared when the poll restarts.
     */
    private boolean mAbortCalls;

    private boolean gotVersionDetails = false;

    private SDKSourceStateUseCase mSDKConnectionStateUseCase;

    /**
     * Protocol version from the last successful version reply, and firmware string from the robot
     * ID reply; updateCommonUI passes them to VersionUtils, and clearRobotComponentsVersionDetails
     * resets them to 0 and null.
     */
    private int mMajor, mMinor, mRevision;
    private String mFwVersion;

    /**
     * Whether the upgrade button is shown and the firmware version text is orange; recomputed by
     * updateCommonUI.
     */
    private boolean mNeedAvionicsUpgrade;

    /**
     * Created in onViewCreated on the main thread, so the retry runnable posted on it runs on the
     * main looper.
     */
    private Handler mHandler;
    /**
     * Milliseconds between poll passes while a component result is still missing.
     */
    private static final int RETRY_DELAY = 2000;

    /**
     * One flag per item already received; the poll asks only for items still false, and the flags
     * are reset on disconnect and on view teardown, so a new robot connection fetches everything
     * again.
     */
    private boolean mGotVersion, mGotRobotId, mGotCameraID, mGotLightbridgeID, mGotRCFirmwareVersion;


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about_pane,container,false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVersionText = view.findViewById(R.id.app_version_text);
        mRobotIDText = view.findViewById(R.id.robot_id_text);
        mProtocolVersionText = view.findViewById(R.id.protocol_version_text);
        mFirmwareVersionText = view.findViewById(R.id.robot_fw_version_text);
        mFirmwareVersionContainer = view.findViewById(R.id.robot_fw_version_container);
        mFirmwareBuildText = view.findViewById(R.id.build_id_text);
        mControllerVersionText = view.findViewById(R.id.controller_version_text);
        mCameraVersionText = view.findViewById(R.id.camera_version_text);
        mAirUnitVersionText = view.findViewById(R.id.air_unit_version_text);
        mRCFirmwareVersionText = view.findViewById(R.id.rc_fw_id_text);

        mRobotIDCaption = view.findViewById(R.id.robot_id_caption);
        mProtocolVersionCaption = view.findViewById(R.id.protocol_version_caption);
        mFirmwareVersionCaption = view.findViewById(R.id.robot_fw_version_caption);
        mFirmwareBuildCaption = view.findViewById(R.id.build_id_caption);
        mControllerVersionCaption = view.findViewById(R.id.controller_version_caption);
        mCameraVersionCaption = view.findViewById(R.id.camera_version_caption);
        mAirUnitVersionCaption = view.findViewById(R.id.air_unit_version_caption);
        mRCFirmwareVersionCaption = view.findViewById(R.id.rc_fw_id_caption);

        mFwVersionProgressIndicator = view.findViewById(R.id.fw_version_progress);
        mProtocolVersionProgressIndicator = view.findViewById(R.id.protocol_version_progress);
        mAirUnitVersionProgressIndicator = view.findViewById(R.id.air_unit_version_progress);
        mCameraVersionProgressIndicator = view.findViewById(R.id.camera_version_progress);
        mHardwareIdProgressIndicator = view.findViewById(R.id.hw_id_progress);
        mFwBuildProgressIndicator = view.findViewById(R.id.fw_build_progress);
        mRCFirmwareProgressIndicator = view.findViewById(R.id.rc_fw_build_progress);


        mPrivacySettingsButton = view.findViewById(R.id.btn_privacy_settings);
        mAvionicsUpgradeButton = view.findViewById(R.id.btn_avionics_upgrade);
        mSupportContactButton = view.findViewById(R.id.btn_support_contact);
        mUserManualButton = view.findViewById(R.id.btn_user_guide);

        String appVersion = "2.8";
        mVersionText.setText(appVersion);
        // The use case is read on demand through getConnectionState and also reports changes
        // through onConnectionStateChange.
        mSDKConnectionStateUseCase = new SDKSourceStateUseCase();
        mSDKConnectionStateUseCase.setStateChangeListener(this);

        mVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps 1 to 9 only count up; on the tenth the debug panes of MainActivity's pager
                // become visible and the counter returns to 0, so ten more taps are needed to
                // trigger it again.
                mTapCounter++;
                if (mTapCounter == TAP_TRIGGER_TIMES) {
                    ((MainActivity) getActivity()).getPagerAdapter().setDebugPanesVisibility(true);
                    mTapCounter = 0;
                }
            }
        });

        mFirmwareVersionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same ten-tap rule as the app version text; this opens the firmware transfer
                // screen even while the upgrade button is hidden.
                mTapFwCounter++;
                if (mTapFwCounter == TAP_TRIGGER_TIMES) {
                    showAvionicsUpgradeScreen();
                    mTapFwCounter = 0;
                }
            }
        });
        mPrivacySettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyDialog();
            }
        });
        mAvionicsUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvionicsUpgradeScreen();
            }
        });


        mSupportContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupportContactDialog();
            }
        });

        mUserManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserManual();
            }
        });

        // Cleared here so results of a poll started by updateDisplayFirstTime are kept; mHandler
        // must exist before that call because each poll pass removes and posts the retry runnable
        // on it.
        mAbortCalls = false;
        mHandler = new Handler();
        // Shows the current state right away instead of waiting for the first change report.
        updateDisplayFirstTime();



    }


    /**
     * Registered with MarisSDKManagerImpl for the remote firmware state. Only the first non-null
     * value is shown, because the flag is tested first and null values are ignored; the flag is
     * set at once on the calling thread, while the text is set later on the UI thread, e.g. 1204
     * shows as "1204".
     */
    private CallbackOneParam<Integer> mControllerFirmwareVersion = integer -> {

        if (!mGotRCFirmwareVersion) {
            if (integer != null) {
                safeRunOnUiThread(() -> {

                    mRCFirmwareProgressIndicator.setVisibility(View.GONE);
                    mRCFirmwareVersionText.setText("" + integer);

                });

                mGotRCFirmwareVersion = true;

            }
        }

    };



    @Override
    public void onDestroyView() {
        // Unregisters from the SDKConnectionStateManager singleton so it stops calling into a
        // fragment whose views are gone.
        SDKConnectionStateManager.getInstance().removeConnectionStateChangeListener(this);
        // Aborting and resetting every flag means replies still in flight are dropped and a
        // recreated view polls for everything again; removing mRetryRunnable cancels the pending
        // retry pass.
        mAbortCalls = true;
        mGotCameraID = false;
        mGotRobotId = false;
        mGotLightbridgeID = false;
        mGotVersion = false;
        mGotRCFirmwareVersion = false;
        mHandler.removeCallbacks(mRetryRunnable);

        // The null check covers a teardown before onViewCreated created the use case.
        if (mSDKConnectionStateUseCase != null) {
            mSDKConnectionStateUseCase.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Asks the current SDK manager for the controller firmware version; with no manager nothing
     * happens and the row keeps its previous text and alpha. Success shows the value with dots
     * inserted, an error shows "-" and is logged at verbose level.
     */
    private void getRCVersionDetails() {
        final SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager != null) {
            sdkManager.getRemoteControllerFirmwareVersion(new CallbackTwoParams<String, SDKError>() {
                @Override
                public void onSuccess(String value) {
                    safeRunOnUiThread(() -> {
                        mControllerVersionCaption.setAlpha(ENABLED_ALPHA);
                        mControllerVersionText.setAlpha(ENABLED_ALPHA);
                        mControllerVersionText.setText(value);
                        // Put a dot between every pair of adjacent characters
                        mControllerVersionText.setText(value.replaceAll("\\B", "."));

                    });
                }

                @Override
                public void onError(SDKError error) {
                    Timber.tag(TAG).v("RC version fetch error: " + error.getDescription());
                    safeRunOnUiThread(() -> {
                        mControllerVersionCaption.setAlpha(ENABLED_ALPHA);
                        mControllerVersionText.setAlpha(ENABLED_ALPHA);
                        mControllerVersionText.setText("-");
                    });

                }
            });
        }
    }

    /**
     * Greys out and empties the controller row; used only when nothing at all is connected.
     */
    private void clearRCVersionDetails() {
        safeRunOnUiThread(() -> {
            mControllerVersionCaption.setAlpha(DISABLED_ALPHA);
            mControllerVersionText.setAlpha(DISABLED_ALPHA);
            mControllerVersionText.setText("");
        });
    }

    /**
     * Runs the same two decisions as updateState at view creation: the controller row needs any
     * connection, the component rows need STATE_ROBOT_READY.
     */
    private void updateDisplayFirstTime() {


        int state = mSDKConnectionStateUseCase.getConnectionState();
        if (state != BaseConnectionStateManager.STATE_ALL_DISCONNECTED) {
            getRCVersionDetails();
        } else {
            clearRCVersionDetails();
        }


        if (state == BaseConnectionStateManager.STATE_ROBOT_READY) {
            getRobotComponentsVersionDetails();
        } else {
            clearRobotComponentsVersionDetails();
        }

    }


    /**
     * Restarts the component poll: clears mAbortCalls, enables every row, shows a spinner for each
     * item whose flag is still false, then runs the first pass. The RC firmware row and its
     * spinner appear only when the manager is a MarisSDKManagerImpl and are hidden otherwise.
     */
    private void getRobotComponentsVersionDetails() {

        mAbortCalls = false;

        safeRunOnUiThread(() -> {

            mProtocolVersionCaption.setAlpha(ENABLED_ALPHA);
            mRobotIDCaption.setAlpha(ENABLED_ALPHA);
            mFirmwareVersionCaption.setAlpha(ENABLED_ALPHA);
            mFirmwareBuildCaption.setAlpha(ENABLED_ALPHA);
            mAirUnitVersionCaption.setAlpha(ENABLED_ALPHA);
            mCameraVersionCaption.setAlpha(ENABLED_ALPHA);

            if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                mRCFirmwareVersionCaption.setVisibility(View.VISIBLE);
                mRCFirmwareVersionCaption.setAlpha(ENABLED_ALPHA);
            } else {
                mRCFirmwareVersionCaption.setVisibility(View.GONE);
            }

            mProtocolVersionText.setAlpha(ENABLED_ALPHA);
            mRobotIDText.setAlpha(ENABLED_ALPHA);
            mFirmwareVersionContainer.setAlpha(ENABLED_ALPHA);
            mFirmwareBuildText.setAlpha(ENABLED_ALPHA);
            mAirUnitVersionText.setAlpha(ENABLED_ALPHA);
            mCameraVersionText.setAlpha(ENABLED_ALPHA);
            if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                mRCFirmwareVersionText.setVisibility(View.VISIBLE);
                mRCFirmwareVersionText.setAlpha(ENABLED_ALPHA);
            } else {
                mRCFirmwareVersionText.setVisibility(View.GONE);
            }


            if (!mGotVersion) {
                mProtocolVersionProgressIndicator.setVisibility(View.VISIBLE);
            }

            if (!mGotLightbridgeID) {
                mAirUnitVersionProgressIndicator.setVisibility(View.VISIBLE);
            }

            if (!mGotCameraID) {
                mCameraVersionProgressIndicator.setVisibility(View.VISIBLE);
            }

            // One robot ID reply fills three rows, hardware ID, firmware version and build, so one
            // flag drives three spinners.
            if (!mGotRobotId) {
                mFwVersionProgressIndicator.setVisibility(View.VISIBLE);
                mHardwareIdProgressIndicator.setVisibility(View.VISIBLE);
                mFwBuildProgressIndicator.setVisibility(View.VISIBLE);
            }


            if (SDKFactory.INSTANCE.getSDKManager() instanceof MarisSDKManagerImpl) {
                if (!mGotRCFirmwareVersion) {
                    mRCFirmwareProgressIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                mRCFirmwareProgressIndicator.setVisibility(View.GONE);
            }

        });

        // Runs at once, not after RETRY_DELAY; the block above is only posted, so when called off
        // the UI thread the first command may go out before the spinners appear.
        continueGettingComponentsVersions();

    }

    /**
     * One poll pass. It first queues a fresh retry RETRY_DELAY ms ahead, unless aborted or all
     * four transmitter results are in; the RC firmware flag is not part of that test. It then
     * sends at most one command, for the first missing item in the order version, robot ID, camera
     * ID, lightbridge, and each result callback calls this method again, so a reply triggers the
     * next request right away while the timer repeats a request that got no reply.
     */
    private void continueGettingComponentsVersions() {
        // Removing first keeps at most one retry queued, although both the timer and every result
        // callback call this method.
        mHandler.removeCallbacks(mRetryRunnable);
        if (!mAbortCalls && (!mGotVersion || !mGotRobotId || !mGotCameraID || !mGotLightbridgeID)) {
            mHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
        }

        // All four sends in this method go through this one transmitter.
        FlinkCommandTransmitter transmitter = GroundStationManager.getLocalPipelineCommandTransmitterInstance();

        if (!mGotVersion) {
            SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
            // With MarisSDKManagerImpl the air unit row is filled from the SDK's air firmware
            // version, and the protocol version is still asked from the transmitter; with
            // DjiSDKManagerImpl only the transmitter is asked. With any other manager, or none, no
            // version command goes out and only the timer repeats the pass.
            if (sdkManager instanceof MarisSDKManagerImpl) {
                // No flag records this reply, so the request is repeated on every pass while
                // mGotVersion is false.
                sdkManager.getAirFirmwareVersion(new CallbackTwoParams<String, SDKError>() {
                    @Override
                    public void onSuccess(String value) {
                        if (value != null) {
                            safeRunOnUiThread(() -> {
                                mAirUnitVersionProgressIndicator.setVisibility(View.GONE);
                                mAirUnitVersionCaption.setAlpha(ENABLED_ALPHA);
                                mAirUnitVersionText.setAlpha(ENABLED_ALPHA);
                                // The pattern matches each position between two word characters,
                                // e.g. "V12" becomes "V.1.2" while "1.2" stays unchanged.
                                mAirUnitVersionText.setText(value.replaceAll("\\B", "."));
                            });
                        }
                    }

                    @Override
                    public void onError(SDKError error) {
                        // An error without a description leaves the row as it was, its spinner
                        // included.
                        if (error != null && error.getDescription() != null) {
                            safeRunOnUiThread(() -> {
                                mAirUnitVersionCaption.setAlpha(ENABLED_ALPHA);
                                mAirUnitVersionText.setAlpha(ENABLED_ALPHA);
                                mAirUnitVersionText.setText(error.getDescription());
                            });
                        }
                    }
                });


                transmitter.sendGetVersionCommand(this);
            } else if (sdkManager instanceof DjiSDKManagerImpl) {
                transmitter.sendGetVersionCommand(this);
            }


        } else if (!mGotRobotId) {
            transmitter.sendGetRobotIDCommand(this);
        } else if (!mGotCameraID) {
            transmitter.sendGetCameraIDCommand(this);
        } else if (!mGotLightbridgeID) {
            transmitter.sendGetLightbridgeStatusCommand(this);
        }

        // The RC firmware value comes through a registered callback, not a request, and
        // registering is repeated on each pass until mControllerFirmwareVersion has stored a
        // value.
        if (!mGotRCFirmwareVersion) {
            SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
            if (sdkManager instanceof MarisSDKManagerImpl) {
                sdkManager.registerCallbackRemoteFirmwareState(mControllerFirmwareVersion);
            }
        }
    }

    /**
     * The same runnable object must be given to postDelayed and removeCallbacks, since removal
     * matches that object.
     */
    private Runnable mRetryRunnable = this::continueGettingComponentsVersions;


    /**
     * Stops polling and forgets all results, so the next STATE_ROBOT_READY fetches everything
     * anew; the rows are greyed, emptied and their spinners hidden. The closing updateCommonUI
     * sees both flags false, so it hides the upgrade button and sets the firmware text white.
     */
    private void clearRobotComponentsVersionDetails() {

        mAbortCalls = true;
        mGotCameraID = false;
        mGotRobotId = false;
        mGotRCFirmwareVersion = false;
        mGotLightbridgeID = false;
        mGotVersion = false;
        mMajor = mMinor = mRevision = 0;
        mFwVersion = null;

        safeRunOnUiThread(() -> {
            mProtocolVersionCaption.setAlpha(DISABLED_ALPHA);
            mRobotIDCaption.setAlpha(DISABLED_ALPHA);
            mFirmwareVersionCaption.setAlpha(DISABLED_ALPHA);
            mFirmwareBuildCaption.setAlpha(DISABLED_ALPHA);
            mAirUnitVersionCaption.setAlpha(DISABLED_ALPHA);
            mCameraVersionCaption.setAlpha(DISABLED_ALPHA);
            mRCFirmwareVersionCaption.setAlpha(DISABLED_ALPHA);
            mProtocolVersionText.setAlpha(DISABLED_ALPHA);
            mRobotIDText.setAlpha(DISABLED_ALPHA);
            mFirmwareVersionContainer.setAlpha(DISABLED_ALPHA);
            mFirmwareBuildText.setAlpha(DISABLED_ALPHA);
            mAirUnitVersionText.setAlpha(DISABLED_ALPHA);
            mCameraVersionText.setAlpha(DISABLED_ALPHA);
            mRCFirmwareVersionText.setAlpha(DISABLED_ALPHA);
            mProtocolVersionText.setText("");
            mRobotIDText.setText("");
            mFirmwareVersionText.setText("");
            mFirmwareBuildText.setText("");
            mAirUnitVersionText.setText("");
            mCameraVersionText.setText("");
            mRCFirmwareVersionText.setText("");

            mProtocolVersionProgressIndicator.setVisibility(View.GONE);
            mFwVersionProgressIndicator.setVisibility(View.GONE);
            mAirUnitVersionProgressIndicator.setVisibility(View.GONE);
            mCameraVersionProgressIndicator.setVisibility(View.GONE);
            mHardwareIdProgressIndicator.setVisibility(View.GONE);
            mFwBuildProgressIndicator.setVisibility(View.GONE);
            mRCFirmwareProgressIndicator.setVisibility(View.GONE);
            mAvionicsUpgradeButton.setVisibility(View.GONE);
        });

        updateCommonUI();
    }

    /**
     * Decides whether to offer the avionics upgrade. VersionUtils is asked only once both the
     * protocol version and the robot firmware string are known; a result of 3 or 4 hides the
     * button, any other value, e.g. 2, shows it and colours the firmware version orange. Without
     * both results the button is hidden.
     */
    private void updateCommonUI() {
        if (mGotRobotId && mGotVersion) {
            int advertisableFWUpgradeability = VersionUtils.getAdvertisableUpgradeability(mMajor, mMinor, mRevision, mFwVersion);
            mNeedAvionicsUpgrade = !(advertisableFWUpgradeability == 3 || advertisableFWUpgradeability == 4);
        } else {
            mNeedAvionicsUpgrade = false;
        }

        safeRunOnUiThread(() -> {
            if (mNeedAvionicsUpgrade) {
                mAvionicsUpgradeButton.setVisibility(View.VISIBLE);
                // The colour lookup needs a Context; with no activity the text colour stays as it
                // was.
                if(getActivity() != null) {
                    mFirmwareVersionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_orange));
                }
            } else {
                mAvionicsUpgradeButton.setVisibility(View.GONE);
                if(getActivity() != null) {
                    mFirmwareVersionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                }
            }
        });


    }

    /**
     * Result of sendGetVersionCommand. A resultCode of 0 stores the three numbers and shows them
     * dotted, e.g. 1, 4, 2 gives "1.4.2"; any other code shows "-" and leaves mGotVersion false,
     * so the pass started at the end asks again right away.
     */
    @Override
    public void onGetVersionCommandResult(int resultCode, int major, int minor, int revision) {

        // Replies arriving after a disconnect or teardown are dropped, so stale data never reaches
        // the rows and no new pass starts.
        if (mAbortCalls) {
            return;
        }

        if (resultCode == 0) {
            mGotVersion = true;
            mMinor = minor;
            mMajor = major;
            mRevision = revision;

            final String protocolVersion = major + "." + minor + "." + revision;
            safeRunOnUiThread(() -> {

                mProtocolVersionCaption.setAlpha(ENABLED_ALPHA);
                mProtocolVersionText.setAlpha(ENABLED_ALPHA);
                mProtocolVersionText.setText(protocolVersion);
                mProtocolVersionProgressIndicator.setVisibility(View.GONE);

            });
        } else {
            safeRunOnUiThread(() -> {

                mProtocolVersionCaption.setAlpha(ENABLED_ALPHA);
                mProtocolVersionText.setAlpha(ENABLED_ALPHA);
                mProtocolVersionText.setText("-");
                mProtocolVersionProgressIndicator.setVisibility(View.GONE);

            });
        }
        updateCommonUI();
        continueGettingComponentsVersions();
    }


    /**
     * On success the flag and mFwVersion are set inside the UI runnable, so updateCommonUI below
     * sees them only once that runnable has run, which is immediate when this callback is already
     * on the UI thread. The build row joins two fields, e.g. minorRevision "B7" and majorRevision
     * "2" give "B7" over "Rev. 2". On failure all three rows show "-" and the next pass asks for
     * the robot ID again.
     */
    @Override
    public void onGetRobotIDCommandResult(int resultCode, String hardwareId, String majorRevision, String minorRevision, String fwVersion) {
        if (mAbortCalls) {
            return;
        }

        if (resultCode == 0) {
            safeRunOnUiThread(() -> {
                mGotRobotId = true;
                mFwVersion = fwVersion;
                mRobotIDCaption.setAlpha(ENABLED_ALPHA);
                mFirmwareVersionCaption.setAlpha(ENABLED_ALPHA);
                mFirmwareBuildCaption.setAlpha(ENABLED_ALPHA);

                mRobotIDText.setAlpha(ENABLED_ALPHA);
                mFirmwareVersionText.setAlpha(ENABLED_ALPHA);
                mFirmwareBuildText.setAlpha(ENABLED_ALPHA);

                mRobotIDText.setText(hardwareId);
                mFirmwareVersionText.setText(fwVersion);
                mFirmwareBuildText.setText(minorRevision + "\nRev. " + majorRevision);

                mHardwareIdProgressIndicator.setVisibility(View.GONE);
                mFwVersionProgressIndicator.setVisibility(View.GONE);
                mFwBuildProgressIndicator.setVisibility(View.GONE);


            });
        } else {
            safeRunOnUiThread(() -> {
                mRobotIDCaption.setAlpha(ENABLED_ALPHA);
                mFirmwareVersionCaption.setAlpha(ENABLED_ALPHA);
                mFirmwareBuildCaption.setAlpha(ENABLED_ALPHA);
                mRobotIDText.setAlpha(ENABLED_ALPHA);
                mFirmwareVersionText.setAlpha(ENABLED_ALPHA);
                mFirmwareBuildText.setAlpha(ENABLED_ALPHA);
                mRobotIDText.setText("-");
                mFirmwareVersionText.setText("-");
                mFirmwareBuildText.setText("-");
                mHardwareIdProgressIndicator.setVisibility(View.GONE);
                mFwVersionProgressIndicator.setVisibility(View.GONE);
                mFwBuildProgressIndicator.setVisibility(View.GONE);

            });
        }
        updateCommonUI();
        continueGettingComponentsVersions();
    }


    @Override
    public void onGetLightbridgeStatusCommandResult(int resultCode, int hardwareVersion, int bootLoaderSoftwareMajor, int bootLoaderSoftwareMinor,
                                                    int bootLoaderSoftwareModification, int bootLoaderBuildType, int lightBridgeSoftwareMajor,
                                                    int lightBridgeSoftwareMinor, int lightBridgeSoftwareModification, int lightBridgeSoftwareBuildType) {
        if (mAbortCalls) {
            return;
        }

        // Only set this for DJI avionics
        if (SDKFactory.INSTANCE.getSDKManager() instanceof DjiSDKManagerImpl) {
            if (resultCode == 0) {
                safeRunOnUiThread(() -> {
                    mGotLightbridgeID = true;
                    final String airUnitVersion = "BL " + bootLoaderSoftwareMajor + "." + bootLoaderSoftwareMinor + "." + bootLoaderSoftwareModification + "." + bootLoaderBuildType +
                            "\nFW " + lightBridgeSoftwareMajor + "." + lightBridgeSoftwareMinor + "." + lightBridgeSoftwareModification + "." + lightBridgeSoftwareBuildType;
                    mAirUnitVersionCaption.setAlpha(ENABLED_ALPHA);
                    mAirUnitVersionText.setAlpha(ENABLED_ALPHA);
                    mAirUnitVersionText.setText(airUnitVersion);
                    mAirUnitVersionProgressIndicator.setVisibility(View.GONE);
                });
            } else {
                safeRunOnUiThread(() -> {
                    mAirUnitVersionCaption.setAlpha(ENABLED_ALPHA);
                    mAirUnitVersionText.setAlpha(ENABLED_ALPHA);
                    mAirUnitVersionText.setText("-");
                    mAirUnitVersionProgressIndicator.setVisibility(View.GONE);
                });
            }
        } else {
            // Other avionics have no lightbridge: asking again would loop on this reply.
            mGotLightbridgeID = true;
        }
        continueGettingComponentsVersions();
    }


    /**
     * Only firmwareVersion is displayed. As with the robot ID, the flag is set inside the UI
     * runnable, and a failure shows "-" while the next pass requests the camera ID again.
     */
    @Override
    public void onGetCameraIDCommandResult(int resultCode, String rawHardwareVersion, String firmwareVersion) {

        if (mAbortCalls) {
            return;
        }

        if (resultCode == 0) {
            safeRunOnUiThread(() -> {
                mGotCameraID = true;
                mCameraVersionCaption.setAlpha(ENABLED_ALPHA);
                mCameraVersionText.setAlpha(ENABLED_ALPHA);
                mCameraVersionText.setText(firmwareVersion);
                mCameraVersionProgressIndicator.setVisibility(View.GONE);


            });
        } else {
            safeRunOnUiThread(() -> {
                mCameraVersionCaption.setAlpha(ENABLED_ALPHA);
                mCameraVersionText.setAlpha(ENABLED_ALPHA);
                mCameraVersionText.setText("-");
                mCameraVersionProgressIndicator.setVisibility(View.GONE);

            });
        }
        continueGettingComponentsVersions();
    }


    /**
     * Views may only be touched on the UI thread, reached through the host activity; when the
     * fragment is detached getActivity returns null and the update is skipped instead of throwing.
     * On the UI thread, runOnUiThread runs the runnable at once.
     */
    private void safeRunOnUiThread(Runnable runnable) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Runs on every connection change. Any state other than STATE_ROBOT_READY clears all component
     * results, even while the controller stays connected, and each STATE_ROBOT_READY report
     * restarts the poll, which requests only items whose flags are still false.
     */
    private void updateState() {
        int state = mSDKConnectionStateUseCase.getConnectionState();

        if (state != BaseConnectionStateManager.STATE_ALL_DISCONNECTED) {
            getRCVersionDetails();
        } else {
            clearRCVersionDetails();
        }

        if (state == BaseConnectionStateManager.STATE_ROBOT_READY) {
            getRobotComponentsVersionDetails();
        } else {
            clearRobotComponentsVersionDetails();
        }

    }

    @Override
    public void onConnectionStateChange(final int state) {
        updateState();
    }

    /**
     * Resets need no handling here; the rows follow onConnectionStateChange only.
     */
    @Override
    public void onConnectionReset() {

    }

    /**
     * The statistics switch is checked when data is shared, the inverse of the stored opt-out
     * flag. Offline mode disables that switch, and turning offline mode on also stops Wi-Fi
     * streaming; each switch writes its preference on every change, so nothing is saved when the
     * dialog closes.
     */
    private void showPrivacyDialog() {
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.privacy_settings, null, false);
        final float density = getResources().getDisplayMetrics().density;

        final Button bottomButton = view.findViewById(R.id.bottom_button);
        final Switch optOutSwitch = view.findViewById(R.id.opt_out_switch);
        final Switch optOfflineSwitch = view.findViewById(R.id.opt_offline_switch);

        Dialog dialog = new Dialog(this.getContext());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        final boolean dataShared = !GroundStationManager.getPreferencesAccessor().getUserOptedOutStatsCollection();
        optOutSwitch.setChecked(dataShared);

        final boolean offlineMode = GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode();
        optOfflineSwitch.setChecked(offlineMode);

        optOutSwitch.setEnabled(!offlineMode);

        bottomButton.setOnClickListener(view1 -> {
            optOutSwitch.isChecked();
            dialog.dismiss();
        });

        optOutSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> updatePrivacyDataCollectionSetting(isChecked));

        optOfflineSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            optOutSwitch.setEnabled(!isChecked);
            updateOfflineModeSetting(isChecked);
            stopWifiStreamingIfRunning(isChecked);
        });

        // Makes the dialog window fill the screen in both directions.
        dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();

    }

    /**
     * A dismissible dialog; LinkMovementMethod makes the links in the support text respond to
     * taps.
     */
    private void showSupportContactDialog() {
        final View view = LayoutInflater.from(this.getContext()).inflate(R.layout.support_contact, null, false);
        final float density = getResources().getDisplayMetrics().density;

        final Button bottomButton = view.findViewById(R.id.bottom_button);
        final TextView supportContactText = view.findViewById(R.id.support_contact_text);

        supportContactText.setMovementMethod(LinkMovementMethod.getInstance());

        Dialog dialog = new Dialog(this.getContext());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        bottomButton.setOnClickListener(view1 -> dialog.dismiss());

        dialog.getWindow().setLayout((int) (ViewGroup.LayoutParams.MATCH_PARENT), (int) (ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();

    }

    /**
     * Hands PdfHandler a user guide file at a fixed path under external storage.
     */
    private void showUserManual() {
        final FragmentActivity currentActivity = getActivity();
        PdfHandler pdfHandler = new PdfHandler(currentActivity);
        final File file = new File(Environment.getExternalStorageDirectory() + "/Fenvara/Cockpit/UserGuide/UserGuide.pdf");
        pdfHandler.startPdfIntent(this.getContext(), file);

    }

    /**
     * Stores the inverse of the switch: checked, meaning sharing, stores false, and unchecked
     * stores true.
     */
    private void updatePrivacyDataCollectionSetting(final boolean checked) {
        GroundStationManager.getPreferencesAccessor().updateUserOptOutStatsCollection(!checked);
    }

    /**
     * Reached from the upgrade button or from ten taps on the firmware version text.
     */
    private void showAvionicsUpgradeScreen() {
        final Intent intent = new Intent(getActivity(), FirmwareTransferActivity.class);
        getActivity().startActivity(intent);
    }

    private void updateOfflineModeSetting(final boolean checked) {
        GroundStationManager.getPreferencesAccessor().updateUserOptSaveOfflineMode(checked);
    }

    /**
     * Acts only when offline mode is switched on; switching it off starts nothing. It drops the
     * Wi-Fi peer, stops and interrupts the client and stops the server, each only if present, and
     * disconnects the network explorer's client after each.
     */
    private void stopWifiStreamingIfRunning(final boolean isOfflineMode) {
        if (isOfflineMode) {
            GroundStationManager.getAndroidWifip2pState().removePeerOnDestroy();
            final WiflinkClient wiflinkClient = GroundStationManager.getWiflinkClient();
            final WiflinkServer wiflinkServer = GroundStationManager.getWiflinkServer();
            final NetworkExplorer networkExplorer = GroundStationManager.getNetworkExplorer();

            if (wiflinkClient != null) {
                wiflinkClient.stopClient();
                wiflinkClient.interrupt();
                networkExplorer.disconnectClient();
            }

            if (wiflinkServer != null) {
                wiflinkServer.stopServer(true);
                networkExplorer.disconnectClient();
            }
        }
    }

}
