/*
 * Binds the widgets of a pairing settings layout to a PairingFragment's view fields, then releases
 * them. The constructor looks up each widget by resource id under a source view and assigns it to
 * the matching fragment field. unbind later nulls those same fields and clears the stored target.
 * The constructor must run first, and unbind succeeds only once per binding object.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvara.GroundStation.R;

public class PairingFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
   */
  private PairingFragment target;

  @UiThread
  public PairingFragment_ViewBinding(PairingFragment target, View source) {
    this.target = target;

    // Each lookup searches the source hierarchy by id, and the quoted text names the field in the
    // error raised if the view is absent or not of the requested class, so the layout must supply
    // all nineteen ids.
    target.mGimbalButton = Utils.findRequiredViewAsType(source, R.id.btn_request_gimbal, "field 'mGimbalButton'", Button.class);
    target.mDeviceModeGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_device_mode, "field 'mDeviceModeGroup'", RadioGroup.class);
    target.mDeviceModeLayout = Utils.findRequiredViewAsType(source, R.id.block_device_mode, "field 'mDeviceModeLayout'", RelativeLayout.class);
    target.mDevicePasswordLayout = Utils.findRequiredViewAsType(source, R.id.block_device_password, "field 'mDevicePasswordLayout'", RelativeLayout.class);
    target.mGimbalControlLayout = Utils.findRequiredViewAsType(source, R.id.block_gimbal_control, "field 'mGimbalControlLayout'", RelativeLayout.class);
    target.mDeviceNameLayout = Utils.findRequiredViewAsType(source, R.id.block_device_name, "field 'mDeviceNameLayout'", RelativeLayout.class);
    target.mDeviceSearchLayout = Utils.findRequiredViewAsType(source, R.id.block_search, "field 'mDeviceSearchLayout'", RelativeLayout.class);
    target.mAircraftPairingGroup = Utils.findRequiredViewAsType(source, R.id.block_aircraft_pairing, "field 'mAircraftPairingGroup'", RelativeLayout.class);
    target.mControllerName = Utils.findRequiredViewAsType(source, R.id.displayed_device_name, "field 'mControllerName'", TextView.class);
    target.mControllerPassword = Utils.findRequiredViewAsType(source, R.id.displayed_device_password, "field 'mControllerPassword'", TextView.class);
    target.mChangeNameButton = Utils.findRequiredViewAsType(source, R.id.btn_change_name, "field 'mChangeNameButton'", ImageButton.class);
    target.mChangePasswordButton = Utils.findRequiredViewAsType(source, R.id.btn_change_password, "field 'mChangePasswordButton'", ImageButton.class);
    target.mStartPairingButton = Utils.findRequiredViewAsType(source, R.id.btn_start_pairing, "field 'mStartPairingButton'", Button.class);
    target.mStopPairingButton = Utils.findRequiredViewAsType(source, R.id.btn_stop_pairing, "field 'mStopPairingButton'", Button.class);
    target.mDeviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.devices_recycler_view, "field 'mDeviceRecyclerView'", RecyclerView.class);
    target.mSearchDevices = Utils.findRequiredViewAsType(source, R.id.btn_search_devices, "field 'mSearchDevices'", Button.class);
    target.mDeviceListTitle = Utils.findRequiredViewAsType(source, R.id.available_devices_title, "field 'mDeviceListTitle'", TextView.class);
    // The master and slave entries are requested only as Button, so any Button subclass at these
    // ids passes the cast.
    target.mMasterModeChecked = Utils.findRequiredViewAsType(source, R.id.radio_mode_master, "field 'mMasterModeChecked'", Button.class);
    target.mSlaveModeChecked = Utils.findRequiredViewAsType(source, R.id.radio_mode_slave, "field 'mSlaveModeChecked'", Button.class);
  }

  /**
   * CallSuper obliges an overriding subclass to call this method so these fields still get
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Kept in a local so the fields can still be reached after the member is cleared below.
    PairingFragment target = this.target;
    // A second unbind fails loudly instead of passing as a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling mirrors the constructor field for field, releasing the fragment's hold on these
    // views; code touching them after unbind sees null.
    target.mGimbalButton = null;
    target.mDeviceModeGroup = null;
    target.mDeviceModeLayout = null;
    target.mDevicePasswordLayout = null;
    target.mGimbalControlLayout = null;
    target.mDeviceNameLayout = null;
    target.mDeviceSearchLayout = null;
    target.mAircraftPairingGroup = null;
    target.mControllerName = null;
    target.mControllerPassword = null;
    target.mChangeNameButton = null;
    target.mChangePasswordButton = null;
    target.mStartPairingButton = null;
    target.mStopPairingButton = null;
    target.mDeviceRecyclerView = null;
    target.mSearchDevices = null;
    target.mDeviceListTitle = null;
    target.mMasterModeChecked = null;
    target.mSlaveModeChecked = null;
  }
}
