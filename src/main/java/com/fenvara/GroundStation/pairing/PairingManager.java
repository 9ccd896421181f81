package com.fenvara.GroundStation.pairing;

import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;

import kotlin.Unit;

import timber.log.Timber;

/**
 * Outlives the pairing screen: it keeps the names of the pilot (master) controllers found by the
 * last search, the name of the controller this one is connected to, and whether the pairing
 * screen was already shown once.
 */
public class PairingManager {

    private static final String TAG = PairingManager.class.getSimpleName();

    public interface PilotDeviceListUpdateListener {
        void onPilotDeviceListUpdate(String[] pilotDevices);
    }

    private String[] mCurrentDevices = new String[0];
    private PilotDeviceListUpdateListener mListener;
    private String mConnectedControllerName;
    private boolean mIsFirstFragmentInstatiation = true;

    public String[] getListOfCurrentDevices() {
        return mCurrentDevices;
    }

    public void setPilotDeviceListUpdateListener(PilotDeviceListUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Asks the SDK for pilot controllers. Every list the SDK reports replaces the current one and
     * goes to the listener. Nothing happens without an available controller.
     */
    public void startSearch() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        if (sdkManager == null || !sdkManager.isRemoteControllerAvailable()) return;
        sdkManager.startMasterSearching(error -> {
            Timber.tag(TAG).e("Master search failed: " + error.getDescription());
            return Unit.INSTANCE;
        }, masters -> {
            String[] names = new String[masters.length];
            for (int i = 0; i < masters.length; i++) {
                names[i] = masters[i].getName();
            }
            mCurrentDevices = names;
            if (mListener != null) {
                mListener.onPilotDeviceListUpdate(names);
            }
            return Unit.INSTANCE;
        });
    }

    public String getConnectedControllerName() {
        return mConnectedControllerName;
    }

    public void setConnectedControllerName(String connectedControllerName) {
        mConnectedControllerName = connectedControllerName;
    }

    public boolean isFirstFragmentInstatiation() {
        return mIsFirstFragmentInstatiation;
    }

    public void setIsFirstFragmentInstatiation(boolean isFirstFragmentInstatiation) {
        mIsFirstFragmentInstatiation = isFirstFragmentInstatiation;
    }
}
