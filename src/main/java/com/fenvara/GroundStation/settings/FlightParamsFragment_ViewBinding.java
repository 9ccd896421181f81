/*
 * Connects a FlightParamsFragment to its inflated layout. It looks up five tile containers and six
 * controls by id into the fragment's @BindView fields, and unbind clears them again. The fragment
 * builds mTileRefs and mControlsRefs from these fields, so this binding must run before those
 * arrays are made.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvara.GroundStation.R;

public class FlightParamsFragment_ViewBinding implements Unbinder {
  private FlightParamsFragment target;

  @UiThread
  public FlightParamsFragment_ViewBinding(FlightParamsFragment target, View source) {
    this.target = target;

    // The tile containers use untyped findRequiredView because their fields are plain View. The
    // typed lookups below fail as well when the found view has a different class.
    target.mMagnetometerTile = Utils.findRequiredView(source, R.id.block_magnetometer, "field 'mMagnetometerTile'");
    target.mControlsModeTile = Utils.findRequiredView(source, R.id.block_control_mode, "field 'mControlsModeTile'");
    target.mSpeedChoiceTile = Utils.findRequiredView(source, R.id.block_speed_mode, "field 'mSpeedChoiceTile'");
    target.mSpeedProfileTile = Utils.findRequiredView(source, R.id.block_speed_profile, "field 'mSpeedProfileTile'");
    target.mMappingTile = Utils.findRequiredView(source, R.id.block_flight_modes, "field 'mMappingTile'");
    target.mMagnetometerEnableSwitch = Utils.findRequiredViewAsType(source, R.id.magnetometer_switch, "field 'mMagnetometerEnableSwitch'", Switch.class);
    target.mControlsModeRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_control_mode, "field 'mControlsModeRadioGroup'", RadioGroup.class);
    target.mSpeedChoiceRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_speed_choice, "field 'mSpeedChoiceRadioGroup'", RadioGroup.class);
    target.mSpeedProfileRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_speed_profile, "field 'mSpeedProfileRadioGroup'", RadioGroup.class);
    target.mMappingPicture = Utils.findRequiredViewAsType(source, R.id.flight_mode_mapping_picture, "field 'mMappingPicture'", ImageView.class);
    target.mNotAvailableTextView = Utils.findRequiredViewAsType(source, R.id.old_protocol_warning, "field 'mNotAvailableTextView'", TextView.class);
  }

  /**
   * The fragment calls this once, from onDestroyView. A second call finds target already null and
   * throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    FlightParamsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the destroyed views be collected while the fragment object lives on.
    target.mMagnetometerTile = null;
    target.mControlsModeTile = null;
    target.mSpeedChoiceTile = null;
    target.mSpeedProfileTile = null;
    target.mMappingTile = null;
    target.mMagnetometerEnableSwitch = null;
    target.mControlsModeRadioGroup = null;
    target.mSpeedChoiceRadioGroup = null;
    target.mSpeedProfileRadioGroup = null;
    target.mMappingPicture = null;
    target.mNotAvailableTextView = null;
  }
}
