package com.fenvara.GroundStation;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.data.demo.SimulativeImageLoader;
import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.recording.FlightRecorder;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.session.MissionState;
import com.fenvara.GroundStation.transmission.aircraft.AircraftDataFeedSwitcher;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.registration.SDKRegistrationManager;
import com.fenvara.GroundStation.transmission.video.VideoFramesListener;
import com.fenvara.GroundStation.usecases.AircraftStateUpdateUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.usecases.CameraStreamControlUseCase;
import com.fenvara.GroundStation.usecases.CurrentSDKRegistrationStatusUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceHandshakeDataUseCase;
import com.fenvara.GroundStation.usecases.CurrentSourceStateUseCase;
import com.fenvara.GroundStation.usecases.FlightNamingRecordingUseCase;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;
import com.fenvara.GroundStation.usecases.ResetAircraftAltitudeUseCase;
import com.fenvara.GroundStation.usecases.ResetAircraftHeadingUseCase;
import com.fenvara.GroundStation.usecases.RobotStorageReadingUseCase;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;
import com.fenvara.GroundStation.usecases.StorageSpaceCheckingUseCase;
import com.fenvara.GroundStation.usecases.TemperatureReadingUseCase;
import com.fenvara.GroundStation.usecases.VideoViewingUseCase;
import com.fenvara.GroundStation.utils.PdfHandler;
import com.fenvara.GroundStation.utils.PermissionChecker;
import com.fenvara.GroundStation.utils.VersionUtils;
import com.fenvara.GroundStation.views.builders.DialogBuilderFactory;
import com.github.atzcx.appverupdater.AppVerUpdater;
import com.github.atzcx.appverupdater.Callback;
import com.github.atzcx.appverupdater.enums.UpdateErrors;

import java.io.File;
import java.lang.ref.WeakReference;

import timber.log.Timber;

/**
 * Presenter for the piloting screen. Startup runs as a chain: permissions, then the user guide
 * copy, then SDK start, then registration check, then use case setup, then update check, stats
 * opt-out and flight preparation. Each step calls the next one itself, so changing the order means
 * rewiring these calls.
 */
public class PilotingPresenter extends BasePresenter<MainContract.TheView> implements ConnectionStateChangeListener,
        VideoFramesListener, OnAircraftDataUpdateListener,
        TemperatureReadingUseCase.TemperatureListener,
        StorageSpaceCheckingUseCase.LimitedInternalStorageListener,
        SDKRegistrationManager.RegistrationStatusUpdateListener,
        FlightNamingRecorder.FlightNamingChangeListener,
        CameraRecResolutionUseCase.CameraRecResolutionHandler,
        SensorsDiagnosisUseCase.SensorsDiagnosisUpdateListener,
        MotorStatusUseCase.MotorsStatusUpdateListener,
        BatteryBmsStatusUseCase.BatteryBmsStatusHandler,
        MainContract.ThePresenter {
    private static final String TAG;

    private AircraftStateUpdateUseCase mAircraftStateUpdateUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    private AircraftDataFeedSwitcher mAircraftDataFeeder;
    private AircraftState mCurrentAircraftState;
    private int mCurrentRegistrationStatus = 0;
    private boolean mIsShowingActivationReminder = false;
    private CurrentSDKRegistrationStatusUseCase mSDKRegistrationUseCase;
    private boolean mSettingsVisible = false;

    private WeakReference<MainContract.TheView> mView;
    private Handler mHandler;
    private FlightRecorder mFlightRecorder;
    private MissionState mMissionState;
    private TemperatureReadingUseCase mTemperatureReaderUseCase;
    public int mInternalStorageStatus;
    private StorageSpaceCheckingUseCase mStorageSpaceCheckingUseCase;

    private VideoViewingUseCase mVideoViewingUseCase;

    private CurrentSourceStateUseCase mCurrentSourceStateUseCase;
    private CurrentSourceHandshakeDataUseCase mCurrentSourceHandshakeDataUseCase;

    private FlightNamingRecordingUseCase mFlightNamingUseCase;

    private ResetAircraftHeadingUseCase mResetAircraftHeadingUseCase;
    private ResetAircraftAltitudeUseCase mResetAircraftAltitudeUseCase;

    private RobotStorageReadingUseCase mRobotStorageReadingUseCase;
    private CameraStreamControlUseCase mCamStreamCtrlUseCase;
    private CameraRecResolutionUseCase mCamRecResUseCase;
    private int mAskOfSensorInfoTimer;
    private boolean mAskedOfSensorsInfo;
    private SensorsDiagnosisUseCase mSensorsDiagnoseUseCase;
    private MotorStatusUseCase mMotorStatusUseCase;
    private BatteryBmsStatusUseCase mBatteryBmsStatusUseCase;
    private boolean mEngineStarted = false;


    @Override
    public void startRecording() {
        // Replaces any previous recorder reference without stopping it here.
        mFlightRecorder = GroundStationManager.getAndResetFlightRecorder(mView.get());
    }

    @Override
    public void stopRecording() {
        if (mFlightRecorder != null && mFlightRecorder.isRecordingStarted()) {
            mFlightRecorder.stopRecording();
            mFlightRecorder.setRecordersToNull();
            mFlightRecorder = null;
        }
    }

    private void initInternalAfterPermissionsConfirmed() {
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null)
                v.setEngineStartVisibility(true);
            SDKFactory.INSTANCE.instantiateAndStartSDKManager(mView.get().getTheContext(), TAG, this::notifyStatusChange);
        }
    }

    private Handler mProductChangedHandler;
    private Runnable updateRunnable;

    /**
     * Debounces product changes. Each call cancels the pending run and schedules a new one, so a
     * burst of calls less than 500 ms apart gives a single run of updateRunnable, 500 ms after the
     * last call. mProductChangedHandler and updateRunnable must be assigned before the SDK manager
     * can call back.
     */
    private void notifyStatusChange() {
        Timber.tag(TAG).v("-------Will notify status change as product is now:");

        mProductChangedHandler.removeCallbacks(updateRunnable);
        mProductChangedHandler.postDelayed(updateRunnable, 500);
    }


    /**
     * Copies the bundled guide to external storage when no copy exists there, or when its MD5
     * differs from the asset's. Every path ends in initInternalAfterPermissionsConfirmed, either
     * directly or through saveManual. Nothing happens when the view is gone.
     */
    public void saveManualInStorage() {

        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                String pdfFilePath = Environment.getExternalStorageDirectory() + "/Vendor/Cockpit/UserGuide/UserGuide.pdf";
                File pdfFile = new File(pdfFilePath);

                if (!pdfFile.exists()) {
                    // Handle the case where the PDF file is not present in external storage
                    mHandler.postDelayed(() -> saveManual(v.getTheContext()), 100);
                } else {
                    PdfHandler pdfHandler = new PdfHandler(v.getTheContext());

                    // Get MD5 checksums for both local and asset files
                    String assetsPdfMD5 = pdfHandler.fileFromAssetsToMD5("UserManualFiles/UserGuide.pdf");
                    String localPdfMD5 = pdfHandler.fileFromStorageToMD5(pdfFilePath);

                    // Compare MD5 checksums
                    if (assetsPdfMD5 != null && !assetsPdfMD5.equalsIgnoreCase(localPdfMD5)) {
                        // The lambda captures v, so the view is held strongly until the copy runs
                        // 100 ms later.
                        mHandler.postDelayed(() -> saveManual(v.getTheContext()), 100);
                    } else
                        initInternalAfterPermissionsConfirmed();
                }
            }
        }
    }

    /**
     * A failed copy is only logged, and startup still goes on to the SDK start.
     */
    public void saveManual(Context context) {
        PdfHandler pdfHandler = new PdfHandler(context);
        try {
            pdfHandler.copyPdfFromAssetsToStorage("UserManualFiles/UserGuide.pdf");
        } catch (Exception e) {
            Log.e("PdfHandler", "Error handling the PDF file", e);
        }
        initInternalAfterPermissionsConfirmed();
    }

    /**
     * Builds every use case and wires its listeners. mEngineStarted is set first because
     * initPreviewer returns early until it is true. catchUpWithState runs last so that everything
     * it may touch already exists.
     */
    private void initInternalAfterEngineStarted() {
        Timber.tag(TAG).i("Engine start thread done");
        mEngineStarted = true;
        mMissionState = new MissionState();
        mSourceSelectUseCase = new SourceSelectUseCase();
        // mSDKRegistrationUseCase must already be set before this runs.
        mCurrentRegistrationStatus = mSDKRegistrationUseCase.getRegistrationStatus();
        checkAndShowFirstTimeWelcome();

        readHUDSettings();

        initSimulativeImage();

        mResetAircraftHeadingUseCase = new ResetAircraftHeadingUseCase();
        mResetAircraftAltitudeUseCase = new ResetAircraftAltitudeUseCase();

        // This must be created before initPreviewer can run, because initPreviewer reads its
        // connection state.
        mCurrentSourceStateUseCase = new CurrentSourceStateUseCase();
        mCurrentSourceStateUseCase.setStateChangeListener(this);
        mCurrentSourceHandshakeDataUseCase = new CurrentSourceHandshakeDataUseCase();

        mAircraftDataFeeder = GroundStationManager.getAircraftDataFeedSwitcherInstance();
        mAircraftDataFeeder.addAircraftDataListener(this);

        mTemperatureReaderUseCase = new TemperatureReadingUseCase();
        mTemperatureReaderUseCase.setTemperatureListener(this);

        mStorageSpaceCheckingUseCase = new StorageSpaceCheckingUseCase();
        mStorageSpaceCheckingUseCase.setLimitedInternalStorageListener(this);

        mVideoViewingUseCase = new VideoViewingUseCase();
        mVideoViewingUseCase.setFramesListener(this);

        // Runs only after the frames listener is set, so frames that arrive while catching up
        // reach this presenter.
        catchUpVideoActivity();

        mFlightNamingUseCase = new FlightNamingRecordingUseCase();
        mFlightNamingUseCase.setFlightNamingChangeListener(this);

        mAircraftStateUpdateUseCase = new AircraftStateUpdateUseCase();

        mRobotStorageReadingUseCase = new RobotStorageReadingUseCase();

        mCamRecResUseCase = new CameraRecResolutionUseCase();
        mCamRecResUseCase.addListener(this);
        // Registered as a handshake listener as well, so the recording resolution is handled when
        // a connection handshake arrives.
        SDKConnectionStateManager.getInstance().addHandshakeListener(mCamRecResUseCase);

        mCamStreamCtrlUseCase = new CameraStreamControlUseCase();

        mAskOfSensorInfoTimer = 0;
        mAskedOfSensorsInfo = false;
        mSensorsDiagnoseUseCase = new SensorsDiagnosisUseCase();
        mSensorsDiagnoseUseCase.setSensorsDiagnoseListener(this);

        mMotorStatusUseCase=new MotorStatusUseCase();

        mBatteryBmsStatusUseCase=new BatteryBmsStatusUseCase();

        catchUpWithState();
    }

    private void clearE2TxFrequencies() {
        if (GroundStationManager.getPreferencesAccessor().getE2TXRadioFrequencies() != null) {
            GroundStationManager.getPreferencesAccessor().saveE2TXRadioFrequencies(null);
        }
    }

    @Override
    public void afterUpdateCheckDone() {
        checkAndShowStatsOptOut();
    }

    private void afterOptOutRequestCheckDone() {
        updateFlightPreparationSection();
    }

    /**
     * Clears the reminder flag before running initialisation, so later registration checks are not
     * blocked by it.
     */
    private void afterInternetActivationCheckDone() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v != null) {
                v.closeStatsCollectionOptOutDialog();
            }
        }

        mIsShowingActivationReminder = false;

        initInternalAfterEngineStarted();
    }

    // 0: presentation, 1: failed, 2: attempting, 3: successful
    private void setActivationReminderState(int newState) {
        if (mIsShowingActivationReminder && mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                switch (newState) {
                    case 0:
                        v.setInternetActivationDialogState(true, false, R.string.instruction_sdk_activation_presentation, R.string.caption_ignore);
                        break;
                    case 2:
                        v.setInternetActivationDialogState(false, false, R.string.instruction_sdk_activation_attempting, R.string.caption_ignore);
                        break;
                    case 1:
                        v.setInternetActivationDialogState(true, true, R.string.instruction_sdk_activation_failed, R.string.caption_ignore);
                        break;
                    case 3:
                        v.setInternetActivationDialogState(false, false, R.string.instruction_sdk_activation_successful, R.string.caption_continue);
                        break;
                }
            }
        }
    }

    @Override
    public void afterPermissionsRequestedToUser(String[] permissions, int[] grantResults) {
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.closePermissionsExplainDialog();
            }

            if (!PermissionChecker.areAllPermissionsGranted()) {
                saveManualInStorage();
            } else {
                MainContract.TheView tempView = mView.get();
                if (tempView != null)
                    tempView.showPermissionsExplainDialog(true);
            }
        }
    }

    /**
     * Storing "2.8" here makes checkAndShowFirstTimeWelcome find a match on the next start and go
     * straight to checkForUpdates.
     */
    @Override
    public void notifyNewFeaturesPresentationAcknowledged(boolean isFirstValidTimeForFwVersion) {
        if (isFirstValidTimeForFwVersion) {
            GroundStationManager.getPreferencesAccessor().updateVersionForNotShowingFwUpgradeReminder("2.8");
        }

        checkForUpdates();
    }

    /**
     * In offline mode no network check is made, and only the reminder logic runs. A failed check
     * also falls back to the reminder. Every other outcome records the check time and continues
     * the startup chain.
     */
    private void checkForUpdates() {
        if (!GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode()) {
            AppVerUpdater appUpdaterUtils = new AppVerUpdater(mView.get().getTheContext())
                    .setUpdateJSONUrl("https://software-builds.example/app-release/update.json")
                    .setShowNotUpdated(false)
                    .setViewNotes(true)
                    .setComparator(VersionUtils.appVersionComparator)
                    .setCustomUpdateAvailableDialogBuilder(DialogBuilderFactory.getUpdateAvailableDialogBuilder(mView.get().getTheContext()))
                    .setCustomProgressDialogBuilder(DialogBuilderFactory.getUpdateDownloadingDialogBuilder(mView.get().getTheContext()))
                    .setCallback(new Callback() {
                        @Override
                        public void onFailure(UpdateErrors updateErrors) {
                            remindUserToCheckForUpdates();
                        }

                        @Override
                        public void onDialogNotShown() {
                            updateLastUpdateAvailabilityCheckTime();
                        }

                        @Override
                        public void onDialogDismiss() {
                            updateLastUpdateAvailabilityCheckTime();
                        }

                        @Override
                        public void onComplete() {
                            updateLastUpdateAvailabilityCheckTime();
                        }
                    });

            appUpdaterUtils.build();
        } else {
            remindUserToCheckForUpdates();
        }
    }

    private void updateLastUpdateAvailabilityCheckTime() {
        GroundStationManager.getUpdateAvailabilityCheckReminder().updateLastUpdateAvailabilityCheckTime();

        afterUpdateCheckDone();
    }

    /**
     * When the reminder dialog is shown, afterUpdateCheckDone is not called from here. The chain
     * only continues directly when no reminder is due.
     */
    private void remindUserToCheckForUpdates() {
        if (GroundStationManager.getUpdateAvailabilityCheckReminder().hasToRemindUserToCheckForUpdates()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();
                if (v != null) {
                    v.showRemindToCheckForUpdatesDialog();
                }
            }
        } else {
            afterUpdateCheckDone();
        }
    }

    /**
     * Compares the stored version with "2.8". Equal means the presentation was already
     * acknowledged. Any other value, including none stored yet, acknowledges it now and stores the
     * version.
     */
    private void checkAndShowFirstTimeWelcome() {
        String lastNotifiedVersion = GroundStationManager.getPreferencesAccessor().getVersionForNotShowingFwUpgradeReminder();
        int v = VersionUtils.appVersionComparator.compare("2.8", lastNotifiedVersion);

        if (v == 0) {
            checkForUpdates();
        } else {
            if (mView != null) {
                MainContract.TheView vi = mView.get();

                if (vi != null) {
                    notifyNewFeaturesPresentationAcknowledged(true);
                }
            }
        }
    }

    @Override
    public void checkAndShowPermissions(boolean permissionsRequested) {
        if (PermissionChecker.areAllPermissionsGranted() ) {
            if (mView != null) {
                MainContract.TheView v = mView.get();
                if (v != null) {
                    v.showPermissionsExplainDialog(permissionsRequested);
                }
            }
        } else {
            saveManualInStorage();
        }
    }

    private void checkAndShowStatsOptOut() {
        if (!GroundStationManager.getPreferencesAccessor().getUserOptedOutStatsCollectionAskedStatus()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();
                if (v != null) {
                    v.showStatsCollectionOptOutDialog();
                }
            }
        } else {
            afterOptOutRequestCheckDone();
        }
    }

    @Override
    public void afterPermissionExplainAcknowledged() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v != null) {
                v.askMandatoryPermissions();
            }
        }
    }

    @Override
    public void afterPermissionExplainCanceled() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            // Finishes only when the view is an Activity. A collected view fails the instanceof
            // check and does nothing.
            if (v instanceof Activity) {
                v.getTheContext().finish();
            }
        }
    }

    /**
     * Marks the question as asked, so checkAndShowStatsOptOut skips the dialog from then on. The
     * opt-out flag is stored as the inverse of the user's answer.
     */
    @Override
    public void afterStatsOptOutAcknowledged(boolean allowSharingAnonymousStats) {
        PreferencesAccessor pa = GroundStationManager.getPreferencesAccessor();
        pa.updateUserOptOutStatsCollectionAskedStatus(true);
        pa.updateUserOptOutStatsCollection(!allowSharingAnonymousStats);

        afterOptOutRequestCheckDone();
    }

    public void checkAndShowInternetActivationReminder() {
        // Only status 1 counts as registered. Any other status other than 0 asks for online
        // activation.
        boolean mustActivateOnline = (mCurrentRegistrationStatus != 1);

        // Registration status still unknown: check again later
        if (mCurrentRegistrationStatus == 0) {
            mHandler.postDelayed(this::checkAndShowInternetActivationReminder, 500);
        } else {
            // The flag stops a second dialog from opening, and stops initialisation from running
            // while the dialog is open. In that case initialisation runs through
            // afterInternetActivationCheckDone.
            if (mustActivateOnline && !mIsShowingActivationReminder) {
                if (mView != null) {
                    MainContract.TheView v = mView.get();

                    if (v != null) {
                        v.showInternetActivationDialog();
                    }
                }

                setActivationReminderState(0);

                mIsShowingActivationReminder = true;
            } else if (!mIsShowingActivationReminder) {
                initInternalAfterEngineStarted();
            }
        }
    }

    @Override
    public void internetActivationRetryPressed() {
        setActivationReminderState(2);
        if (mView!=null)
            SDKFactory.INSTANCE.instantiateAndStartSDKManager(mView.get().getTheContext(), TAG, this::notifyStatusChange);
    }

    @Override
    public void afterInternetActivationAcknowledged() {
        if (mView != null) {
            MainContract.TheView v = mView.get();

            if (v != null) {
                v.closeInternetActivationDialog();
            }

            afterInternetActivationCheckDone();
        }
    }

    private void initSimulativeImage() {
        if (SimulativeImageLoader.isSimulativeImagePresent()) {
            if (mView != null) {
                MainContract.TheView v = mView.get();

                if (v != null) {
                    v.setSimulativeImageVisibility(true);
                    v.setSimulativeImageBitmap(SimulativeImageLoader.getSimulativeImageBitmap());
                }
            }
        }
    }

    private boolean mVideoIsShown;

    /**
     * Video is shown only when the connection state is 3 or 4 and the camera was started, either
     * automatically or manually. A null or STOPPED start type shows the no-image overlay.
     */
    private void initPreviewer() {
        if (!mEngineStarted) {
            return;
        }
        int state = mCurrentSourceStateUseCase.getConnectionState();
        if ((state == 3 ||
                state == 4) &&
                (mCameraStartType == CameraStartType.STARTED_AUTOMATICALLY
                        || mCameraStartType == CameraStartType.STARTED_MANUALLY)) {

            // View changes are posted to the UI thread, while mVideoIsShown is set at once on the
            // calling thread. The flag can therefore change before the overlay does.
            runOnUiThread(() -> {
                if (mView != null) {
                    MainContract.TheView v = mView.get();

                    if (v != null) {
                        v.setNoImageOverlayVisibility(false);
                        v.setIRTargetVisibility(true);
                    }
                }
            });

            mVideoIsShown = true;
        } else {
            runOnUiThread(() -> {
                if (mView != null) {
                    MainContract.TheView v = mView.get();

                    if (v != null) {
                        v.setNoImageOverlayVisibility(true);
                        v.setIRTargetVisibility(false);
                    }
                }
            });

            mVideoIsShown = false;
        }
    }

    private void uninitPreviewer() {
        runOnUiThread(() -> {
            if (mView != null) {
                MainContract.TheView v = mView.get();

                if (v != null) {
                    v.setNoImageOverlayVisibility(true);
                    v.setIRTargetVisibility(false);
                }
            }
        });

        mVideoIsShown = false;
    }

    @Override
    public void onTemperatureUpdate(int temperatureMode, int flirMax, int deviceTemperatureStatus) {
        if (mCurrentAircraftState != null) {
            mCurrentAircraftState.deviceTemperatureStatus = deviceTemperatureStatus;
        }
    }

    @Override
    public void onLimitedInternalStorageUpdate(long availableStorage, int limitedStorageStatus) {
        // Public and overwritten on every storage update, so it always holds the latest status.
        mInternalStorageStatus = limitedStorageStatus;
    }

    private CameraStartType mCameraStartType;

    @Override
    public void settingsButtonPressed() {
        mSettingsVisible = !mSettingsVisible;
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.setSettingsVisibility(mSettingsVisible);

                updateFlightPreparationSection();

                if (v.getPagerAdapter() != null) {
                    v.getPagerAdapter().refreshRadioPanel(mSettingsVisible);
                    v.getPagerAdapter().refreshMaintenancePanel();
                }
            }
        }
    }

    @Override
    public void settingsCloseButtonPressed() {
        mSettingsVisible = false;
        if (mView != null) {
            MainContract.TheView v = mView.get();
            if (v != null) {
                v.setSettingsVisibility(mSettingsVisible);

                updateFlightPreparationSection();

                if (v.getPagerAdapter() != null) {
                    v.getPagerAdapter().refreshRadioPanel(mSettingsVisible);
                }
            }
        }
    }

    private enum CameraStartType {
        STOPPED,
        STARTED_AUTOMATICALLY,
        STARTED_MANUALLY
    }
}
