/*
 * Carries out the view's start and stop pairing requests through the SDK manager and refreshes the
 * view on its UI thread when the SDK answers. Each request needs the remote controller to be
 * available and connected. It sends the SDK call and then queries the pairing state right away,
 * and a successful query also refreshes the view. The pairing state value and the errors are never
 * read, so every outcome is only a refresh.
 */
package com.fenvara.GroundStation.settings;

import com.fenvara.GroundStation.contracts.AircraftPairingContract;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.sdk.CallbackTwoParams;
import com.fenvara.GroundStation.sdk.SDKError;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.SDKPairingState;
import com.fenvara.GroundStation.sdk.Wrapper;

import java.lang.ref.WeakReference;

public class AircraftPairingPresenter extends BasePresenter<AircraftPairingContract.TheView> implements AircraftPairingContract.ThePresenter {

    /**
     * A weak reference keeps the presenter from holding the fragment alive, and detach clears it.
     */
    private WeakReference<AircraftPairingContract.TheView> mView;
    /**
     * Read once at construction; if it is null, every operation here does nothing.
     */
    private SDKManager mSdkManager;

    public AircraftPairingPresenter(AircraftPairingContract.TheView view) {
        super(view);
        mView = new WeakReference<>(view);
        mSdkManager = SDKFactory.INSTANCE.getSDKManager();
    }

    @Override
    public void startPairing() {
        AircraftPairingContract.TheView view = mView.get();
        if (view != null) {
            if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
                //Start Pairing

                mSdkManager.startPairing(error -> {
                    // The callback uses the view captured above rather than rereading mView, and
                    // it checks for a null activity because the fragment may have been detached.
                    if (view.getTheContext() != null) {
                        view.getTheContext().runOnUiThread(view::updateUI);
                    }
                });

                // The state query is sent at once and does not wait for the start callback.
                queryPairingState();
            }
        }
    }

    private void queryPairingState() {
        // The query needs only availability, not a live connection.
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable()) {
            mSdkManager.getPairingState(new CallbackTwoParams<Wrapper<SDKPairingState>, SDKError>() {
                @Override
                public void onSuccess(final Wrapper<SDKPairingState> sdkPairingStateWrapper) {
                    AircraftPairingContract.TheView view = mView.get();
                    if (view != null) {
                        view.getTheContext().runOnUiThread(view::updateUI);
                    }
                }

                @Override
                public void onError(final SDKError sdkError) {

                }
            });
        }
    }

    @Override
    public void stopPairing() {
        if (mSdkManager != null && mSdkManager.isRemoteControllerAvailable() && mSdkManager.isRemoteControllerConnected()) {
            // The error argument is not checked, so the view refreshes whether stopping succeeded
            // or failed.
            mSdkManager.stopPairing(error -> {
                AircraftPairingContract.TheView view = mView.get();
                if (view != null) {
                    view.getTheContext().runOnUiThread(view::updateUI);
                }
            });
            queryPairingState();
        }
    }

    @Override
    public void detach() {
        // Keep the reference object so late SDK callbacks find no view instead of failing
        mView.clear();
    }
}
