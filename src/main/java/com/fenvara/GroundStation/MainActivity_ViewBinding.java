/*
 * Looks up the views of MainActivity's layout by resource id and stores each one in a matching
 * field of the activity, then clears those fields again on request. Construction fills the fields.
 * unbind(), from ButterKnife's Unbinder interface, nulls the same fields and may run only once per
 * binding instance. Nearly every lookup is required, and a missing view or one of the wrong class
 * fails the whole binding with an exception. The few optional lookups leave their field null when
 * the layout lacks that id, so code in the activity that reads those fields has to handle null.
 */
package com.fenvara.GroundStation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.views.CompassRadPanel;
import com.fenvara.GroundStation.views.CompassView;
import com.fenvara.GroundStation.views.LinearGaugeView;
import com.fenvara.GroundStation.views.SwitchButton;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import io.karim.MaterialTabs;

/**
 * One instance binds exactly one activity. The activity keeps this object as an Unbinder and calls
 * unbind() when its views should no longer be referenced.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It stays non-null from construction until the first
   * unbind(), which sets it to null; that null is also the marker that rejects a second unbind().
   */
  private MainActivity target;

  /**
   * Must run on the main thread, because it reads the window's view hierarchy.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so an id anywhere in the window can be
    // found. The activity must already have set its content view; otherwise the first required
    // lookup below finds nothing and throws.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lets a caller choose the root view to search, for example a layout it inflated itself. Only
   * views inside that subtree can be bound.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // Stored before any lookup, so if a lookup below throws, earlier fields of the activity are
    // already assigned even though construction failed.
    this.target = target;

    // findRequiredViewAsType finds the view by id and casts it to the given class. If the id is
    // absent or the view has another type, it throws IllegalStateException. The quoted field
    // description is only used in that exception's message, so keep it in step with the field name
    // when renaming.
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mMainLayout'", RelativeLayout.class);
    // findRequiredView skips the cast and returns a plain View, so fields bound this way are typed
    // as View. Callers can only use generic View methods on them unless they cast.
    target.mNoSignalOverlay = Utils.findRequiredView(source, R.id.video_no_signal_overlay, "field 'mNoSignalOverlay'");
    target.mIRCameraTarget = Utils.findRequiredView(source, R.id.camera_ir_target, "field 'mIRCameraTarget'");
    target.mVideoPreviewLayout = Utils.findRequiredViewAsType(source, R.id.video_preview_section, "field 'mVideoPreviewLayout'", ConstraintLayout.class);
    // Each assignment is independent of the others, so the lines can be reordered or removed one
    // by one. Removing a line here means also removing the matching line in unbind(), or the field
    // will keep a stale view after unbinding.
    target.mSimulativeImage = Utils.findRequiredViewAsType(source, R.id.simulative_image, "field 'mSimulativeImage'", ImageView.class);
    target.mFlightPreparationSection = Utils.findRequiredViewAsType(source, R.id.flight_preparation_section, "field 'mFlightPreparationSection'", ConstraintLayout.class);
    target.mFlightNamingMissionName = Utils.findRequiredViewAsType(source, R.id.edit_mission_name, "field 'mFlightNamingMissionName'", EditText.class);
    target.mFlightNamingFlightName = Utils.findRequiredViewAsType(source, R.id.edit_flight_name, "field 'mFlightNamingFlightName'", EditText.class);
    target.mFlightNamingFlightNumber = Utils.findRequiredViewAsType(source, R.id.edit_flight_number, "field 'mFlightNamingFlightNumber'", EditText.class);
    target.mAircraftReadySection = Utils.findRequiredView(source, R.id.aircraft_ready_section, "field 'mAircraftReadySection'");
    target.mVideoFeedRestartPanel = Utils.findRequiredView(source, R.id.video_feed_restart_panel, "field 'mVideoFeedRestartPanel'");
    target.mVideoFeedRestartText = Utils.findRequiredView(source, R.id.video_feed_restart_text, "field 'mVideoFeedRestartText'");
    target.mHdmiToAnalogRestartText = Utils.findRequiredView(source, R.id.hdmi_analog_video_feed_switch_text, "field 'mHdmiToAnalogRestartText'");
    target.mConnectionProgressBar = Utils.findRequiredView(source, R.id.connection_progress_bar, "field 'mConnectionProgressBar'");
    target.mConnectionIconTablet = Utils.findRequiredViewAsType(source, R.id.connection_icon_tablet, "field 'mConnectionIconTablet'", ImageView.class);
    target.mConnectionIconLineToController = Utils.findRequiredViewAsType(source, R.id.connection_icon_line_to_controller, "field 'mConnectionIconLineToController'", ImageView.class);
    target.mConnectionIconController = Utils.findRequiredViewAsType(source, R.id.connection_icon_controller, "field 'mConnectionIconController'", ImageView.class);
    target.mConnectionIconLineToRobot = Utils.findRequiredViewAsType(source, R.id.connection_icon_line_to_robot, "field 'mConnectionIconLineToRobot'", ImageView.class);
    target.mConnectionIconRobot = Utils.findRequiredViewAsType(source, R.id.connection_icon_robot, "field 'mConnectionIconRobot'", ImageView.class);
    target.mEngineStartCaption = Utils.findRequiredViewAsType(source, R.id.engine_start_text, "field 'mEngineStartCaption'", TextView.class);
    target.mE2TxHandshakeCaption = Utils.findRequiredViewAsType(source, R.id.e2tx_handshake_text, "field 'mE2TxHandshakeCaption'", TextView.class);
    target.mTxtControllerBattery = Utils.findRequiredViewAsType(source, R.id.txt_controller_battery, "field 'mTxtControllerBattery'", TextView.class);
    // The field name and the resource id can describe the same view with different words, as here.
    // Which field receives which view is decided only by the id given in each call.
    target.mTxtRobotBattery = Utils.findRequiredViewAsType(source, R.id.drone_batt_percent, "field 'mTxtRobotBattery'", TextView.class);
    target.mTxtRobotVoltage = Utils.findRequiredViewAsType(source, R.id.drone_batt_voltage, "field 'mTxtRobotVoltage'", TextView.class);
    target.mTxtRobotUptime = Utils.findRequiredViewAsType(source, R.id.drone_batt_uptime, "field 'mTxtRobotUptime'", TextView.class);
    target.mTxtRobotFlightTime = Utils.findRequiredViewAsType(source, R.id.drone_batt_flight_time, "field 'mTxtRobotFlightTime'", TextView.class);
    target.mAircraftSignalGauge = Utils.findRequiredViewAsType(source, R.id.aircraft_signal_gauge, "field 'mAircraftSignalGauge'", ImageView.class);
    target.mControllerSignalGauge = Utils.findRequiredViewAsType(source, R.id.rc_signal_gauge, "field 'mControllerSignalGauge'", ImageView.class);
    target.mAircraftSignalGaugeIcon = Utils.findRequiredViewAsType(source, R.id.aircraft_signal_gauge_icon, "field 'mAircraftSignalGaugeIcon'", ImageView.class);
    target.mControllerSignalGaugeIcon = Utils.findRequiredViewAsType(source, R.id.rc_signal_gauge_icon, "field 'mControllerSignalGaugeIcon'", ImageView.class);
    target.mDroneControlMode = Utils.findRequiredViewAsType(source, R.id.img_control_mode, "field 'mDroneControlMode'", ImageView.class);
    target.mTxtArmingStatus = Utils.findRequiredViewAsType(source, R.id.drone_arming_status_text, "field 'mTxtArmingStatus'", TextView.class);
    target.mDistancePanel = Utils.findRequiredViewAsType(source, R.id.distance_lock_panel, "field 'mDistancePanel'", RelativeLayout.class);
    target.mDistanceLock = Utils.findRequiredViewAsType(source, R.id.distance_lock_activated_panel, "field 'mDistanceLock'", RelativeLayout.class);
    target.mDistanceLockCamDist = Utils.findRequiredViewAsType(source, R.id.distance_lock_cam_distance, "field 'mDistanceLockCamDist'", TextView.class);
    target.mDistanceLockCamDistUnit = Utils.findRequiredViewAsType(source, R.id.distance_lock_cam_distance_unit, "field 'mDistanceLockCamDistUnit'", TextView.class);
    target.mDistanceLockGsd = Utils.findRequiredViewAsType(source, R.id.distance_lock_gsd, "field 'mDistanceLockGsd'", TextView.class);
    target.mDistanceLockGsdUnit = Utils.findRequiredViewAsType(source, R.id.distance_lock_gsd_unit, "field 'mDistanceLockGsdUnit'", TextView.class);
    target.mDistanceLockTooClose = Utils.findRequiredViewAsType(source, R.id.distance_lock_too_close, "field 'mDistanceLockTooClose'", TextView.class);
    // findOptionalViewAsType returns null instead of throwing when the id is not in the hierarchy.
    // A view that is present but of the wrong class still throws. This field can therefore be null
    // at run time, while the unit text on the next line is required and never null after binding
    // succeeds.
    target.mDroneDistanceWallDist = Utils.findOptionalViewAsType(source, R.id.distance_lock_wall_distance, "field 'mDroneDistanceWallDist'", TextView.class);
    target.mDroneDistanceWallDistUnit = Utils.findRequiredViewAsType(source, R.id.distance_lock_wall_distance_unit, "field 'mDroneDistanceWallDistUnit'", TextView.class);
    target.mAltitudeGaugeView = Utils.findOptionalViewAsType(source, R.id.altitude_gauge, "field 'mAltitudeGaugeView'", LinearGaugeView.class);
    target.mDroneAltitudeText = Utils.findRequiredViewAsType(source, R.id.drone_altitude_text, "field 'mDroneAltitudeText'", TextView.class);
    target.mCompassRadPanel = Utils.findRequiredViewAsType(source, R.id.compass_rad_panel, "field 'mCompassRadPanel'", CompassRadPanel.class);
    // Optional as well. The camera angle dial on the next line is required, so a layout may omit
    // only this gauge and still bind.
    target.mCameraAngleView = Utils.findOptionalViewAsType(source, R.id.camera_angle_gauge, "field 'mCameraAngleView'", LinearGaugeView.class);
    target.mCameraAngleDialView = Utils.findRequiredViewAsType(source, R.id.camera_angle_dial, "field 'mCameraAngleDialView'", CompassView.class);
    target.mCameraAngleDialText = Utils.findRequiredViewAsType(source, R.id.camera_angle_dial_value, "field 'mCameraAngleDialText'", TextView.class);
    target.mCameraModeText = Utils.findRequiredViewAsType(source, R.id.camera_status_mode, "field 'mCameraModeText'", TextView.class);
    target.mRecordingIndicator = Utils.findRequiredView(source, R.id.camera_status_rec, "field 'mRecordingIndicator'");
    target.mRecordingTimeText = Utils.findRequiredViewAsType(source, R.id.camera_status_rec_time, "field 'mRecordingTimeText'", TextView.class);
    target.mCameraModeIcon = Utils.findRequiredViewAsType(source, R.id.camera_mode_icon, "field 'mCameraModeIcon'", ImageView.class);
    target.mCamResRecIcon = Utils.findRequiredViewAsType(source, R.id.camera_resolution_icon, "field 'mCamResRecIcon'", ImageView.class);
    target.mCamSdCardRemainingText = Utils.findRequiredViewAsType(source, R.id.camera_sd_card_bar_remaining, "field 'mCamSdCardRemainingText'", TextView.class);
    target.mCamSdCardRemainingIcon = Utils.findRequiredViewAsType(source, R.id.camera_sd_card_bar_icon, "field 'mCamSdCardRemainingIcon'", ImageView.class);
    target.mCameraIsoText = Utils.findRequiredViewAsType(source, R.id.camera_iso_value, "field 'mCameraIsoText'", TextView.class);
    target.mCameraExposureTimeText = Utils.findRequiredViewAsType(source, R.id.camera_exposure_time, "field 'mCameraExposureTimeText'", TextView.class);
    target.mCameraExposureValueText = Utils.findRequiredViewAsType(source, R.id.camera_exposure_value, "field 'mCameraExposureValueText'", TextView.class);
    target.mEVIcon = Utils.findRequiredViewAsType(source, R.id.camera_ev_icon, "field 'mEVIcon'", ImageView.class);
    target.mContrastIcon = Utils.findRequiredViewAsType(source, R.id.th_contrast_icon, "field 'mContrastIcon'", ImageView.class);
    target.mLightsPanel = Utils.findRequiredView(source, R.id.lights_panel, "field 'mLightsPanel'");
    target.mLightsState = Utils.findRequiredViewAsType(source, R.id.lights_activation, "field 'mLightsState'", ImageView.class);
    target.mLightsIntensity = Utils.findRequiredViewAsType(source, R.id.lights_intensity, "field 'mLightsIntensity'", ImageView.class);
    target.mAutoCloseUp = Utils.findRequiredViewAsType(source, R.id.auto_close_up, "field 'mAutoCloseUp'", ImageView.class);
    target.mStrobingState = Utils.findRequiredViewAsType(source, R.id.strobing_activation, "field 'mStrobingState'", ImageView.class);
    target.mCenterWidgetsContainer = Utils.findRequiredView(source, R.id.center_widgets_container, "field 'mCenterWidgetsContainer'");
    target.mTopWidgetsContainer = Utils.findRequiredView(source, R.id.top_toolbar, "field 'mTopWidgetsContainer'");
    target.mBottomWidgetsContainer = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'mBottomWidgetsContainer'");
    // Types from other libraries are checked the same way as framework widgets. If the layout
    // declares a different widget class for this id, the cast check fails when the activity binds
    // its views, not when the project compiles.
    target.mSettingsTabs = Utils.findRequiredViewAsType(source, R.id.settings_tab_bar, "field 'mSettingsTabs'", MaterialTabs.class);
    target.mSettingsPager = Utils.findRequiredViewAsType(source, R.id.settings_pager, "field 'mSettingsPager'", ViewPager.class);
    target.mSettingsShowButton = Utils.findRequiredViewAsType(source, R.id.settings_button, "field 'mSettingsShowButton'", ImageButton.class);
    target.mSettingsCloseButton = Utils.findRequiredViewAsType(source, R.id.settings_close, "field 'mSettingsCloseButton'", ImageButton.class);
    target.mNotificationBadgeFrameLayout = Utils.findRequiredViewAsType(source, R.id.notification_badge_section, "field 'mNotificationBadgeFrameLayout'", FrameLayout.class);
    target.mDismissedNotificationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.dismissed_notification_area_rv, "field 'mDismissedNotificationsRecyclerView'", RecyclerView.class);
    target.mSmallMissionNameTv = Utils.findRequiredViewAsType(source, R.id.small_mission_name, "field 'mSmallMissionNameTv'", TextView.class);
    target.mSmallFlightNameTv = Utils.findRequiredViewAsType(source, R.id.small_flight_name, "field 'mSmallFlightNameTv'", TextView.class);
    target.mSmallFlightNrTv = Utils.findRequiredViewAsType(source, R.id.small_flight_number, "field 'mSmallFlightNrTv'", TextView.class);
    target.mNotificationArea = Utils.findRequiredViewAsType(source, R.id.notification_area, "field 'mNotificationArea'", LinearLayout.class);
    target.mArmingDelayFlashView = Utils.findRequiredView(source, R.id.arming_delay_overlay, "field 'mArmingDelayFlashView'");
    target.mArmingDelayText = Utils.findRequiredViewAsType(source, R.id.arming_delay_overlay_text, "field 'mArmingDelayText'", TextView.class);
    target.mArmingDelayCounterText = Utils.findRequiredViewAsType(source, R.id.arming_delay_overlay_counter, "field 'mArmingDelayCounterText'", TextView.class);
    target.mArmingDelayProgressBar = Utils.findRequiredViewAsType(source, R.id.arming_delay_progress_bar, "field 'mArmingDelayProgressBar'", CircularProgressBar.class);
    target.mPOIRecordEventView = Utils.findRequiredView(source, R.id.poi_taken_overlay, "field 'mPOIRecordEventView'");
    target.mBatteryWarningFlashView = Utils.findRequiredView(source, R.id.battery_warning_overlay, "field 'mBatteryWarningFlashView'");
    target.mCompassRecenterEventView = Utils.findRequiredView(source, R.id.compass_anim, "field 'mCompassRecenterEventView'");
    target.mBatteryCritallyLowView = Utils.findRequiredView(source, R.id.battery_critical_panel, "field 'mBatteryCritallyLowView'");
    target.mBatteryErrorView = Utils.findRequiredView(source, R.id.battery_error_panel, "field 'mBatteryErrorView'");
    target.mPreviewCameraPanel = Utils.findRequiredView(source, R.id.preview_camera_panel, "field 'mPreviewCameraPanel'");
    target.mStopCameraText = Utils.findRequiredViewAsType(source, R.id.stop_camera_caption, "field 'mStopCameraText'", TextView.class);
    target.mStartStopCameraSwitch = Utils.findRequiredViewAsType(source, R.id.start_stop_camera_switch, "field 'mStartStopCameraSwitch'", SwitchButton.class);
    target.mReplugUsbCableView = Utils.findRequiredView(source, R.id.replug_rc_usb_cable, "field 'mReplugUsbCableView'");
    target.mReplugUsbArrLeftView = Utils.findRequiredView(source, R.id.replug_usb_arrows_left, "field 'mReplugUsbArrLeftView'");
    target.mReplugUsbArrRightView = Utils.findRequiredView(source, R.id.replug_usb_arrows_right, "field 'mReplugUsbArrRightView'");
    // The checklist caption is bound as RobotoTextView. The view in the layout must be that class
    // or a subclass of it, not a plain TextView, or this lookup throws.
    target.mLinkableChecklistItem = Utils.findRequiredViewAsType(source, R.id.caption_checklist_item_1, "field 'mLinkableChecklistItem'", RobotoTextView.class);
    target.mRCSignalSNR = Utils.findRequiredViewAsType(source, R.id.rc_signal_SNR, "field 'mRCSignalSNR'", TextView.class);
    // Last lookup. If control reaches the end of the constructor, every required field is non-null
    // and the three optional fields are either a view or null.
    target.mDroneSignalSNR = Utils.findRequiredViewAsType(source, R.id.drone_signal_SNR, "field 'mDroneSignalSNR'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local first, so the field can be cleared before the activity's own fields are
    // nulled.
    MainActivity target = this.target;
    // A second call finds target already null and throws, so each binding can be released exactly
    // once. Callers that may unbind twice must guard the call themselves.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means that even if a later step threw, a retry would fail at
    // the check above rather than touching the activity again.
    this.target = null;

    // Each field assigned in the constructor is set to null here in the same order, the optional
    // ones included. After this point any activity code that reads one of these fields gets null.
    target.mMainLayout = null;
    target.mNoSignalOverlay = null;
    target.mIRCameraTarget = null;
    target.mVideoPreviewLayout = null;
    target.mSimulativeImage = null;
    target.mFlightPreparationSection = null;
    target.mFlightNamingMissionName = null;
    target.mFlightNamingFlightName = null;
    target.mFlightNamingFlightNumber = null;
    target.mAircraftReadySection = null;
    target.mVideoFeedRestartPanel = null;
    target.mVideoFeedRestartText = null;
    target.mHdmiToAnalogRestartText = null;
    target.mConnectionProgressBar = null;
    target.mConnectionIconTablet = null;
    target.mConnectionIconLineToController = null;
    target.mConnectionIconController = null;
    target.mConnectionIconLineToRobot = null;
    target.mConnectionIconRobot = null;
    target.mEngineStartCaption = null;
    target.mE2TxHandshakeCaption = null;
    target.mTxtControllerBattery = null;
    target.mTxtRobotBattery = null;
    target.mTxtRobotVoltage = null;
    target.mTxtRobotUptime = null;
    target.mTxtRobotFlightTime = null;
    target.mAircraftSignalGauge = null;
    target.mControllerSignalGauge = null;
    target.mAircraftSignalGaugeIcon = null;
    target.mControllerSignalGaugeIcon = null;
    target.mDroneControlMode = null;
    target.mTxtArmingStatus = null;
    target.mDistancePanel = null;
    target.mDistanceLock = null;
    target.mDistanceLockCamDist = null;
    target.mDistanceLockCamDistUnit = null;
    target.mDistanceLockGsd = null;
    target.mDistanceLockGsdUnit = null;
    target.mDistanceLockTooClose = null;
    // This optional field is assigned null whether or not a view was found, so unbind() behaves
    // the same for every layout variant.
    target.mDroneDistanceWallDist = null;
    target.mDroneDistanceWallDistUnit = null;
    target.mAltitudeGaugeView = null;
    target.mDroneAltitudeText = null;
    target.mCompassRadPanel = null;
    target.mCameraAngleView = null;
    target.mCameraAngleDialView = null;
    target.mCameraAngleDialText = null;
    target.mCameraModeText = null;
    target.mRecordingIndicator = null;
    target.mRecordingTimeText = null;
    target.mCameraModeIcon = null;
    target.mCamResRecIcon = null;
    target.mCamSdCardRemainingText = null;
    target.mCamSdCardRemainingIcon = null;
    target.mCameraIsoText = null;
    target.mCameraExposureTimeText = null;
    target.mCameraExposureValueText = null;
    target.mEVIcon = null;
    target.mContrastIcon = null;
    target.mLightsPanel = null;
    target.mLightsState = null;
    target.mLightsIntensity = null;
    target.mAutoCloseUp = null;
    target.mStrobingState = null;
    target.mCenterWidgetsContainer = null;
    target.mTopWidgetsContainer = null;
    target.mBottomWidgetsContainer = null;
    target.mSettingsTabs = null;
    target.mSettingsPager = null;
    target.mSettingsShowButton = null;
    target.mSettingsCloseButton = null;
    target.mNotificationBadgeFrameLayout = null;
    target.mDismissedNotificationsRecyclerView = null;
    target.mSmallMissionNameTv = null;
    target.mSmallFlightNameTv = null;
    target.mSmallFlightNrTv = null;
    target.mNotificationArea = null;
    target.mArmingDelayFlashView = null;
    target.mArmingDelayText = null;
    target.mArmingDelayCounterText = null;
    target.mArmingDelayProgressBar = null;
    target.mPOIRecordEventView = null;
    target.mBatteryWarningFlashView = null;
    target.mCompassRecenterEventView = null;
    target.mBatteryCritallyLowView = null;
    target.mBatteryErrorView = null;
    target.mPreviewCameraPanel = null;
    target.mStopCameraText = null;
    target.mStartStopCameraSwitch = null;
    target.mReplugUsbCableView = null;
    target.mReplugUsbArrLeftView = null;
    target.mReplugUsbArrRightView = null;
    target.mLinkableChecklistItem = null;
    target.mRCSignalSNR = null;
    // Last field cleared. The binding now holds no reference to the activity or to any of its
    // views.
    target.mDroneSignalSNR = null;
  }
}
