/*
 * Fills and clears the fragment's three @BindView fields. The constructor looks up each view by id
 * in source, and findRequiredViewAsType fails when the id is missing or the view has the wrong
 * type. unbind nulls those fields and drops the target, so it can succeed only once.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvara.GroundStation.R;

public class AircraftPairingFragment_ViewBinding implements Unbinder {
  private AircraftPairingFragment target;

  @UiThread
  public AircraftPairingFragment_ViewBinding(AircraftPairingFragment target, View source) {
    this.target = target;

    target.mAircraftPairingGroup = Utils.findRequiredViewAsType(source, R.id.block_aircraft_pairing, "field 'mAircraftPairingGroup'", RelativeLayout.class);
    target.mStartPairingButton = Utils.findRequiredViewAsType(source, R.id.btn_start_pairing, "field 'mStartPairingButton'", Button.class);
    target.mStopPairingButton = Utils.findRequiredViewAsType(source, R.id.btn_stop_pairing, "field 'mStopPairingButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AircraftPairingFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAircraftPairingGroup = null;
    target.mStartPairingButton = null;
    target.mStopPairingButton = null;
  }
}
