/*
 * Drives the firmware transfer screen. It listens to the firmware file sender for progress,
 * completion and errors, and to the connection state manager for link changes, and turns both into
 * calls on the view. mOperationState, set by button presses and sender callbacks, takes priority.
 * Only in its default value do the connection state and the handshake-derived upgradeability
 * choose the icon and the hint, and decide whether Start is offered. init must run before any
 * click or callback because it fetches the sender and manager and registers the listeners, and
 * detach removes them. Every UI change is posted through runOnUiThread and is skipped once the
 * weakly held view is gone.
 */
package com.fenvara.GroundStation;

import android.content.res.Resources;
import android.os.Handler;

import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.FirmwareTransferContract;
import com.fenvara.GroundStation.transmission.connection.BaseConnectionStateManager;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.connection.Handshaker;
import com.fenvara.GroundStation.transmission.connection.SDKConnectionStateManager;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.filetransfer.AircraftFirmwareFileSender;

import java.lang.ref.WeakReference;

public class FirmwareTransferPresenter extends BasePresenter<FirmwareTransferContract.TheView> implements AircraftFirmwareFileSender.FileSendingStatusListener, ConnectionStateChangeListener, FirmwareTransferContract.ThePresenter {

    /**
     * While this is false, the frame, transfer-status and connection callbacks write nothing to
     * the debug text view.
     */
    private static final boolean DEBUG = false;

    /* State during operation (higher priority than Upgradeability status) */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_TRANSFER_IN_PROGRESS = 1;
    private static final int STATE_TRANSFER_FAILED = 2;
    private static final int STATE_TRANSFER_SUCCESS = 3;
    /**
     * Starts at 0, so STATE_DEFAULT already holds before init sets it explicitly.
     */
    private int mOperationState;

    private AircraftFirmwareFileSender mSender;
    private SDKConnectionStateManager mStateManager;

    // -- Upgradeability view-related things
    private WeakReference<FirmwareTransferContract.TheView> mView;
    /**
     * This is read only while the connection state is STATE_ROBOT_READY. Its default of 0 means
     * manual upgrade until a handshake sets it.
     */
    private int mUpgradeabilityStatus;
    private static final int UPGRADEABILITY_MUST_UPGRADE_MANUALLY = 0;
    private static final int UPGRADEABILITY_CAN_UPGRADE = 1;
    private static final int UPGRADEABILITY_ALREADY_UP_TO_DATE = 2;
    private static final int UPGRADEABILITY_MAX = 3;

    // -- Connection status-related things
    private int mConnectionState;
    /**
     * This is non-null only while the connection state is STATE_ROBOT_READY. The ready branch of
     * refreshUi reads robotFwVersion from it.
     */
    private Handshaker.HandshakeData mHandshakeData;

    // -- Error-related things
    private int mFailureReasonId;
    /**
     * The error reason from onFileSendingError indexes this array directly, so reason 1 maps to
     * the first message. Entry 0 holds no string id.
     */
    private static final int[] FAILURE_REASONS = new int[] {
            0,
            R.string.error_failed_transfer_init,
            R.string.error_failed_package_integrity_check,
            R.string.error_during_transmission,
            R.string.error_space_on_aircraft_exceeded,
            R.string.error_interrupted_by_user,
            R.string.error_lost_connection_during_transfer
    };

    /**
     * Holds the last status passed to onFileSendingStatusUpdate. init resets it to 0.
     */
    private int mTransferStatus;

    // -- Added progress indicator for debugging purposed
    private String mDebugStr1 = "";
    /**
     * Each debug callback rewrites one of these three lines and then shows all three joined by
     * newlines.
     */
    private String mDebugStr2 = "";
    private String mDebugStr3 = "";

    public FirmwareTransferPresenter(FirmwareTransferContract.TheView view) {
        super(view);
        // The view is held weakly so that a presenter outliving its activity does not keep that
        // activity in memory. Every use checks get() for null.
        mView = new WeakReference<>(view);
    }

    @Override
    public void detach() {
        // Both fields are set in init, so detach must follow init. The listeners are removed
        // before mView is cleared so the sender and manager stop calling in first.
        mSender.removeStatusListener(this);
        mStateManager.removeConnectionStateChangeListener(this);
        mView = null;
    }

    @Override
    public void init() {
        GroundStationManager.reloadFirmwareTransmitter();
        // -- Retrieve initial state
        mSender = GroundStationManager.getAircraftFirmwareFileSender();
        // new Handler() binds to the Looper of the calling thread, which is the main thread when
        // init is called from the activity's onCreate. The sender receives it before the listener
        // is added.
        Handler handler = new Handler();
        mSender.setHandler(handler);
        mSender.addStatusListener(this);

        mStateManager = SDKConnectionStateManager.getInstance();
        mStateManager.addOnConnectionStateChangeListener(this);
        // The state is read once here. Later changes arrive through onConnectionStateChange.
        mConnectionState = mStateManager.getConnectionState();
        // 4: fully connected
        if (mConnectionState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            mHandshakeData = mStateManager.getHandshakeData();
            updateUpgradeability();
        }

        // This is set after the listeners are registered, so the refreshUi below shows the
        // connection-based layout.
        mOperationState = STATE_DEFAULT;
        mTransferStatus = 0;

        // -- Refresh UI
        refreshUi();


    }

    private void setOperationState(int newState) {
        // The tone plays only on the change into success, so a repeated completion callback does
        // not play it again.
        if (mOperationState != newState && newState == STATE_TRANSFER_SUCCESS) {
            final FirmwareTransferContract.TheView view = mView.get();
            if (view != null) {
                // Success tone
                view.getTheContext().runOnUiThread(view::playSuccessSound);
            }
        }
        mOperationState = newState;
        refreshUi();
    }


    @Override
    public void startTransferClicked() {
        // The sender is given the application context from GroundStationManager, not the activity.
        // The state changes only after sending has been started.
        mSender.sendBundledFirmwareFile(GroundStationManager.getAppContext());
        setOperationState(STATE_TRANSFER_IN_PROGRESS);
        refreshUi();
    }

    @Override
    public void finishClicked() {
        // A Finish press during a transfer is ignored. Otherwise the screen closes, if the view
        // still exists.
        if (mOperationState != STATE_TRANSFER_IN_PROGRESS) {
            FirmwareTransferContract.TheView view = mView.get();
            if (view != null) {
                view.quitScreen();
            }
        }
    }

    @Override
    public void retryClicked() {
        // Going back to STATE_DEFAULT hands the layout back to the connection and upgradeability
        // state. That hides Retry and shows Start only when the aircraft can be upgraded or is
        // already up to date.
        setOperationState(STATE_DEFAULT);
        refreshUi();
    }

    @Override
    public void abortClicked() {
        // The operation state is not changed here, so the in-progress layout stays until a sender
        // callback sets success or failure.
        mSender.stopSendingFile();
        refreshUi();
    }

    @Override
    public void backPressed() {
        if (mOperationState != STATE_TRANSFER_IN_PROGRESS) {
            FirmwareTransferContract.TheView view = mView.get();
            if (view != null) {
                view.quitScreen();
            }
        }
    }

    @Override
    public void onFileSendingStatusUpdate(int status, int sentFrames, int totalFrames) {
        // The status is only stored. The screen follows it through refreshTransferUi, not through
        // refreshUi.
        mTransferStatus = status;
        refreshTransferUi(status, sentFrames, totalFrames);
    }

    @Override
    public void onFileSendingComplete() {
        setOperationState(STATE_TRANSFER_SUCCESS);
    }

    @Override
    public void onFileSendingError(int errorReason) {
        // The reason is stored before the state changes because refreshUi looks it up in
        // FAILURE_REASONS. For example, reason 4 selects error_space_on_aircraft_exceeded.
        mFailureReasonId = errorReason;
        setOperationState(STATE_TRANSFER_FAILED);
    }

    @Override
    public void onTransferStatus(int transferStatus, int nextExpectedFrameIndex) {
        final FirmwareTransferContract.TheView view = mView.get();
        if (DEBUG) {
            if (view != null) {
                view.getTheContext().runOnUiThread(() -> {
                    mDebugStr2 = "Transfer status: " + transferStatus + ", next expected frame: " + nextExpectedFrameIndex;
                    view.setDebugText(mDebugStr1 + "\n" + mDebugStr2 + "\n" + mDebugStr3);
                });
            }
        }
    }

    @Override
    public void onFrameSent(int frameIndex, int frameCount, int frameSize) {
        final FirmwareTransferContract.TheView view = mView.get();
        if (DEBUG) {
            if (view != null) {
                view.getTheContext().runOnUiThread(() -> {
                    mDebugStr1 = "Transferring frame: " + frameIndex + " / " + frameCount + " , size " + frameSize;
                    view.setDebugText(mDebugStr1 + "\n" + mDebugStr2 + "\n" + mDebugStr3);
                });
            }
        }
    }

    @Override
    public void onConnectionStateChange(int newState) {
        // When the state is not ready, the handshake data is dropped. The upgradeability status is
        // kept, but refreshUi reads it only in the ready state, where it has just been recomputed.
        mConnectionState = newState;
        if (mConnectionState == BaseConnectionStateManager.STATE_ROBOT_READY) {
            mHandshakeData = mStateManager.getHandshakeData();
            updateUpgradeability();
        } else {
            mHandshakeData = null;
        }
        refreshUi();

        final FirmwareTransferContract.TheView view = mView.get();
        if (DEBUG) {
            if (view != null) {
                view.getTheContext().runOnUiThread(() -> {
                    mDebugStr3 = "Connection state: " + newState;
                    view.setDebugText(mDebugStr1 + "\n" + mDebugStr2 + "\n" + mDebugStr3);
                });
            }
        }
    }

    @Override
    public void onConnectionReset() {
        // do nothing
    }

    private void refreshUi() {
        final FirmwareTransferContract.TheView view = mView.get();
        if (view != null) {
            view.getTheContext().runOnUiThread(() -> {
                // This branch leaves the step title alone. The show methods driven by sender
                // status updates set it during a transfer.
                if (mOperationState == STATE_TRANSFER_IN_PROGRESS) {
                    view.setStartButtonVisible(false);
                    view.setConnectionHintTextRes(R.string.instructions_do_not_unplug_during_transfer);
                    view.setProgressVisible(true);
                    view.setStatusImageVisible(false);
                    view.setAbortButtonVisible(true);
                } else if (mOperationState == STATE_TRANSFER_SUCCESS) {
                    // Only Finish is shown in this branch. Start and Retry are not changed here.
                    view.setStepNameRes(R.string.status_avionics_upgrade_complete);
                    view.setConnectionHintTextRes(R.string.instructions_may_disconnect_battery_or_fly_now);
                    view.setProgressVisible(false);
                    view.setFinishButtonVisible(true);
                    view.setAbortButtonVisible(false);
                    view.setStatusImage(FirmwareTransferActivity.IMAGE_SUCCESS);
                    view.setStatusImageVisible(true);
                } else if (mOperationState == STATE_TRANSFER_FAILED) {
                    view.setStepNameRes(R.string.status_avionics_upgrade_failed);
                    // Only onFileSendingError enters this state, and it sets mFailureReasonId just
                    // before doing so.
                    view.setConnectionHintTextRes(FAILURE_REASONS[mFailureReasonId]);
                    view.setProgressVisible(false);
                    view.setRetryButtonVisible(true);
                    view.setAbortButtonVisible(false);
                    view.setStatusImage(FirmwareTransferActivity.IMAGE_FAILED);
                    view.setStatusImageVisible(true);
                } else {
                    view.setStepNameRes(R.string.title_avionics_upgrade);
                    view.setProgressVisible(false);
                    view.setFinishButtonVisible(false);
                    view.setRetryButtonVisible(false);
                    view.setAbortButtonVisible(false);
                    // In the default state the icon is always visible. Its level below follows the
                    // connection state.
                    view.setStatusImageVisible(true);
                    // Connection states: 0/1 waiting for RC, 2 waiting for aircraft, 3 handshaking, 4 connected
                    if (mConnectionState == BaseConnectionStateManager.STATE_OFFLINE || mConnectionState == BaseConnectionStateManager.STATE_ALL_DISCONNECTED) {
                        view.setStartButtonVisible(false);
                        view.setConnectionHintTextRes(R.string.status_waiting_rc);
                        view.setStatusImage(FirmwareTransferActivity.IMAGE_NOTHING_CONNECTED);
                    } else if (mConnectionState == BaseConnectionStateManager.STATE_CONTROLLER_PRESENT_ONLY) {
                        view.setStartButtonVisible(false);
                        view.setConnectionHintTextRes(R.string.status_waiting_aircraft);
                        view.setStatusImage(FirmwareTransferActivity.IMAGE_RC_CONNECTED);
                    } else if (mConnectionState == BaseConnectionStateManager.STATE_ROBOT_PRESENT) {
                        view.setStartButtonVisible(false);
                        view.setConnectionHintTextRes(R.string.status_initializing_comm);
                        view.setStatusImage(FirmwareTransferActivity.IMAGE_HANDSHAKING);
                    } else if (mConnectionState == BaseConnectionStateManager.STATE_ROBOT_READY) {
                        // mHandshakeData is non-null here because it is reloaded whenever the
                        // state becomes ready.
                        if (mUpgradeabilityStatus == UPGRADEABILITY_MUST_UPGRADE_MANUALLY) {
                            Resources res = GroundStationManager.getAppContext().getResources();
                            String msg = res.getString(R.string.instructions_aircraft_must_be_upgraded_by_sd_with_version, mHandshakeData.robotFwVersion);
                            view.setStartButtonVisible(false);
                            view.setConnectionHintText(msg);
                            view.setStatusImage(FirmwareTransferActivity.IMAGE_MUST_UPGRADE_BY_SD);
                        } else if (mUpgradeabilityStatus == UPGRADEABILITY_CAN_UPGRADE) {
                            Resources res = GroundStationManager.getAppContext().getResources();
                            // The message combines the aircraft's current firmware version with
                            // the latest avionics version of the current robot model.
                            String msg = res.getString(R.string.instructions_ready_to_upgrade_aircraft_with_version, mHandshakeData.robotFwVersion, RobotModelHolder.getRobotModel().getLatestAvionicsVersion());
                            view.setStartButtonVisible(true);
                            view.setConnectionHintText(msg);
                            view.setStatusImage(FirmwareTransferActivity.IMAGE_READY_TO_UPDATE);
                        } else if (mUpgradeabilityStatus == UPGRADEABILITY_ALREADY_UP_TO_DATE) {
                            Resources res = GroundStationManager.getAppContext().getResources();
                            String msg = res.getString(R.string.instructions_aircraft_already_up_to_date_with_version, mHandshakeData.robotFwVersion);
                            // Start is offered when the aircraft is already up to date as well as
                            // when an upgrade is available.
                            view.setStartButtonVisible(true);
                            view.setConnectionHintText(msg);
                            view.setStatusImage(FirmwareTransferActivity.IMAGE_ALREADY_UP_TO_DATE);
                        }
                    }
                }
            });
        }
    }

    private void updateUpgradeability() {
        // Handshake upgradeability: 2 can upgrade, 3 already up to date, anything else must upgrade manually
        switch (mHandshakeData.fwUpgradeability) {
            // This runs only after mHandshakeData has been set from a ready connection. For
            // example, fwUpgradeability 3 gives UPGRADEABILITY_ALREADY_UP_TO_DATE, while 0 or 7
            // fall to manual upgrade.
            case 2:
                mUpgradeabilityStatus = UPGRADEABILITY_CAN_UPGRADE;
                break;
            case 3:
                mUpgradeabilityStatus = UPGRADEABILITY_ALREADY_UP_TO_DATE;
                break;
            default:
                mUpgradeabilityStatus = UPGRADEABILITY_MUST_UPGRADE_MANUALLY;
                break;
        }
    }

    private void refreshTransferUi(int status, int progress, int total) {
        // Transfer status: 1/2 initializing, 3 in progress, 4 verifying, 5 waiting for reboot
        switch (status) {
            // Any status outside 1 to 5, including the 0 that init stores, changes nothing on
            // screen.
            case 5:
                showWaitForReboot();
                break;
            case 1:
            case 2:
                showInitTransfer();
                break;
            case 3:
                showTransferProgress(progress, total);
                break;
            case 4:
                showTransferVerification();
                break;
        }

    }

    private void showInitTransfer() {
        final FirmwareTransferContract.TheView view = mView.get();
        if (view != null) {
            view.getTheContext().runOnUiThread(() -> {
                view.setStepNameRes(R.string.status_initializing_transfer);
                // Passing (0, 1) empties the bar without depending on a real frame total.
                view.setProgressValue(0, 1);
                view.setPercent(0);
                view.setStatusImageVisible(false);
            });
        }
    }

    private void showTransferProgress(int progress, int total) {
        final FirmwareTransferContract.TheView view = mView.get();
        if (view != null) {
            view.getTheContext().runOnUiThread(() -> {
                view.setStepNameRes(R.string.status_transfer_in_progress);
                view.setProgressValue(progress, total);
                // The percentage is truncated. For example, 37 of 120 frames gives 3700 / 120 =
                // 30.83, shown as 30%.
                view.setPercent((int) (progress * 100.0f / total));
                view.setStatusImageVisible(false);
            });
        }
    }

    private void showTransferVerification() {
        final FirmwareTransferContract.TheView view = mView.get();
        if (view != null) {
            view.getTheContext().runOnUiThread(() -> {
                view.setStepNameRes(R.string.status_package_integrity_verification);
                // Verification, like the reboot wait, shows a full bar, because (1, 1) gives 100.
                view.setProgressValue(1, 1);
                view.setPercent(100);
                view.setStatusImageVisible(false);
            });
        }
    }

    private void showWaitForReboot() {
        final FirmwareTransferContract.TheView view = mView.get();
        if (view != null) {
            view.getTheContext().runOnUiThread(() -> {
                view.setStepNameRes(R.string.status_rebooting_aircraft);
                view.setProgressValue(1, 1);
                view.setPercent(100);
                view.setStatusImageVisible(false);
            });
        }
    }
}
