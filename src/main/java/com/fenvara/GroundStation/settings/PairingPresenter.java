/*
 * Drives the remote-controller pairing settings screen: it switches the controller between master
 * and slave roles, lists devices, starts and stops pairing, and edits the controller's name and
 * password through input dialogs. Work goes to the SDKManager from SDKFactory, and most results
 * come back in asynchronous callbacks that re-read the weakly held view, skip UI work when it is
 * gone, and post updateUI to the UI thread. The role kept in mControllerMode decides which device
 * search runs: master mode lists slave controllers from the SDK, while slave mode uses the
 * PairingManager search, whose results arrive through a listener set in the constructor. SDK calls
 * are guarded by a check that the remote controller is available, and usually connected, so
 * without one they do nothing. initConnectionStatusData reads the real mode from the controller
 * and, for slave mode, replays setDeviceMode so the layout matches it.
 */
package com.fenvara.GroundStation.settings;

import android.annotation.SuppressLint;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.PairingContract;
import com.fenvara.GroundStation.pairing.PairingManager;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKGimbalcontrolState;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SDKPairingState;
import com.fenvara.GroundStation.sdk.SDKRCMasterInformation;
import com.fenvara.GroundStation.sdk.StatusOfConnectionToMaster;
import com.fenvara.GroundStation.sdk.Wrapper;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import timber.log.Timber;

public class PairingPresenter extends BasePresenter<PairingContract.TheView> implements PairingContract.ThePresenter {

    /**
     * Labels log lines and is passed as the requester tag to requestLegacyGimbalControl,
     * connectToMaster and getRCConnectedMasterCredentials.
     */
    private static final String TAG = PairingPresenter.class.getSimpleName();

    /**
     * Opacity of the aircraft pairing layout: full in master mode, 0.3 in slave mode, applied in
     * setDeviceMode.
     */
    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.3f;

    /**
     * Supplies the slave-mode device search and list, and holds the connected controller name and
     * the first-instantiation flag that setMasterRole and initializeRecyclerViewContent read.
     */
    private PairingManager mPairingManager;

    private SDKManager mSdkManager;

    /**
     * Held weakly so the presenter does not keep the view alive; callbacks re-read it and skip UI
     * work once it returns null.
     */
    private WeakReference<PairingContract.TheView> mView;
    /**
     * Last known controller role, UNKNOWN until setMasterRole, searchDevices (from the view) or
     * initConnectionStatusData (from the controller) replaces it; initializeRecyclerViewContent
     * acts only when it is SLAVE.
     */
    private Wrapper<RCControllerMode> mControllerMode =
            new Wrapper<RCControllerMode>(RCControllerMode.UNKNOWN);

    /**
     * The only radio ids setDeviceMode reacts to; any other id is ignored.
     */
    private int[] mDeviceModeRadioButtonMatch = { R.id.radio_mode_master, R.id.radio_mode_slave };

    /**
     * Latest pilot device names, refreshed by the PairingManager listener, so
     * initializeRecyclerViewContent can restore them without a new search.
     */
    private String[] mPilotDevices;

    /**
     * Retry count for connectToMasterController; reset to 0 on success, when the retries run out,
     * or when the master list cannot be read.
     */
    private int mTryAgainConnectToMasterCounter = 0;

    /**
     * Stays true until master mode is chosen once in this presenter; while it is true,
     * setMasterRole changes the screen but does not write the mode to the controller, so choosing
     * only slave on a fresh presenter leaves the controller untouched.
     */
    private boolean mIsCalledOnFragmentInitialization = true;

    public PairingPresenter(PairingContract.TheView view) {
        super(view);
        mView = new WeakReference<>(view);

        mPairingManager = GroundStationManager.getPairingManager();

        // init the list of devices found
        mPilotDevices = mPairingManager.getListOfCurrentDevices();

        mSdkManager = SDKFactory.INSTANCE.getSDKManager();

        // on pilot devices list update, update the pilot devices list
        mPairingManager.setPilotDeviceListUpdateListener(pilotDevices -> {
            // The list is cached and pushed to the view on the listener's thread, while updateUI
            // is posted to the UI thread.
            mPilotDevices = pilotDevices;
            PairingContract.TheView pairingView = mView.get();
            if (pairingView != null) {
                pairingView.setDevices(pilotDevices);
                pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI());
            }
        });
    }

    @Override // PairingContract.ThePresenter
    public void startPairing() {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;
        // Pairing starts only with a connected controller; both the start callback and the state
        // query issued right after it end in an updateUI.
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.startPairing(e -> pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI()));
            queryPairingState();
        }
    }

    /**
     * The returned pairing state itself is not read; a successful query only triggers an updateUI
     * on the UI thread. Needs an available controller, not a connected one.
     */
    private void queryPairingState() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable()) {
            mSdkManager.getPairingState(new CallbackTwoParams<Wrapper<SDKPairingState>, SDKError>() {
                @Override
                public void onSuccess(Wrapper<SDKPairingState> sdkPairingStateWrapper) {
                    PairingContract.TheView pairingView = mView.get();
                    if (pairingView != null) {
                        pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI());
                    }
                }

                @Override
                public void onError(SDKError sdkError) {

                }
            });
        }
    }

    @Override // PairingContract.ThePresenter
    public void stopPairing() {
        // Mirrors startPairing: a stop request plus an immediate state query, each ending in an
        // updateUI.
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.stopPairing(e -> {
                PairingContract.TheView pairingView = mView.get();
                if (pairingView != null) {
                    pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI());
                }
            });
            queryPairingState();
        }
    }

    @Override // PairingContract.ThePresenter
    public void searchDevices() {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;
        // Drops the list from the previous search before the new one fills in.
        pairingView.setDevices(null);
        // The mode comes from the view, not the cached field, so the view's current selection
        // decides: MASTER asks the SDK for slave controllers, SLAVE starts a PairingManager search
        // whose results reach the constructor's listener, and UNKNOWN only clears the list.
        mControllerMode = pairingView.getControllerMode();
        if (mControllerMode.getReturnType() == RCControllerMode.MASTER) {
            searchSlaveRcs();
        } else if (mControllerMode.getReturnType() == RCControllerMode.SLAVE) {
            mPairingManager.startSearch();
        }
    }

    private void searchSlaveRcs() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.getRCSlaveList(new CallbackTwoParams<SDKRCMasterInformation[], SDKError>() {
                @Override
                public void onSuccess(SDKRCMasterInformation[] sdkrcMasterInformations) {
                    // Keeps only the names, in the order the SDK returned them; an empty array
                    // gives an empty list.
                    String[] rcs = new String[sdkrcMasterInformations.length];
                    for (int i = 0; i < sdkrcMasterInformations.length; i++) {
                        rcs[i] = sdkrcMasterInformations[i].getName();
                    }
                    PairingContract.TheView pairingView = mView.get();
                    if (pairingView != null) {
                        pairingView.setDevices(rcs);
                        pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI());
                    }
                }

                @Override
                public void onError(SDKError sdkError) {

                }
            });
        }
    }

    private void searchMasterRcs() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.startMasterSearching(connectable -> {
                PairingContract.TheView pairingView = mView.get();
                if (pairingView != null) {
                    pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI());
                }
                return Unit.INSTANCE; // This always needed to be added when using a lambda with kotlin
            }, sdkRCDetail -> {
                return Unit.INSTANCE; // This always needed to be added when using a lambda with kotlin
            });
        }
    }

    @Override // PairingContract.ThePresenter
    public void requestGimbalAccess() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable()) {
            // Asks the SDK for gimbal control under TAG; neither outcome changes presenter or view
            // state.
            mSdkManager.requestLegacyGimbalControl(TAG, new CallbackTwoParams<Wrapper<SDKGimbalcontrolState>, SDKError>() {
                @Override
                public void onSuccess(Wrapper<SDKGimbalcontrolState> sdkGimbalcontrolStateWrapper) {

                }

                @Override
                public void onError(SDKError sdkError) {

                }
            });
        }
    }

    @Override // PairingContract.ThePresenter
    public void setDeviceMode(int id) {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;

        // Compares the id with each radio id; the first match is handled and break ends the loop,
        // and an unmatched id changes nothing.
        for (int i = 0;  i < mDeviceModeRadioButtonMatch.length; i++) {
            if (id == mDeviceModeRadioButtonMatch[i]) {
                if (mDeviceModeRadioButtonMatch[i] == R.id.radio_mode_master) {
                    // setMasterRole hides the password and gimbal layouts, so each mode's
                    // visibility calls must follow it or they would be overwritten.
                    setMasterRole(true);
                    pairingView.deviceListTitle(pairingView.getTheContext().getString(R.string.devices_list_title_camera));
                    pairingView.setDevicePasswordLayoutVisible(true);
                    pairingView.setSearchButtonVisible(false);
                    pairingView.setAlphaForAircraftPairingLayout(ENABLED_ALPHA);
                    pairingView.setStartPairingButtonVisible(true);
                    pairingView.setStopPairingButtonVisible(true);
                    // Master mode fills the list with slave controllers right away and marks
                    // initialization as done, so later role changes are written to the controller.
                    searchSlaveRcs();
                    mIsCalledOnFragmentInitialization = false;
                    pairingView.updateUI();
                } else if (mDeviceModeRadioButtonMatch[i] == R.id.radio_mode_slave) {
                    setMasterRole(false);
                    pairingView.deviceListTitle(pairingView.getTheContext().getString(R.string.devices_list_title_pilot));
                    pairingView.setGimbalControlLayoutVisible(true);
                    pairingView.setSearchButtonVisible(true);
                    // Slave mode dims the aircraft pairing layout and hides both pairing buttons,
                    // leaving the search button for the pilot-device search.
                    pairingView.setAlphaForAircraftPairingLayout(DISABLED_ALPHA);
                    pairingView.setStartPairingButtonVisible(false);
                    pairingView.setStopPairingButtonVisible(false);
                }
                break;
            }
        }
    }

    /**
     * Resets the screen parts shared by both roles, stores the role in the field and the view,
     * reloads the controller's name and password, then may write the role to the controller; true
     * means MASTER, false means SLAVE.
     */
    private void setMasterRole(boolean status) {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;
        pairingView.setDevices(null);
        pairingView.setDevicePasswordLayoutVisible(false);
        pairingView.setGimbalControlLayoutVisible(false);
        if (status) {
            mControllerMode = new Wrapper<RCControllerMode>(RCControllerMode.MASTER);
            pairingView.setControllerMode(mControllerMode);
            getControllerName();
            getControllerPasword();
            // Both flags are cleared before the check below, so choosing master goes on to send
            // the mode to the controller.
            mIsCalledOnFragmentInitialization = false;
            mPairingManager.setIsFirstFragmentInstatiation(false);
        } else {
            mControllerMode = new Wrapper<RCControllerMode>(RCControllerMode.SLAVE);
            pairingView.setControllerMode(mControllerMode);
            getControllerName();
            getControllerPasword();
        }
        pairingView.updateUI();

        Timber.tag(TAG).v("Set remote controller to " + mControllerMode.getReturnType().name());
        if (!mIsCalledOnFragmentInitialization) {
            // On the first fragment instantiation only the flag is cleared; afterwards the mode is sent to the controller
            if(mPairingManager.isFirstFragmentInstatiation()) {
                if (mPairingManager.isFirstFragmentInstatiation()) mPairingManager.setIsFirstFragmentInstatiation(false);
            } else {
                if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable()) {
                    // The mode is written asynchronously; the UI is refreshed only when the
                    // callback receives a non-null value.
                    mSdkManager.setControllerMode(mControllerMode, e -> {
                        if (e != null) {
                            pairingView.getTheContext().runOnUiThread(() -> pairingView.updateUI());
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the controller's name on the UI thread; saveDeviceName calls it again after a rename,
     * and an error leaves the shown name as it was.
     */
    private void getControllerName() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.getName(new CallbackTwoParams<String, SDKError>() {
                @Override
                public void onSuccess(String name) {
                    PairingContract.TheView pairingView = mView.get();
                    if (pairingView != null) {
                        pairingView.getTheContext().runOnUiThread(() -> pairingView.setRCName(name));
                    }
                }

                @Override
                public void onError(SDKError sdkError) {

                }
            });
        }
    }

    /**
     * Same pattern as getControllerName for the password; saveDevicePassword calls it again after
     * a change.
     */
    private void getControllerPasword() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.getPassword(new CallbackTwoParams<String, SDKError>() {
                @Override
                public void onSuccess(String password) {
                    PairingContract.TheView pairingView = mView.get();
                    if (pairingView != null) {
                        pairingView.getTheContext().runOnUiThread(() -> pairingView.setRCPassword(password));
                    }
                }

                @Override
                public void onError(SDKError sdkError) {

                }
            });
        }
    }

    @Override // PairingContract.ThePresenter
    @SuppressLint("RestrictedApi")
    public void createPopupMasterConnectionWindow() {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;
        // The dialog opens only when the view reports slave mode.
        if (pairingView.getControllerMode().getReturnType() == RCControllerMode.SLAVE) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(pairingView.getTheContext());
            View mView = mLayoutInflater.inflate(R.layout.alert_dialog_view_input, null, false);
            EditText userInput = mView.findViewById(R.id.editText);
            // Converts 16 dp to pixels for the side padding, truncating any fraction: at density
            // 2.0 this gives 32 px, at 1.5 it gives 24 px.
            int padding = (int) (16 * pairingView.getTheContext().getResources().getDisplayMetrics().density);

            AlertDialog alertDialog = new AlertDialog.Builder(pairingView.getTheContext())
                    .setTitle(R.string.title_set_pilot_password)
                    .setMessage(R.string.instruction_set_pilot_password)
                    .setView(mView, padding, 0, padding, 0)
                    .setPositiveButton(R.string.caption_continue,
                            (dialog, whichButton) -> {
                                // The password goes into the view first because
                                // connectToMasterController reads both name and password back from
                                // the view.
                                pairingView.setDevicePassword(userInput.getText().toString());
                                connectToMasterController();
                            })
                    .setNegativeButton(R.string.caption_cancel,
                            (dialog, whichButton) -> {
                            }
                    )
                    .create();

            alertDialog.show();
        }
    }

    @Override // PairingContract.ThePresenter
    @SuppressLint("RestrictedApi")
    public void changeDeviceName() {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;

        LayoutInflater mLayoutInflater = LayoutInflater.from(pairingView.getTheContext());
        View mView = mLayoutInflater.inflate(R.layout.alert_dialog_view_input, null, false);
        EditText userInput = mView.findViewById(R.id.editText);
        int padding = (int) (16 * pairingView.getTheContext().getResources().getDisplayMetrics().density);

        AlertDialog alertDialog = new AlertDialog.Builder(pairingView.getTheContext())
                .setTitle(R.string.title_change_name)
                .setMessage(R.string.instruction_change_name)
                .setView(mView, padding, 0, padding, 0)
                .setPositiveButton(R.string.caption_continue,
                        (dialog, whichButton) -> {
                            // Only Continue sends the text to the controller; Cancel closes the
                            // dialog with no change.
                            saveDeviceName(userInput.getText().toString());
                        })
                .setNegativeButton(R.string.caption_cancel,
                        (dialog, whichButton) -> {
                        }
                )
                .create();

        alertDialog.show();
    }

    private void saveDeviceName(String deviceName) {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable()) {
            // Re-reads the name once the set call returns, whatever its outcome, so the view shows
            // what the controller holds.
            mSdkManager.setRCName(deviceName, e -> {
                getControllerName();
            });
        }
    }

    private void saveDevicePassword(String devicePassword) {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable()) {
            // Re-reads the password once the set call returns, whatever its outcome, so the view
            // shows the stored value.
            mSdkManager.setRCPassword(devicePassword, e -> {
                getControllerPasword();
            });
        }
    }

    @Override // PairingContract.ThePresenter
    @SuppressLint("RestrictedApi")
    public void changeDevicePassword() {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;

        LayoutInflater mLayoutInflater = LayoutInflater.from(pairingView.getTheContext());
        View mView = mLayoutInflater.inflate(R.layout.alert_dialog_view_input, null, false);
        EditText userInput = mView.findViewById(R.id.editText);
        int padding = (int) (16 * pairingView.getTheContext().getResources().getDisplayMetrics().density);

        AlertDialog alertDialog = new AlertDialog.Builder(pairingView.getTheContext())
                .setTitle(R.string.title_change_password)
                .setMessage(R.string.instruction_change_password)
                .setView(mView, padding, 0, padding, 0)
                .setPositiveButton(R.string.caption_continue,
                        (dialog, whichButton) -> {
                            saveDevicePassword(userInput.getText().toString());
                        })
                .setNegativeButton(R.string.caption_cancel,
                        (dialog, whichButton) -> {
                        }
                )
                .create();
                alertDialog.show();
    }

    /**
     * Looks up the available master whose name equals the name in the view, then connects with
     * that id and the view's password; needs a connected controller and a live view.
     */
    private void connectToMasterController() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            PairingContract.TheView pairingView = mView.get();
            if (pairingView == null) return;

                String deviceName = pairingView.getDeviceName();
                Timber.tag(TAG).v("Name entered is " + deviceName);
                String devicePassword = pairingView.getDevicePassword();

                mSdkManager.getAvailableMasters(new CallbackTwoParams<SDKRCMasterInformation[], SDKError>() {
                    @Override
                    public void onSuccess(SDKRCMasterInformation[] sdkrcMasterInformations) {
                        // The first name that matches wins; if none does, masterId stays 0 and the
                        // connection is still attempted with id 0.
                        int masterId = 0;
                        for (int i = 0; i < sdkrcMasterInformations.length; i++) {
                            if (deviceName.equals(sdkrcMasterInformations[i].getName())) {
                                masterId = sdkrcMasterInformations[i].getId();
                                break;
                            }
                        }
                        Timber.tag(TAG).v("Id of the master is " + masterId);

                        // Only id, name and password are supplied; the last two fields are passed
                        // as null.
                        SDKRCMasterInformation masterInformation = new SDKRCMasterInformation(
                                masterId,
                                deviceName,
                                devicePassword,
                                null,
                                null
                        );

                        mSdkManager.connectToMaster(TAG, masterInformation, new CallbackTwoParams<Wrapper<StatusOfConnectionToMaster>, SDKError>() {
                            @Override
                            public void onSuccess(Wrapper<StatusOfConnectionToMaster> statusOfConnectionToMasterWrapper) {
                                // The connected name is recorded in both the view and
                                // PairingManager, which lets initializeRecyclerViewContent restore
                                // it later.
                                pairingView.setConnectedControllerName(pairingView.getDeviceName());
                                mPairingManager.setConnectedControllerName(pairingView.getDeviceName());
                                mTryAgainConnectToMasterCounter = 0;
                            }

                            @Override
                            public void onError(SDKError sdkError) {
                                // retry up to 5 times before giving up
                                if (mTryAgainConnectToMasterCounter < 5) {
                                    // Each retry repeats the whole sequence, including a fresh
                                    // master lookup, and the counter is reset only when an attempt
                                    // succeeds or the limit is reached.
                                    connectToMasterController();
                                    mTryAgainConnectToMasterCounter++;
                                } else {
                                    mTryAgainConnectToMasterCounter = 0;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(SDKError sdkError) {
                        // A failed master lookup ends the sequence and resets the counter for the
                        // next attempt.
                        mTryAgainConnectToMasterCounter = 0;
                    }
                });
        }
    }

    @Override // PairingContract.ThePresenter
    public void initConnectionStatusData() {
        PairingContract.TheView pairingView = mView.get();
        if (pairingView == null) return;
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            // The mode arrives asynchronously, so the updateUI at the end of this method runs with
            // the mode that was set before the query.
            mSdkManager.getControllerMode(new CallbackTwoParams<Wrapper<RCControllerMode>, SDKError>() {
                @Override
                public void onSuccess(Wrapper<RCControllerMode> rcControllerModeWrapper) {
                    // The UI runnable reads the field rather than the callback argument, so it
                    // uses whatever mode the field holds when it runs.
                    mControllerMode = rcControllerModeWrapper;
                    pairingView.setControllerMode(mControllerMode);
                    pairingView.getTheContext().runOnUiThread(() -> {
                        if (mControllerMode.getReturnType() == RCControllerMode.MASTER) {
                            pairingView.setDeviceModeGroup(pairingView.getMasterModeCheckedId());
                        } else if (mControllerMode.getReturnType() == RCControllerMode.SLAVE) {
                            pairingView.setDeviceModeGroup(pairingView.getSlaveModeCheckedId());
                            // Slave mode also calls setDeviceMode directly so the slave layout is
                            // built; master mode only sets the radio group.
                            setDeviceMode(pairingView.getSlaveModeCheckedId());
                        }
                        pairingView.updateUI();
                    });
                }

                @Override
                public void onError(SDKError sdkError) {

                }
            }, null);

            queryPairingState();

        } else {
            // Without a connected controller the role falls back to UNKNOWN, so
            // initializeRecyclerViewContent restores nothing.
            mControllerMode = new Wrapper<RCControllerMode>(RCControllerMode.UNKNOWN);
            pairingView.setControllerMode(mControllerMode);
        }
        pairingView.updateUI();
    }

    @Override // PairingContract.ThePresenter
    public void listenToGimbalControlRequest() {
        if (mSdkManager != null && mSdkManager.getProductInstance() != null && mSdkManager.isRemoteControllerAvailable()) {
            mSdkManager.setGimbalControlRequestFromSlaveCallback(sdkRequestSlaveInfoGimbalControl -> {});
        }
    }

    @Override // PairingContract.ThePresenter
    public void listenToMasterConnected(Boolean isConnected) {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            mSdkManager.getRCConnectedMasterCredentials(TAG, new CallbackTwoParams<SDKRCMasterInformation, SDKError>() {
                @Override
                public void onSuccess(SDKRCMasterInformation sdkrcMasterInformation) {
                    PairingContract.TheView pairingView = mView.get();
                    if (pairingView != null) {
                        // The name is shown only when the SDK returns credentials; a null result
                        // leaves the view as it was.
                        if (sdkrcMasterInformation != null) {
                            pairingView.setConnectedControllerName(sdkrcMasterInformation.getName());
                        }
                    }
                }

                @Override
                public void onError(SDKError sdkError) {

                }
            });
        }
    }

    @Override
    public void initializeRecyclerViewContent() {
        // Only slave mode has a pilot list and connected master name to restore; both come from
        // cached state, with no new search or SDK call.
        if (mControllerMode.getReturnType() == RCControllerMode.SLAVE) {
            PairingContract.TheView pairingView = mView.get();
            if (pairingView != null) {
                if (mPilotDevices != null) {
                    pairingView.setDevices(mPilotDevices);
                }
            }

            if (pairingView != null) {
                if (mPairingManager.getConnectedControllerName() != null) {
                    pairingView.setConnectedControllerName(mPairingManager.getConnectedControllerName());
                }
            }
        }
    }

    @Override
    public void detach() {
        // Afterwards, callbacks that re-read the view get null and skip their UI work.
        mView.clear();
    }
}
