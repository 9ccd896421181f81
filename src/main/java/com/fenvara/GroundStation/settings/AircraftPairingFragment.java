/*
 * Shows the aircraft pairing controls and enables them only while the SDK manager reports the
 * remote controller as both available and connected. onViewCreated creates the presenter, binds
 * the views and registers a broadcast receiver for a connection-change action, and every broadcast
 * re-runs updateUI. The start and stop buttons hand off to the presenter, which calls the SDK and
 * later asks this view to refresh on the UI thread. onDestroyView unregisters the receiver and
 * detaches the presenter, undoing what onViewCreated set up.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.AircraftPairingContract;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class AircraftPairingFragment extends Fragment implements AircraftPairingContract.TheView {

    private static final String TAG = PairingFragment.class.getSimpleName();
    /**
     * The pairing group is drawn at full opacity when the controller is ready and at 30% opacity
     * otherwise.
     */
    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.3f;

    private AircraftPairingPresenter mAircraftPairingPresenter;

    @BindView(R.id.block_aircraft_pairing)
    RelativeLayout mAircraftPairingGroup;

    @BindView(R.id.btn_start_pairing)
    Button mStartPairingButton;

    @BindView(R.id.btn_stop_pairing)
    Button mStopPairingButton;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aircraft_pairing, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created before initUI, so the click listeners never find a null
        // presenter.
        mAircraftPairingPresenter = new AircraftPairingPresenter(this);
        initUI(view);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("fpv_tutorial_connection_change");
        // The receiver is registered on the activity rather than the fragment, so it stays active
        // until onDestroyView unregisters it.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        if (mAircraftPairingPresenter != null) {
            // Detaching clears the presenter's weak view reference, so SDK callbacks that arrive
            // later skip the refresh.
            mAircraftPairingPresenter.detach();
        }
        super.onDestroyView();
    }

    //Init Ui
    private void initUI(View view) {
        // Fills the @BindView fields, which the listeners and updateUI below need.
        ButterKnife.bind(this, view);

        mStartPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAircraftPairingPresenter.startPairing();
            }
        });

        mStopPairingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAircraftPairingPresenter.stopPairing();
            }
        });

        // Shows the current controller state at once instead of waiting for the first connection
        // broadcast.
        updateUI();
    }

    @Override
    public void updateUI() {
        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        // When no SDK manager exists, nothing changes and the views keep their layout defaults.
        if (sdkManager != null) {
            // Both checks must pass: a controller that is available but not connected still hides
            // the buttons.
            if (sdkManager.isRemoteControllerAvailable() && sdkManager.isRemoteControllerConnected()) {
                mAircraftPairingGroup.setAlpha(ENABLED_ALPHA);
                mStartPairingButton.setVisibility(View.VISIBLE);
                mStopPairingButton.setVisibility(View.VISIBLE);
            } else {
                // Disable aircraft pairing settings
                mAircraftPairingGroup.setAlpha(DISABLED_ALPHA);
                mStartPairingButton.setVisibility(View.GONE);
                mStopPairingButton.setVisibility(View.GONE);
            }
        }
    }

    protected void onProductChange() {
        Timber.tag(TAG).v("onProductChange");

        updateUI();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The intent's contents are ignored; any broadcast with the registered action only
            // triggers a refresh.
            onProductChange();
        }
    };

    @NotNull
    @Override
    public Activity getTheContext() {
        // Returns null while the fragment is not attached, which is why startPairing's callback
        // checks it.
        return this.getActivity();
    }
}
