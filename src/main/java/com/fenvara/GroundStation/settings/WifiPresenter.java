/*
 * Drives a Wi-Fi P2P pairing screen on which the device either starts a server or searches for
 * peers and connects to one as a client. Button handlers call NetworkDiscoveryUseCase and then
 * enable, disable or fade blocks of the view. Callbacks from the use case's listener feed device
 * lists and connection events back in, and most of them post their UI work through runOnUiThread.
 * mClientConnected caches the use case's client state for the video-source listener. When the
 * offline-mode preference is set, neither use case is created, and checkOfflineMode disables the
 * view instead.
 */
package com.fenvara.GroundStation.settings;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.p2p.WifiP2pDevice;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.PilotingPresenter;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.WifiContract;
import com.fenvara.GroundStation.transmission.connection.NetworkDiscoveryUpdateListener;
import com.fenvara.GroundStation.usecases.NetworkDiscoveryUseCase;
import com.fenvara.GroundStation.usecases.SourceSelectUseCase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WifiPresenter extends BasePresenter<WifiContract.TheView> implements WifiContract.ThePresenter {

    /**
     * These role strings are shown through view.setDeviceRole; setPairingDeviceRole falls back to
     * the literal "Undefined" when neither role applies.
     */
    public static final String DEVICE_ROLE_SERVER = "SERVER";
    public static final String DEVICE_ROLE_CLIENT = "CLIENT";
    /**
     * These labels are written to the server button, and updateOnConnectionStopped reads the label
     * back, ignoring case, to tell whether a server is running.
     */
    public static final String START_SERVER = "START";
    public static final String STOP_SERVER = "STOP";
    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1.0f;
    /**
     * Every access goes through get() and a null check, because detach clears the reference and
     * listener callbacks may still arrive later.
     */
    private WeakReference<WifiContract.TheView> mView;
    /**
     * Starts empty and is replaced whole by the use case's lists; getDevices returns this same
     * reference.
     */
    private List<WifiP2pDevice> mDevices = new ArrayList<>();
    private NetworkDiscoveryUseCase mNetworkDiscoveryUseCase;
    private SourceSelectUseCase mSourceSelectUseCase;
    /**
     * Stays "0", because nothing in this class assigns it again after this line.
     */
    private String mStringTest = "0";
    /**
     * Read once from preferences, so a change to the preference only takes effect in a new
     * presenter.
     */
    private boolean mIsInOfflineMode;
    /**
     * Null until confirmButtonPresssed reads it from the view; connectionStarted saves it as the
     * connecting text.
     */
    private String mDeviceName;
    private boolean mClientConnected = false;

    public WifiPresenter(WifiContract.TheView mainActivityView) {
        super(mainActivityView);
        mView = new WeakReference<>(mainActivityView);

        // In offline mode both use-case fields stay null and no listeners are registered.
        mIsInOfflineMode = GroundStationManager.getPreferencesAccessor().getUserOptedSaveOfflineMode();
        if (!mIsInOfflineMode) {
            mNetworkDiscoveryUseCase = new NetworkDiscoveryUseCase();
            mSourceSelectUseCase = new SourceSelectUseCase();

            setThisDeviceName();
            // Runs after the use case is created, because it queries the use case for server and
            // client state.
            setPairingDeviceRole();

            mDevices = mNetworkDiscoveryUseCase.getDevices();

            mNetworkDiscoveryUseCase.setNetworkDiscoveryUpdateListener(new NetworkDiscoveryUpdateListener() {
                @Override
                public void onDevicesAvailable(List<WifiP2pDevice> devices) {
                    // The list is replaced before the view is told to refresh, so the view's
                    // read-back through getDevices sees the new devices.
                    mDevices = devices;
                    WifiContract.TheView view = mView.get();
                    if (view != null) {
                        view.updateDevices();
                    }
                    Timber.tag("WifiPresenter").v("Pairing device status: inside onConnectionStarted");
                }

                @Override
                public void onConnectionStarted(String connectedDeviceName) {
                    Timber.tag("WifiPresenter").v("Connection started info from onConnectionStarted");
                    // connectionStarted posts its own UI changes, so this call needs no
                    // runOnUiThread here.
                    connectionStarted();
                }

                @Override
                public void onConnectionStopped() {
                    WifiContract.TheView view = mView.get();
                    if (view == null) {
                        return;
                    }
                    // Posted to the UI thread because updateOnConnectionStopped may run the
                    // disconnect and stop handlers, which change many widgets.
                    view.getTheContext().runOnUiThread(WifiPresenter.this::updateOnConnectionStopped);
                }

                @Override
                public void onConnectionFailed() {
                    WifiContract.TheView view = mView.get();
                    if (view == null) {
                        return;
                    }
                    // The UI is reset before the failure notice is shown, so the user sees the
                    // notice over the cleared screen.
                    view.getTheContext().runOnUiThread(() -> {
                        WifiPresenter.this.updateOnConnectionStopped();
                        view.notifyUserOnConnectionFailed();
                    });
                }

                @Override
                public void onConnectionError(int errorCode) {
                    WifiContract.TheView view = mView.get();
                    if (view == null) {
                        return;
                    }
                    view.getTheContext().runOnUiThread(() -> {
                        // Only error code 1 produces a message; any other code is dropped without
                        // notice.
                        if (errorCode == 1) {
                            view.notifyUserOnAppUpdateNecessary();
                        }
                    });
                }
            });
            // Each source change passes the value mClientConnected holds at that moment, not a
            // fresh query of the use case.
            mSourceSelectUseCase.setSourceChangeListener(sourceType -> updateServerBlockOnVideoSourceChange(sourceType, mClientConnected));
        }

        Timber.tag("WifiPresenter").v("WifiPresenter created");
    }

    @Override
    public void detach() {
        // Listeners are removed before destroy so that this presenter stops receiving callbacks;
        // the null checks cover offline mode, where the use cases were never created.
        if (mNetworkDiscoveryUseCase != null) {
            mNetworkDiscoveryUseCase.setNetworkDiscoveryUpdateListener(null);
            mNetworkDiscoveryUseCase.destroy();
        }

        if (mSourceSelectUseCase != null) {
            mSourceSelectUseCase.setSourceChangeListener(null);
            mSourceSelectUseCase.destroy();
        }
        mView.clear();
    }

    @Override
    public void searchButtonPressed() {
        // A search is started even when the view is gone; the view part clears the chosen name and
        // shows an enabled device list.
        mNetworkDiscoveryUseCase.searchForAvailableDevices();
        WifiContract.TheView view = mView.get();
        if (view != null) {
            view.setDeviceName(null);
            view.updateDevices();
            view.setRecyclerViewEnabled(true);
            view.setRecyclerViewVisible(true);
        }
    }

    @Override
    public void confirmButtonPresssed() {
        WifiContract.TheView view = mView.get();
        if (view != null) {
            // If the view is gone, no connection is attempted and mDeviceName keeps its old value.
            mDeviceName = view.getDeviceName();
            mNetworkDiscoveryUseCase.connectToChosenDevice(mDeviceName);
        }
    }

    @Override
    public void disconnectButtonPresssed() {
        WifiContract.TheView view = mView.get();
        if (view != null) {
            mNetworkDiscoveryUseCase.disconnectClient();
            // The flag is refreshed before changeSource(0), so a source listener fired by that
            // change sees the post-disconnect state and can re-enable the server block.
            mClientConnected = mNetworkDiscoveryUseCase.isClientConnected();
            changeSource(0);
            view.setDeviceName(null);
            view.setSearchButtonEnabled(true);
            view.setDisconnectButtonEnabled(false);
            view.setServerBlockAlpha(ENABLED_ALPHA);
            view.setServerButtonEnabled(true);
            view.setServerInstructionVisible(true);
            view.setRecyclerViewEnabled(false);
            view.setRecyclerViewVisible(false);
            // The radio group is set from getCurrentSource after the reset to source 0 has been
            // requested.
            view.setVideoSourceGroup(getCurrentSource());
            view.updateDevices();
        }
    }


    @Override
    public void stopServerButtonPresssed() {

        WifiContract.TheView view = mView.get();

        if (view != null) {
            // The server is stopped only while a view exists, but setPairingDeviceRole below runs
            // in either case.
            mNetworkDiscoveryUseCase.stopServer();

            view.setServerButtonText(START_SERVER);
            view.setDisconnectButtonEnabled(false);
            Timber.tag("WifiFragment").v("Stop pressed");
            view.setRecyclerViewVisible(false);
            view.setBlockSearchAlpha(ENABLED_ALPHA);
            view.setSearchButtonEnabled(true);
            view.setRecyclerViewEnabled(true);
            view.setServerButtonEnabled(true);
            view.setSearchButtonEnabled(true);
            view.setServerInstructionText(R.string.instruction_start_server_to_stream);
        }
        setPairingDeviceRole();
    }

    @Override
    public void startServerButtonPressed() {
        // Unlike the stop handler, the server is started even when the view is gone.
        mNetworkDiscoveryUseCase.startServer();

        WifiContract.TheView view = mView.get();
        if (view != null) {
            view.setServerButtonText(STOP_SERVER);
            view.setDisconnectButtonEnabled(false);
            view.setBlockSearchAlpha(DISABLED_ALPHA);
            view.setSearchButtonEnabled(false);
            view.setRecyclerViewEnabled(false);
            view.setRecyclerViewVisible(false);
            view.setServerInstructionText(R.string.instruction_server_is_running);
        }
        // The role is refreshed after startServer, so a server the use case now reports as started
        // shows as SERVER.
        setPairingDeviceRole();
        Timber.tag("WifiFragment").v("Server pressed");
    }

    @Override
    public List<WifiP2pDevice> getDevices() {
        return mDevices;
    }

    @Override
    public String getString() {
        return mStringTest;
    }

    public void setThisDeviceName() {
        WifiContract.TheView view = mView.get();
        // getDefaultAdapter returns null on hardware without Bluetooth; in that case, or with no
        // view, no name is set.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (view != null && adapter != null) {
            view.setThisDeviceName(adapter.getName());
        }
    }

    @Override
    public void checkConnectionStopped() {
        // Applies the same UI reset as the onConnectionStopped callback, but only when the use
        // case reports the connection as stopped.
        if(mNetworkDiscoveryUseCase.isConnectionStopped()) {
            updateOnConnectionStopped();
        }
    }

    public void setPairingDeviceRole() {
        WifiContract.TheView view = mView.get();
        if (view != null) {
            boolean isServerStarted = mNetworkDiscoveryUseCase.isSeverStarted();
            boolean isClientConnected = mNetworkDiscoveryUseCase.isClientConnected();
            // When the use case reports both states, the server check comes first, so SERVER wins.
            if (isServerStarted) {
                view.setDeviceRole(DEVICE_ROLE_SERVER);
            } else if (isClientConnected) {
                view.setDeviceRole(DEVICE_ROLE_CLIENT);
            } else {
                view.setDeviceRole("Undefined");
            }
        }
    }

    public void connectionStarted() {

        // Saves mDeviceName, which is still null if no device was confirmed on this screen.
        saveConnectingText(mDeviceName);

        mNetworkDiscoveryUseCase.isSeverStarted();
        // The flag is stored in the field before posting, so the UI block reads the value fetched
        // here.
        mClientConnected = mNetworkDiscoveryUseCase.isClientConnected();
        WifiContract.TheView view = mView.get();
        if (view != null) {
            Timber.tag("WifiFragmentCheck").v("Device name after onConnection: " + mDeviceName);
            view.getTheContext().runOnUiThread(() -> {
                // Only the client side locks the search and server controls; if the flag is false,
                // nothing in the UI changes.
                if (mClientConnected) {
                    view.setSearchButtonEnabled(false);
                    view.setDisconnectButtonEnabled(true);
                    view.setServerBlockAlpha(DISABLED_ALPHA);
                    view.setServerButtonEnabled(false);
                    view.setServerInstructionVisible(false);
                    view.setRecyclerViewEnabled(false);
                    Timber.tag("WifiFragmentCheck").v("Client connected: true ");
                    view.updateDevices();
                }
            });
        }

        // Runs on the calling thread, outside the posted block, so the camera start can happen
        // before the UI updates above.
        if (view != null && view.getTheContext() instanceof MainActivity) {
            PilotingPresenter presenter = ((MainActivity) view.getTheContext()).getPresenter();
            if (presenter != null) {
                presenter.startCameraButtonPressed(true);
            }
        }
    }

    public void automaticDisconnect() {
        // Only the use case is told to disconnect; mClientConnected and the view keep their state
        // until something else refreshes them.
        mNetworkDiscoveryUseCase.disconnectClient();
    }

    @Override
    public void saveConnectingText(String string) {
        mNetworkDiscoveryUseCase.saveConnectingText(string);
    }

    @Override
    public String getConnectingText() {
        return mNetworkDiscoveryUseCase.getConnectingText();
    }

    @Override
    public boolean checkOfflineMode() {
        // The view is disabled again on every call while offline mode is set.
        if (mIsInOfflineMode) {
            WifiContract.TheView view = mView.get();
            if (view != null) {
                view.disableUI();
            }
            return true;
        } else {
            return false;
        }
    }

    public void updateOnConnectionStopped(){
        WifiContract.TheView view = mView.get();
        if (view == null) { return; }
        // The widgets serve as the record of state: an enabled disconnect button stands for a
        // connected client, and a button reading "STOP" stands for a running server. For example,
        // a running server whose button shows "STOP" is stopped and its label reset to "START".
        if (view.isDisconnectButtonEnabled()) {
            disconnectButtonPresssed();
        }
        if (STOP_SERVER.equalsIgnoreCase(view.getServerButtonText())) {
            stopServerButtonPresssed();
        }
    }

    public void updateServerBlockOnVideoSourceChange(int videoSource, boolean isClientConnected) {
        WifiContract.TheView view = mView.get();
        if (view == null) { return; }

        // Source 1 always greys out the server block; source 0 restores it only when no client is
        // connected; any other value changes nothing.
        if (videoSource == 1) {
            view.setServerBlockAlpha(DISABLED_ALPHA);
            view.setServerButtonEnabled(false);
            view.setServerInstructionVisible(false);
        }

        if (videoSource == 0 && !isClientConnected) {
            view.setServerBlockAlpha(ENABLED_ALPHA);
            view.setServerButtonEnabled(true);
            view.setServerInstructionVisible(true);
        }
    }

    @Override
    public int getCurrentSource() {
        // Delegates to the source use case, which is null in offline mode.
        return mSourceSelectUseCase.getCurrentSource();
    }

    @Override
    public void changeSource(int sourceType) {
        mSourceSelectUseCase.changeSource(sourceType);
    }

    @Override
    public boolean isClientConnected() {
        // Returns the cached flag, which changes only in disconnectButtonPresssed and
        // connectionStarted.
        return mClientConnected;
    }
}
