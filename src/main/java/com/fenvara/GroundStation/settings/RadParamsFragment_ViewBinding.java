/*
 * Connects each view field of a RadParamsFragment to its view in an inflated layout by resource
 * ID, and clears those fields again on unbind. The constructor fails fast: a missing view, or one
 * of the wrong class in the typed lookups, raises an error whose message carries the quoted field
 * description. Each binding can be unbound only once.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;

public class RadParamsFragment_ViewBinding implements Unbinder {
  private RadParamsFragment target;

  @UiThread
  public RadParamsFragment_ViewBinding(RadParamsFragment target, View source) {
    this.target = target;

    // findRequiredView returns a plain View, so the block fields need no cast. The typed lookups
    // below also check the view's class.
    target.mRadMeasurementBlock = Utils.findRequiredView(source, R.id.block_rad_measurement, "field 'mRadMeasurementBlock'");
    target.mRadSessionDoseBlock = Utils.findRequiredView(source, R.id.block_rad_session_dose, "field 'mRadSessionDoseBlock'");
    target.mRadLifetimeDoseBlock = Utils.findRequiredView(source, R.id.block_rad_lifetime_dose, "field 'mRadLifetimeDoseBlock'");
    target.mRadUnitSystemRG = Utils.findRequiredViewAsType(source, R.id.radio_group_rad_unit_system, "field 'mRadUnitSystemRG'", RadioGroup.class);
    target.mRadMeasurementTV = Utils.findRequiredViewAsType(source, R.id.rad_measurement_value, "field 'mRadMeasurementTV'", RobotoTextView.class);
    target.mRadSessionDoseTV = Utils.findRequiredViewAsType(source, R.id.rad_session_dose_value, "field 'mRadSessionDoseTV'", RobotoTextView.class);
    target.mRadLifetimeDoseTV = Utils.findRequiredViewAsType(source, R.id.rad_lifetime_dose_value, "field 'mRadLifetimeDoseTV'", RobotoTextView.class);
    target.mRadConnectedSensorBlock = Utils.findRequiredView(source, R.id.block_rad_connected_sensor, "field 'mRadConnectedSensorBlock'");
    target.mRadConnectedSensorTv = Utils.findRequiredViewAsType(source, R.id.rad_connected_sensor_value, "field 'mRadConnectedSensorTv'", RobotoTextView.class);
    target.mRadConnectedSensorRangeTv = Utils.findRequiredViewAsType(source, R.id.rad_connected_sensor_range_value, "field 'mRadConnectedSensorRangeTv'", RobotoTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RadParamsFragment target = this.target;
    // The target reference is cleared first, so a second unbind call throws here rather than
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment holds no references into the old view hierarchy.
    target.mRadMeasurementBlock = null;
    target.mRadSessionDoseBlock = null;
    target.mRadLifetimeDoseBlock = null;
    target.mRadUnitSystemRG = null;
    target.mRadMeasurementTV = null;
    target.mRadSessionDoseTV = null;
    target.mRadLifetimeDoseTV = null;
    target.mRadConnectedSensorBlock = null;
    target.mRadConnectedSensorTv = null;
    target.mRadConnectedSensorRangeTv = null;
  }
}
