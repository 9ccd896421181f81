/*
 * Connects each annotated view field of MaintenanceFragment to the view with the matching id in
 * the layout, and clears those fields again. The constructor looks up every id in the source view.
 * Each lookup is given a field description that names the field in the error raised when the view
 * is missing or has the wrong type. unbind nulls the same fields, and each instance can be unbound
 * only once.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;

public class MaintenanceFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind; it is set to null there, which marks this binding as
   * cleared.
   */
  private MaintenanceFragment target;

  /**
   * Runs when the fragment calls ButterKnife.bind(this, view) in onViewCreated, and must run on
   * the UI thread.
   */
  @UiThread
  public MaintenanceFragment_ViewBinding(MaintenanceFragment target, View source) {
    this.target = target;

    target.mBlackOverlayView = Utils.findRequiredView(source, R.id.layout_maintenance_overlay, "field 'mBlackOverlayView'");
    // Typed lookups check the view's class too; findRequiredView is used only where the field type
    // is View.
    target.mRefreshBt = Utils.findRequiredViewAsType(source, R.id.btn_refresh_diagnose, "field 'mRefreshBt'", RobotoButton.class);
    target.mRebindBt = Utils.findRequiredViewAsType(source, R.id.btn_rebind_sensors, "field 'mRebindBt'", RobotoButton.class);
    target.mRebindTxt = Utils.findRequiredViewAsType(source, R.id.txt_maintenance_rebind_if_wrong, "field 'mRebindTxt'", RobotoTextView.class);
    target.mPayOfStatusUnavailableTxt = Utils.findRequiredViewAsType(source, R.id.txt_of_payload_status_unavailable, "field 'mPayOfStatusUnavailableTxt'", RobotoTextView.class);
    target.mOfPayTopText = Utils.findRequiredViewAsType(source, R.id.of_sensor_payload_top, "field 'mOfPayTopText'", RobotoTextView.class);
    target.mOfPayFrontText = Utils.findRequiredViewAsType(source, R.id.of_sensor_payload_front, "field 'mOfPayFrontText'", RobotoTextView.class);
    target.mOfPayBottomText = Utils.findRequiredViewAsType(source, R.id.of_sensor_payload_bottom, "field 'mOfPayBottomText'", RobotoTextView.class);
    target.mOfStatusPanel1 = Utils.findRequiredView(source, R.id.of_status_panel_1, "field 'mOfStatusPanel1'");
    target.mOfStatusPanel2 = Utils.findRequiredView(source, R.id.of_status_panel_2, "field 'mOfStatusPanel2'");
    target.mOfStatusPanel3 = Utils.findRequiredView(source, R.id.of_status_panel_3, "field 'mOfStatusPanel3'");
    target.mOfStatusPanel4 = Utils.findRequiredView(source, R.id.of_status_panel_4, "field 'mOfStatusPanel4'");
    target.mOfHaloImg1 = Utils.findRequiredViewAsType(source, R.id.of_halo_img_1, "field 'mOfHaloImg1'", ImageView.class);
    target.mOfHaloImg2 = Utils.findRequiredViewAsType(source, R.id.of_halo_img_2, "field 'mOfHaloImg2'", ImageView.class);
    target.mOfHaloImg3 = Utils.findRequiredViewAsType(source, R.id.of_halo_img_3, "field 'mOfHaloImg3'", ImageView.class);
    target.mOfHaloImg4 = Utils.findRequiredViewAsType(source, R.id.of_halo_img_4, "field 'mOfHaloImg4'", ImageView.class);
    target.mMotorStatusPanel1 = Utils.findRequiredView(source, R.id.motor_status_panel_1, "field 'mMotorStatusPanel1'");
    target.mMotorStatusPanel2 = Utils.findRequiredView(source, R.id.motor_status_panel_2, "field 'mMotorStatusPanel2'");
    target.mMotorStatusPanel3 = Utils.findRequiredView(source, R.id.motor_status_panel_3, "field 'mMotorStatusPanel3'");
    target.mMotorStatusPanel4 = Utils.findRequiredView(source, R.id.motor_status_panel_4, "field 'mMotorStatusPanel4'");
    target.mCameraStatusPanel = Utils.findRequiredView(source, R.id.camera_status_panel, "field 'mCameraStatusPanel'");
  }

  /**
   * Must be called on each instance at most once; the fragment's own teardown does not null these
   * view fields, only this method does.
   */
  @Override
  @CallSuper
  public void unbind() {
    MaintenanceFragment target = this.target;
    // A second call finds the target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field set in the constructor is nulled here, so the fragment no longer refers to the
    // destroyed view hierarchy.
    target.mBlackOverlayView = null;
    target.mRefreshBt = null;
    target.mRebindBt = null;
    target.mRebindTxt = null;
    target.mPayOfStatusUnavailableTxt = null;
    target.mOfPayTopText = null;
    target.mOfPayFrontText = null;
    target.mOfPayBottomText = null;
    target.mOfStatusPanel1 = null;
    target.mOfStatusPanel2 = null;
    target.mOfStatusPanel3 = null;
    target.mOfStatusPanel4 = null;
    target.mOfHaloImg1 = null;
    target.mOfHaloImg2 = null;
    target.mOfHaloImg3 = null;
    target.mOfHaloImg4 = null;
    target.mMotorStatusPanel1 = null;
    target.mMotorStatusPanel2 = null;
    target.mMotorStatusPanel3 = null;
    target.mMotorStatusPanel4 = null;
    target.mCameraStatusPanel = null;
  }
}
