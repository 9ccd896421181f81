/*
 * Shows the Wi-Fi peer-to-peer streaming pane and serves as the view side of WifiContract, while
 * WifiPresenter holds the connection logic and drives the screen back through the setters and the
 * role and name callbacks. onCreateView inflates the layout, creates the presenter and fills the
 * device list before onViewCreated looks up the other views and wires the buttons, so the
 * presenter exists before any listener can call it. The fragment keeps the role, the chosen device
 * name and the connecting hint, which the list adapter reads each time it binds a row. Tapping a
 * row records the current SDK manager so that Disconnect can put that value back.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenvara.GroundStation.MainActivity;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.WifiContract;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.sdk.SDKManager;
import com.fenvara.GroundStation.sound.SoundSignalsManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class WifiFragment extends Fragment implements WifiContract.TheView {

    /**
     * Compared against the role stored by setDeviceRole to decide what the server button does and
     * which controls updateUI enables.
     */
    public static final String DEVICE_ROLE_SERVER = "SERVER";
    public static final String DEVICE_ROLE_CLIENT = "CLIENT";

    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.3f;

    private static int DEFAULT_CLIENT;

    private TextView mThisDeviceTextView;
    private TextView mDeviceRole;
    private TextView mDeviceStatus;

    private RelativeLayout mServerBlock;
    private RelativeLayout mBlockSearch;
    private RecyclerView mDeviceRecyclerView;
    private TextView mServerInstruction;
    private Button mDisconnectButton;
    private Button mServerButton;
    private Button mSearchButton;
    private RadioGroup mVideoSourceGroup;
    private TextView mIssuesWarning;

    private String mThisDeviceName;
    private String mDeviceRoleString;

    /**
     * Set when a row is tapped so the next bind of that row keeps the hint set locally instead of
     * asking the presenter for it; every bind of the matching row clears it again.
     */
    private Boolean mDeviceClicked = false;
    private String mConnectingText;
    private View mOfflineModeCoverView;
    private String mDeviceName;

    private DeviceAdapter mAdapter;
    private WifiPresenter mWifiPresenter;
    private Unbinder mUnbinder;
    private SoundSignalsManager mSoundManager;
    /**
     * Raised around checks made in code so the radio listener returns early and neither beeps nor
     * changes the source.
     */
    private boolean mEventIsSetProgrammatically;

    /**
     * Indexed by the presenter's source id: 0 selects the local button and 1 the Wi-Fi button, the
     * same ids the radio listener passes to setVideoSource.
     */
    private int[] mVideoSourceRadioButtonMatch = {
            R.id.radio_video_source_local,
            R.id.radio_video_source_wifi};

    /**
     * Holds the SDK manager found when a device row was tapped, possibly null; the flag below
     * tells Disconnect whether there is anything to restore.
     */
    private SDKManager mSdkManager = null;
    private boolean mSdkManagerCaptured = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.wifi_streaming_pane, container, false);
        mDeviceRecyclerView = view.findViewById(R.id.devices_recycler_view);
        mDeviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        FragmentActivity context = getActivity();
        if (context instanceof MainActivity)
            mSoundManager = ((MainActivity) context).getSoundManager();
        // The presenter must exist before updateDevices, which asks it for the device list and
        // sets the adapter on the recycler view found above.
        initPresenter();
        updateDevices();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);

    }

    private void initUI(View view) {
        mUnbinder = ButterKnife.bind(this, view);

        // Looked up before the offline check because disableUI shows this cover even when the rest
        // of the pane is never set up.
        mOfflineModeCoverView = (TextView) view.findViewById(R.id.offline_mode_wifi_streaming_warning);

        // In offline mode the method returns before any other view is found or any listener
        // attached, leaving the pane inert under the cover.
        if (mWifiPresenter.checkOfflineMode()) {
            return;
        }

        mIssuesWarning = view.findViewById(R.id.wifi_streaming_issues_warning);


        mThisDeviceTextView = view.findViewById(R.id.displayed_device_name);
        // The presenter is built in onCreateView and may hand over this device's name before the
        // views exist, so the stored name is applied here.
        if (mThisDeviceName != null){
            mThisDeviceTextView.setText(mThisDeviceName.toString());
        }
        mServerBlock = view.findViewById(R.id.block_server_mode);
        mBlockSearch = view.findViewById(R.id.block_search);
        mServerButton = view.findViewById(R.id.btn_server);
        mSearchButton = view.findViewById(R.id.btn_search_devices);
        mServerInstruction = view.findViewById(R.id.instruction_server);
        mSearchButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mWifiPresenter.searchButtonPressed();
            }
        });
        mDisconnectButton = view.findViewById(R.id.btn_disconnect);
        mDisconnectButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                mWifiPresenter.disconnectButtonPresssed();
                // Passes back whatever manager was captured on the last row tap, null included,
                // undoing the DJI default installed when none was set.
                if (mSdkManagerCaptured) SDKFactory.INSTANCE.setSDKManager(mSdkManager);
            }
        });
        mServerButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The button toggles: in the server role it stops the server, in any other role,
                // including none yet, it starts one.
                if (DEVICE_ROLE_SERVER.equals(mDeviceRoleString)){
                    mWifiPresenter.stopServerButtonPresssed();
                }
                else{
                    mWifiPresenter.startServerButtonPressed();
                }
            }
        });

        mVideoSourceGroup = view.findViewById(R.id.radio_group_video_source);
        mVideoSourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (mEventIsSetProgrammatically) return;
                mSoundManager.playSimpleBeep();
                if (checkedId == R.id.radio_video_source_local) {
                    setVideoSource(0);
                } else if (checkedId == R.id.radio_video_source_wifi) {
                    setVideoSource(1);
                }
            }
        });
        // The flag wraps the initial check so showing the presenter's current source does not play
        // a beep or send the same source back to it.
        mEventIsSetProgrammatically = true;
        mVideoSourceGroup.check(mVideoSourceRadioButtonMatch[mWifiPresenter.getCurrentSource()]);
        mEventIsSetProgrammatically = false;

        updateUI();
    }


    private void initPresenter(){
        mWifiPresenter = new WifiPresenter(this);
    }

    @Override
    public void updateDevices(){
        // Each call builds a new adapter over the presenter's current list instead of notifying
        // the old one, so rows are rebound from scratch.
        List<WifiP2pDevice> devices = mWifiPresenter.getDevices();
        Timber.tag("WifiFragmentString").v(mWifiPresenter.getString());
        for (int i = 0; i < devices.size(); i++)
            Timber.tag("WifiFragment").v("Device: " + i + " is " + devices.get(i));
        mAdapter = new DeviceAdapter(devices);
        mDeviceRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Applies the stored role to the controls; with no role yet the views keep their layout state,
     * and in either case the presenter then checks whether the connection has stopped.
     */
    public void updateUI(){

        if (mDeviceRoleString != null) {
            if (mDeviceRoleString.equals(DEVICE_ROLE_SERVER)) {
                // show mServerButton as 'stop'
                mServerButton.setEnabled(true);
                mServerButton.setText("STOP");

                // disable  searchButton and DisconnectButton
                mDisconnectButton.setEnabled(false);
                mBlockSearch.setAlpha(DISABLED_ALPHA);
                mSearchButton.setEnabled(false);
                mDeviceRecyclerView.setEnabled(false);
                mDeviceRecyclerView.setVisibility(View.INVISIBLE);
                mServerInstruction.setText(R.string.instruction_server_is_running);
            } else if (mDeviceRoleString.equals(DEVICE_ROLE_CLIENT)) {
                // disable searchButton
                mSearchButton.setEnabled(false);

                mServerButton.setText("START");

                // enable mDisconnectButton
                mDisconnectButton.setEnabled(true);
                // disable mServerButton
                mServerBlock.setAlpha(DISABLED_ALPHA);
                mServerButton.setEnabled(false);
                // hide server instruction, enable and show the device list
                mServerInstruction.setVisibility(View.GONE);
                mDeviceRecyclerView.setEnabled(true);
                mDeviceRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        // Runs for every role, null included, so the presenter can reset the controls after a
        // connection ends.
        mWifiPresenter.checkConnectionStopped();

    }

    @Override
    public void disableUI(){
        mOfflineModeCoverView.setVisibility(View.VISIBLE);
    }


    @Override
    public void setThisDeviceName(String thisDeviceName){
        mThisDeviceName = thisDeviceName;
    }

    @Override
    public void setDeviceRole(String deviceRole){
        // Only stored here; updateUI reads it to set the controls, and the server button listener
        // reads it on each tap.
        mDeviceRoleString = deviceRole;
        if (mDeviceRole != null) {
            if (mDeviceRoleString.equals(DEVICE_ROLE_SERVER)) {
                mDisconnectButton.setEnabled(false);
            } else if (mDeviceRoleString.equals(DEVICE_ROLE_CLIENT)) {
                mServerBlock.setAlpha(DISABLED_ALPHA);
                mServerButton.setEnabled(false);
            }
        }
    }

    @Override
    public String getDeviceName(){
        return mDeviceName;
    }

    @Override
    public void notifyUserOnConnectionFailed() {
        Toast.makeText(getActivity(), getResources().getString(R.string.error_wifi_connection_failure), Toast.LENGTH_LONG).show();
    }

    @Override
    public void notifyUserOnAppUpdateNecessary() {
        Toast.makeText(getActivity(), getResources().getString(R.string.error_client_app_update_necessary_for_good_wifi_streaming), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        // Detaches the presenter before the view goes away so it stops calling back into views
        // that are being destroyed.
        if (mWifiPresenter != null) mWifiPresenter.detach();
        super.onDestroyView();
    }


    /**
     * Row holder whose own click handler does nothing; onBindViewHolder replaces it with a
     * listener on the whole row.
     */
    private class DeviceHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView itemTextView;
        public TextView itemSecondTextView;
        public View itemFullView;
        private ColorStateList defaultTextColors;

        public DeviceHolder(View itemView){
            super(itemView);
            itemView.setOnClickListener(this);
            itemFullView = itemView;
            itemTextView = itemView.findViewById(R.id.item_text);
            itemSecondTextView = itemView.findViewById(R.id.item_text_2);
            // Saved so each bind can reset the label after a recycled row was shown in the
            // highlight colour.
            defaultTextColors = itemTextView.getTextColors();
            // The label's enabled look follows the search button at the moment the holder is
            // created, not at later binds.
            if (!mSearchButton.isEnabled()){
                itemTextView.setEnabled(false);
            }
            else{
                itemTextView.setEnabled(true);
            }

        }

        @Override
        public void onClick(View view){
        }
    }


    private class DeviceAdapter extends RecyclerView.Adapter<DeviceHolder> {
        private List<WifiP2pDevice> mDevices;

        public DeviceAdapter(List<WifiP2pDevice> devices){
            mDevices = devices;
        }

        @Override
        public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType){

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.pane_list_item, parent, false);

            return new DeviceHolder(view);
        }

        @Override
        public void onBindViewHolder(DeviceHolder holder, int position){

            WifiP2pDevice device = mDevices.get(position);
            holder.itemTextView.setText(device.deviceName);
            // Resets the colour first because a recycled holder may still carry the connected
            // highlight.
            holder.itemTextView.setTextColor(holder.defaultTextColors);
            // If this is the clicked device
            if (device.deviceName.toString().equalsIgnoreCase(mDeviceName)) {
                if (!mDeviceClicked){
                    // If the device wasn't just clicked, then update mConnectingText
                    mConnectingText = mWifiPresenter.getConnectingText();
                }
                mDeviceClicked = false;
                // A null or empty hint hides the second line so rows without a pending connection
                // show one line.
                if (mConnectingText==null || mConnectingText.equals("")){
                    holder.itemSecondTextView.setVisibility(View.GONE);
                }else{
                    holder.itemSecondTextView.setVisibility(View.VISIBLE);
                    holder.itemSecondTextView.setText(mConnectingText);
                }
            }

            // If the device is both clicked upon and connected to
            if (device.deviceName.toString().equalsIgnoreCase(mDeviceName) && (mWifiPresenter.isClientConnected())){
                holder.itemTextView.setTextColor(getResources().getColor(R.color.theme_1));
                mConnectingText = null;
                mWifiPresenter.saveConnectingText(mConnectingText);
                if (mConnectingText==null || mConnectingText.equals("")){
                    holder.itemSecondTextView.setVisibility(View.GONE);
                }else{
                    holder.itemSecondTextView.setText(mConnectingText);
                    holder.itemSecondTextView.setVisibility(View.VISIBLE);
                }

            }

            // A fresh listener per bind replaces the holder's listener and captures this bind's
            // position.
            holder.itemFullView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // Taps are ignored while the search button is disabled, which updateUI does in
                    // both the server and client roles.
                    if(mSearchButton.isEnabled()){ // Only want it clickable if the Search button is active
                        mSdkManager = SDKFactory.INSTANCE.getSDKManager();
                        mSdkManagerCaptured = true;

                        // With no manager installed, the DJI implementation is set as default; the
                        // captured null is what Disconnect passes back later.
                        if (mSdkManager == null) {
                            SDKFactory.INSTANCE.setSDKManager(DjiSDKManagerImpl.INSTANCE);
                        }
                        String name = mDevices.get(position).deviceName;
                        // The hint is saved to the presenter and flagged as just clicked, so the
                        // rebind of this row shows it rather than asking the presenter.
                        mConnectingText = "Check device to accept connection";
                        mDeviceClicked = true;
                        mWifiPresenter.saveConnectingText(mConnectingText);
                        // Stored before confirmButtonPresssed so getDeviceName already returns the
                        // new name when the presenter handles the confirm.
                        mDeviceName = name;
                        mWifiPresenter.confirmButtonPresssed();
                        mDisconnectButton.setEnabled(true);

                        // Not wrapped in mEventIsSetProgrammatically, so the radio listener runs:
                        // it beeps and switches the source to Wi-Fi (id 1).
                        mVideoSourceGroup.check(R.id.radio_video_source_wifi);
                    }
                }
            });

        }
        @Override
        public int getItemCount(){
            return mDevices.size();
        }
    }

    private void setVideoSource(int videoSourceId){
        mWifiPresenter.changeSource(videoSourceId);
    }

    /**
     * This and the setters below are called by the presenter to change single controls; they use
     * views found in initUI.
     */
    @Override
    public void setRecyclerViewEnabled(boolean setting){
        mDeviceRecyclerView.setEnabled(setting);
    }

    @Override
    public void setSearchButtonEnabled(boolean setting){
        mSearchButton.setEnabled(setting);
    }

    @Override
    public void setDisconnectButtonEnabled(boolean setting){
        mDisconnectButton.setEnabled(setting);
    }

    @Override
    public void setServerBlockAlpha(float alpha){
        mServerBlock.setAlpha(alpha);
    }

    @Override
    public void setServerButtonEnabled(boolean setting){
        mServerButton.setEnabled(setting);
    }

    @Override
    public void setServerInstructionVisible(boolean setting){
        mServerInstruction.setVisibility(setting ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRecyclerViewVisible(boolean setting){
        // INVISIBLE keeps the list's space in the layout, unlike the instruction text, which is
        // removed with GONE.
        mDeviceRecyclerView.setVisibility(setting ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setServerButtonText(String buttonText){
        mServerButton.setText(buttonText);
    }

    @Override
    public void setBlockSearchAlpha(float alpha){
        mBlockSearch.setAlpha(alpha);
    }

    @Override
    public void setServerInstructionText(int resId){
        mServerInstruction.setText(resId);
    }

    @Override
    public boolean isDisconnectButtonEnabled(){
        return mDisconnectButton.isEnabled();
    }

    @Override
    @NotNull
    public String getServerButtonText(){
        return mServerButton.getText().toString();
    }

    @Override
    public void setDeviceName(String name){
        mDeviceName = name;
    }

    @Override
    public void setVideoSourceGroup(int source){
        // The source indexes mVideoSourceRadioButtonMatch, so only 0 and 1 are valid; the flag is
        // not raised here, so the listener runs and passes the source back to the presenter.
        mVideoSourceGroup.check(mVideoSourceRadioButtonMatch[source]);
    }

    @Override
    @NotNull
    public Activity getTheContext(){
        // Returns the hosting activity, which is null when the fragment is not attached.
        return this.getActivity();
    }

}
