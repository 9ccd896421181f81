/*
 * Shows remote-controller pairing settings as the passive view of a PairingPresenter. The fragment
 * forwards button, radio and list clicks to the presenter, and the presenter pushes names,
 * passwords, device lists, controller mode and visibility changes back through the contract
 * setters. updateUI rebuilds the device list from mDevices and switches the pane between an
 * enabled state and a dimmed, collapsed one, depending on whether the SDK reports a connected
 * remote controller; master mode also exposes the pairing controls. The presenter is created in
 * onViewCreated before any view wiring, because initUI already calls it. It is detached in
 * onDestroyView, together with the connection-change receiver and the ButterKnife binding.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.PairingContract;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sdk.Wrapper;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class PairingFragment extends Fragment implements PairingContract.TheView {

    private static final String TAG = PairingFragment.class.getSimpleName();

    /**
     * Alpha for blocks while no remote controller is connected; ENABLED_ALPHA restores full
     * opacity.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1.0f;

    private Unbinder mUnbinder;

    /**
     * Starts as UNKNOWN; the presenter replaces it through setControllerMode, and updateUI resets
     * it to a new UNKNOWN wrapper whenever the controller is not connected.
     */
    private Wrapper<RCControllerMode> mControllerMode = new Wrapper<>(RCControllerMode.UNKNOWN);
    /**
     * Compared case-insensitively against list entries to highlight the controller that is already
     * connected.
     */
    private String mConnectedControllerName;
    private PairingPresenter mPairingPresenter;

    @BindView(R.id.displayed_device_name)
    TextView mControllerName;
    @BindView(R.id.displayed_device_password)
    TextView mControllerPassword;
    /**
     * Set from a tapped list row just before the presenter opens its master-connection popup, and
     * read back through getDeviceName.
     */
    private String mDeviceName;
    private String mDevicePassword;

    @BindView(R.id.btn_change_name)
    ImageButton mChangeNameButton;
    @BindView(R.id.btn_change_password)
    ImageButton mChangePasswordButton;

    @BindView(R.id.radio_group_device_mode)
    RadioGroup mDeviceModeGroup;
    @BindView(R.id.radio_mode_slave)
    Button mSlaveModeChecked;
    @BindView(R.id.radio_mode_master)
    Button mMasterModeChecked;
    @BindView(R.id.devices_recycler_view)
    RecyclerView mDeviceRecyclerView;
    @BindView(R.id.btn_search_devices)
    Button mSearchDevices;
    @BindView(R.id.btn_start_pairing)
    Button mStartPairingButton;
    @BindView(R.id.btn_stop_pairing)
    Button mStopPairingButton;
    @BindView(R.id.btn_request_gimbal)
    Button mGimbalButton;
    @BindView(R.id.available_devices_title)
    TextView mDeviceListTitle;

    @BindView(R.id.block_gimbal_control)
    RelativeLayout mGimbalControlLayout;
    @BindView(R.id.block_aircraft_pairing)
    RelativeLayout mAircraftPairingGroup;
    @BindView(R.id.block_device_mode)
    RelativeLayout mDeviceModeLayout;
    @BindView(R.id.block_device_name)
    RelativeLayout mDeviceNameLayout;
    @BindView(R.id.block_device_password)
    RelativeLayout mDevicePasswordLayout;
    @BindView(R.id.block_search)
    RelativeLayout mDeviceSearchLayout;

    private DeviceAdapter mAdapter;
    /**
     * Null until the presenter calls setDevices; the adapter shows an empty list while it is null.
     */
    private String[] mDevices = null;

    /**
     * Listens for the same connection-change action as the packet test pane; each broadcast asks
     * the presenter to reload connection status.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PairingFragment.this.onProductChange();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pairing_pane, container, false);
        // Looked up directly so the layout manager is in place before updateUI sets an adapter; a
        // RecyclerView without a layout manager lays out no rows.
        mDeviceRecyclerView = view.findViewById(R.id.devices_recycler_view);
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before initUI, since the listeners and the updateUI call at the end of initUI
        // all use it.
        mPairingPresenter = new PairingPresenter(this);
        initUI(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("fpv_tutorial_connection_change");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so the pane reflects connection or mode changes made while it was
        // hidden.
        mPairingPresenter.initConnectionStatusData();
        mPairingPresenter.listenToGimbalControlRequest();
        mPairingPresenter.listenToMasterConnected(false);
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(mReceiver);
        // Teardown order: broadcasts stop first, then the presenter is detached so it stops
        // calling back, and only then are the ButterKnife views it would touch unbound.
        mPairingPresenter.detach();
        mUnbinder.unbind();
        mDeviceRecyclerView = null;
        super.onDestroyView();
    }

    private void initUI(View view) {
        mUnbinder = ButterKnife.bind(this, view);
        mStartPairingButton.setOnClickListener(v -> mPairingPresenter.startPairing());
        mStopPairingButton.setOnClickListener(v -> mPairingPresenter.stopPairing());
        mSearchDevices.setOnClickListener(v -> mPairingPresenter.searchDevices());
        mGimbalButton.setOnClickListener(v -> mPairingPresenter.requestGimbalAccess());
        // RadioGroup.check also fires this listener, so a presenter call to setDeviceModeGroup
        // reaches setDeviceMode as well.
        mDeviceModeGroup.setOnCheckedChangeListener((group, checkedId) -> mPairingPresenter.setDeviceMode(checkedId));
        mChangeNameButton.setOnClickListener(v -> mPairingPresenter.changeDeviceName());
        mChangePasswordButton.setOnClickListener(v -> mPairingPresenter.changeDevicePassword());
        updateUI();
    }

    @Override
    public void updateUI() {
        // The adapter below is built from mDevices after this call, so a list the presenter
        // supplies through setDevices during the call is the one shown.
        mPairingPresenter.initializeRecyclerViewContent();

        // A new adapter replaces the old one on every updateUI, so a changed list needs no notify
        // calls.
        mAdapter = new DeviceAdapter(mDevices);

        mDeviceRecyclerView.setAdapter(mAdapter);

        SDKManager sdkManager = SDKFactory.INSTANCE.getSDKManager();
        // All three checks must pass; a null manager, or a controller that is available but not
        // connected, takes the dimmed branch.
        if (sdkManager != null && sdkManager.isRemoteControllerAvailable() && sdkManager.isRemoteControllerConnected()) {
            mDeviceModeLayout.setAlpha(ENABLED_ALPHA);
            mDeviceNameLayout.setAlpha(ENABLED_ALPHA);
            mDeviceSearchLayout.setAlpha(ENABLED_ALPHA);
            mDeviceModeGroup.setVisibility(View.VISIBLE);
            mControllerName.setVisibility(View.VISIBLE);
            mChangeNameButton.setVisibility(View.VISIBLE);
            mDeviceRecyclerView.setVisibility(View.VISIBLE);
            // Only MASTER shows the pairing buttons and the password block. In other modes those
            // views, the search button and the gimbal block keep their current visibility, which
            // the presenter sets through its visibility setters.
            if (mControllerMode.getReturnType() == RCControllerMode.MASTER) {
                mAircraftPairingGroup.setAlpha(ENABLED_ALPHA);
                mStartPairingButton.setVisibility(View.VISIBLE);
                mStopPairingButton.setVisibility(View.VISIBLE);
                mDevicePasswordLayout.setVisibility(View.VISIBLE);
            }
        } else {
            mDeviceModeLayout.setAlpha(DISABLED_ALPHA);
            mDeviceNameLayout.setAlpha(DISABLED_ALPHA);
            mDeviceSearchLayout.setAlpha(DISABLED_ALPHA);
            mAircraftPairingGroup.setAlpha(DISABLED_ALPHA);
            mDeviceModeGroup.setVisibility(View.GONE);
            mSearchDevices.setVisibility(View.GONE);
            mStartPairingButton.setVisibility(View.GONE);
            mStopPairingButton.setVisibility(View.GONE);
            mGimbalControlLayout.setVisibility(View.GONE);
            mDevicePasswordLayout.setVisibility(View.GONE);
            mControllerName.setVisibility(View.GONE);
            mChangeNameButton.setVisibility(View.GONE);
            mDeviceRecyclerView.setVisibility(View.GONE);
            // A fresh UNKNOWN wrapper, so a wrapper the presenter still holds from
            // getControllerMode no longer affects this view, and after a reconnect the master
            // controls appear only once the mode is set again.
            mControllerMode = new Wrapper<RCControllerMode>(RCControllerMode.UNKNOWN);
        }
    }

    protected void onProductChange() {
        Timber.tag(TAG).v("onProductChange");
        mPairingPresenter.initConnectionStatusData();
    }

    @Override
    public Wrapper<RCControllerMode> getControllerMode() {
        // Returns the live wrapper held in the field, not a copy.
        return mControllerMode;
    }

    @Override
    public void setControllerMode(Wrapper<RCControllerMode> mControllerMode) {
        this.mControllerMode = mControllerMode;
    }

    @Override
    public void setDevices(String[] mDevices) {
        // Takes effect on the next updateUI, which builds the adapter from this array.
        this.mDevices = mDevices;
    }

    @Override
    public String getDevicePassword() {
        return mDevicePassword;
    }

    @Override
    public void setDevicePassword(String mDevicePassword) {
        this.mDevicePassword = mDevicePassword;
    }

    @Override
    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public void setConnectedControllerName(String mConnectedControllerName) {
        this.mConnectedControllerName = mConnectedControllerName;
        Timber.tag(TAG).v("Connected controller name: " + this.mConnectedControllerName);
    }

    @NotNull
    @Override
    public Activity getTheContext() {
        return getActivity();
    }

    @Override
    public void deviceListTitle(@NotNull String s) {
        mDeviceListTitle.setText(s);
    }

    @Override
    public void setDevicePasswordLayoutVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden block gives up its layout space; the other
        // visibility setters below work the same way.
        mDevicePasswordLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSearchButtonVisible(boolean isVisible) {
        mSearchDevices.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAlphaForAircraftPairingLayout(float alpha) {
        mAircraftPairingGroup.setAlpha(alpha);
    }

    @Override
    public void setStartPairingButtonVisible(boolean isVisible) {
        mStartPairingButton.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    @Override
    public void setStopPairingButtonVisible(boolean isVisible) {
        mStopPairingButton.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGimbalControlLayoutVisible(boolean isVisible) {
        mGimbalControlLayout.setVisibility(isVisible? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRCName(@NotNull String name) {
        mControllerName.setText(name);
    }

    @Override
    public void setRCPassword(@NotNull String password) {
        mControllerPassword.setText(password);
    }

    @Override
    public void setDeviceModeGroup(int mode) {
        // Takes a view id such as those returned by getSlaveModeCheckedId or
        // getMasterModeCheckedId.
        mDeviceModeGroup.check(mode);
    }

    @Override
    public int getSlaveModeCheckedId() {
        // Lets the presenter match the checkedId it receives in setDeviceMode against each radio
        // button without knowing the resource ids.
        return mSlaveModeChecked.getId();
    }

    @Override
    public int getMasterModeCheckedId() {
        return mMasterModeChecked.getId();
    }

    /**
     * Shows the array it was given as plain text rows inflated from pane_list_item.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {

        private String[] mDevices;

        public DeviceAdapter(String[] devices) {
            mDevices = devices;
        }

        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.pane_list_item, parent, false);
            return new DeviceHolder(view);
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position) {
            final String item = mDevices[position];
            holder.itemTextView.setText(item);
            // equalsIgnoreCase returns false for a null name, so no row is highlighted until
            // setConnectedControllerName is called; in MASTER mode no row is highlighted at all.
            if (mDevices[position].equalsIgnoreCase(mConnectedControllerName) &&
                    mControllerMode.getReturnType() != RCControllerMode.MASTER) {
                holder.itemTextView.setTextColor(getResources().getColor(R.color.theme_1));
            } else {
                // Rows are recycled, so a row that was highlighted earlier must be reset to the
                // colours saved when its holder was created.
                holder.itemTextView.setTextColor(holder.defaultTextColors);
            }
            // Replaces the holder's own click listener on the same view; the name is stored first
            // so the presenter can read it through getDeviceName.
            holder.itemFullView.setOnClickListener(v -> {
                mDeviceName = mDevices[position];
                mPairingPresenter.createPopupMasterConnectionWindow();
            });
        }

        @Override
        public int getItemCount() {
            // Zero when no list has been set, so onBindViewHolder never indexes a null array.
            return null != mDevices ?  mDevices.length : 0;
        }
    }

    private class DeviceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView itemTextView;
        public View itemFullView;
        /**
         * Captured from the freshly inflated row, before any highlight, so the default colours can
         * be restored on rebind.
         */
        private ColorStateList defaultTextColors;

        public DeviceHolder(View itemView) {
            super(itemView);
            // The listener that onBindViewHolder sets on itemFullView, which is this same view,
            // replaces this one, so onClick below does not run once a row is bound.
            itemView.setOnClickListener(this);
            itemFullView = itemView;
            itemTextView = itemView.findViewById(R.id.item_text);
            defaultTextColors = itemTextView.getTextColors();
        }

        @Override
        public void onClick(View v) {
        }
    }
}
