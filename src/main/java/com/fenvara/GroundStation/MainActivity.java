/*
 * Renders the piloting screen's HUD, dialogs and warning banners, and forwards taps, lifecycle
 * events and activity results to a PilotingPresenter created as the last step of onCreate. The
 * presenter pushes state back through the MainContract.TheView methods. Telemetry enters through
 * setAircraftAndTelemetryData, which stores the heading offset and then calls setTelemetryData;
 * that method formats distances with the unit system stored earlier by setUnitSystem. Warning
 * banners are built once in initWarnings, then shown, hidden, swiped into a dismissed list behind
 * a badge, or acknowledged back to the presenter. The sound manager is initialised in onStart and
 * released in onStop, and the presenter learns of foreground changes in onResume and onPause.
 */
package com.fenvara.GroundStation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.contracts.MainContract;
import com.fenvara.GroundStation.sdk.HandshakeState;
import com.fenvara.GroundStation.session.ControllerSessionState;
import com.fenvara.GroundStation.settings.SettingsPagerAdapter;
import com.fenvara.GroundStation.sound.SoundSignalsManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.transmission.telemetry.TelemetryData;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.fenvara.GroundStation.utils.LayoutTouchListener;
import com.fenvara.GroundStation.utils.PermissionChecker;
import com.fenvara.GroundStation.views.CompassRadPanel;
import com.fenvara.GroundStation.views.CompassView;
import com.fenvara.GroundStation.views.LinearGaugeView;
import com.fenvara.GroundStation.views.NotificationItemView;
import com.fenvara.GroundStation.views.SwitchButton;
import com.fenvara.GroundStation.warnings.DismissedWarningsAdapter;
import com.fenvara.GroundStation.warnings.WarningsEnum;
import com.fenvara.GroundStation.warnings.WarningsView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;

/**
 * The piloting screen, the launcher. A passive view of PilotingPresenter: the presenter decides,
 * this activity renders what it is told on the views MainActivity_ViewBinding binds, and passes
 * the user's taps, the lifecycle and the activity results back to the presenter.
 */
public class MainActivity extends AppCompatActivity implements MainContract.TheView {

    /** VideoRecorder asks for the screen capture with this request code. */
    private static final int REQUEST_SCREEN_CAPTURE = 0;
    /**
     * The mission-begin checklist is started with this code; onActivityResult acts only on
     * REQUEST_SCREEN_CAPTURE, so a result under this code goes to super and nowhere else.
     */
    private static final int REQUEST_CHECKLIST = 1;
    /**
     * Used by askMandatoryPermissions; onRequestPermissionsResult passes every answer to the
     * presenter without checking the request code.
     */
    private static final int REQUEST_PERMISSIONS = 2;

    /**
     * Shown in place of any value whose telemetry is null or flagged as unavailable.
     */
    private static final String NO_VALUE = "--";
    /** Camera modes 0 to 2, as the telemetry recorder names them. */
    private static final String[] CAMERA_MODES = {"AUTO", "LO ISO", "HI ISO"};
    /** Alarm sound by alarm level 1 (low), 2 (critical) and 3 (battery error); 0 is silent. */
    private static final int[] ALARM_SOUNDS = {-1, SoundSignalsManager.SOUND_CLIP_ALARM,
            SoundSignalsManager.SOUND_CLIP_ALARM_CRITICAL, SoundSignalsManager.SOUND_CLIP_ALARM_ERROR};

    /**
     * Root layout; hideKeyboard uses its window token to close the soft keyboard whichever view
     * has focus.
     */
    @BindView(R.id.main_layout) RelativeLayout mMainLayout;
    @BindView(R.id.video_no_signal_overlay) View mNoSignalOverlay;
    @BindView(R.id.camera_ir_target) View mIRCameraTarget;
    @BindView(R.id.video_preview_section) ConstraintLayout mVideoPreviewLayout;
    @BindView(R.id.simulative_image) ImageView mSimulativeImage;
    @BindView(R.id.flight_preparation_section) ConstraintLayout mFlightPreparationSection;
    @BindView(R.id.edit_mission_name) EditText mFlightNamingMissionName;
    @BindView(R.id.edit_flight_name) EditText mFlightNamingFlightName;
    @BindView(R.id.edit_flight_number) EditText mFlightNamingFlightNumber;
    @BindView(R.id.aircraft_ready_section) View mAircraftReadySection;
    @BindView(R.id.video_feed_restart_panel) View mVideoFeedRestartPanel;
    @BindView(R.id.video_feed_restart_text) View mVideoFeedRestartText;
    @BindView(R.id.hdmi_analog_video_feed_switch_text) View mHdmiToAnalogRestartText;
    @BindView(R.id.connection_progress_bar) View mConnectionProgressBar;
    @BindView(R.id.connection_icon_tablet) ImageView mConnectionIconTablet;
    @BindView(R.id.connection_icon_line_to_controller) ImageView mConnectionIconLineToController;
    @BindView(R.id.connection_icon_controller) ImageView mConnectionIconController;
    @BindView(R.id.connection_icon_line_to_robot) ImageView mConnectionIconLineToRobot;
    @BindView(R.id.connection_icon_robot) ImageView mConnectionIconRobot;
    @BindView(R.id.engine_start_text) TextView mEngineStartCaption;
    @BindView(R.id.e2tx_handshake_text) TextView mE2TxHandshakeCaption;
    @BindView(R.id.txt_controller_battery) TextView mTxtControllerBattery;
    @BindView(R.id.drone_batt_percent) TextView mTxtRobotBattery;
    @BindView(R.id.drone_batt_voltage) TextView mTxtRobotVoltage;
    @BindView(R.id.drone_batt_uptime) TextView mTxtRobotUptime;
    @BindView(R.id.drone_batt_flight_time) TextView mTxtRobotFlightTime;
    @BindView(R.id.aircraft_signal_gauge) ImageView mAircraftSignalGauge;
    @BindView(R.id.rc_signal_gauge) ImageView mControllerSignalGauge;
    @BindView(R.id.aircraft_signal_gauge_icon) ImageView mAircraftSignalGaugeIcon;
    @BindView(R.id.rc_signal_gauge_icon) ImageView mControllerSignalGaugeIcon;
    @BindView(R.id.img_control_mode) ImageView mDroneControlMode;
    @BindView(R.id.drone_arming_status_text) TextView mTxtArmingStatus;
    @BindView(R.id.distance_lock_panel) RelativeLayout mDistancePanel;
    @BindView(R.id.distance_lock_activated_panel) RelativeLayout mDistanceLock;
    @BindView(R.id.distance_lock_cam_distance) TextView mDistanceLockCamDist;
    @BindView(R.id.distance_lock_cam_distance_unit) TextView mDistanceLockCamDistUnit;
    @BindView(R.id.distance_lock_gsd) TextView mDistanceLockGsd;
    @BindView(R.id.distance_lock_gsd_unit) TextView mDistanceLockGsdUnit;
    @BindView(R.id.distance_lock_too_close) TextView mDistanceLockTooClose;
    /**
     * Nullable, so binding does not fail when the inflated layout lacks this view;
     * setTelemetryData checks it for null before writing the wall distance.
     */
    @Nullable @BindView(R.id.distance_lock_wall_distance) TextView mDroneDistanceWallDist;
    @BindView(R.id.distance_lock_wall_distance_unit) TextView mDroneDistanceWallDistUnit;
    /**
     * Nullable for the same reason; setTelemetryData and setAltitudeModeVisibility both skip it
     * when it is absent.
     */
    @Nullable @BindView(R.id.altitude_gauge) LinearGaugeView mAltitudeGaugeView;
    @BindView(R.id.drone_altitude_text) TextView mDroneAltitudeText;
    @BindView(R.id.compass_rad_panel) CompassRadPanel mCompassRadPanel;
    /**
     * Nullable; when it is absent the pitch goes only to the dial view and its text.
     */
    @Nullable @BindView(R.id.camera_angle_gauge) LinearGaugeView mCameraAngleView;
    @BindView(R.id.camera_angle_dial) CompassView mCameraAngleDialView;
    @BindView(R.id.camera_angle_dial_value) TextView mCameraAngleDialText;
    @BindView(R.id.camera_status_mode) TextView mCameraModeText;
    @BindView(R.id.camera_status_rec) View mRecordingIndicator;
    @BindView(R.id.camera_status_rec_time) TextView mRecordingTimeText;
    @BindView(R.id.camera_mode_icon) ImageView mCameraModeIcon;
    @BindView(R.id.camera_resolution_icon) ImageView mCamResRecIcon;
    @BindView(R.id.camera_sd_card_bar_remaining) TextView mCamSdCardRemainingText;
    @BindView(R.id.camera_sd_card_bar_icon) ImageView mCamSdCardRemainingIcon;
    @BindView(R.id.camera_iso_value) TextView mCameraIsoText;
    @BindView(R.id.camera_exposure_time) TextView mCameraExposureTimeText;
    @BindView(R.id.camera_exposure_value) TextView mCameraExposureValueText;
    @BindView(R.id.camera_ev_icon) ImageView mEVIcon;
    @BindView(R.id.th_contrast_icon) ImageView mContrastIcon;
    @BindView(R.id.lights_panel) View mLightsPanel;
    @BindView(R.id.lights_activation) ImageView mLightsState;
    @BindView(R.id.lights_intensity) ImageView mLightsIntensity;
    @BindView(R.id.auto_close_up) ImageView mAutoCloseUp;
    @BindView(R.id.strobing_activation) ImageView mStrobingState;
    @BindView(R.id.center_widgets_container) View mCenterWidgetsContainer;
    @BindView(R.id.top_toolbar) View mTopWidgetsContainer;
    @BindView(R.id.bottom_toolbar) View mBottomWidgetsContainer;
    @BindView(R.id.settings_tab_bar) MaterialTabs mSettingsTabs;
    @BindView(R.id.settings_pager) ViewPager mSettingsPager;
    @BindView(R.id.settings_button) ImageButton mSettingsShowButton;
    @BindView(R.id.settings_close) ImageButton mSettingsCloseButton;
    @BindView(R.id.notification_badge_section) FrameLayout mNotificationBadgeFrameLayout;
    @BindView(R.id.dismissed_notification_area_rv) RecyclerView mDismissedNotificationsRecyclerView;
    @BindView(R.id.small_mission_name) TextView mSmallMissionNameTv;
    @BindView(R.id.small_flight_name) TextView mSmallFlightNameTv;
    @BindView(R.id.small_flight_number) TextView mSmallFlightNrTv;
    @BindView(R.id.notification_area) LinearLayout mNotificationArea;
    @BindView(R.id.arming_delay_overlay) View mArmingDelayFlashView;
    @BindView(R.id.arming_delay_overlay_text) TextView mArmingDelayText;
    @BindView(R.id.arming_delay_overlay_counter) TextView mArmingDelayCounterText;
    @BindView(R.id.arming_delay_progress_bar) CircularProgressBar mArmingDelayProgressBar;
    @BindView(R.id.poi_taken_overlay) View mPOIRecordEventView;
    @BindView(R.id.battery_warning_overlay) View mBatteryWarningFlashView;
    @BindView(R.id.compass_anim) View mCompassRecenterEventView;
    @BindView(R.id.battery_critical_panel) View mBatteryCritallyLowView;
    @BindView(R.id.battery_error_panel) View mBatteryErrorView;
    @BindView(R.id.preview_camera_panel) View mPreviewCameraPanel;
    @BindView(R.id.stop_camera_caption) TextView mStopCameraText;
    @BindView(R.id.start_stop_camera_switch) SwitchButton mStartStopCameraSwitch;
    @BindView(R.id.replug_rc_usb_cable) View mReplugUsbCableView;
    @BindView(R.id.replug_usb_arrows_left) View mReplugUsbArrLeftView;
    @BindView(R.id.replug_usb_arrows_right) View mReplugUsbArrRightView;
    @BindView(R.id.caption_checklist_item_1) RobotoTextView mLinkableChecklistItem;
    @BindView(R.id.rc_signal_SNR) TextView mRCSignalSNR;
    @BindView(R.id.drone_signal_SNR) TextView mDroneSignalSNR;

    /**
     * Looked up by hand rather than bound; updateCameraSurfaceRatio resizes its width and the
     * presenter installs its surface listener through setSurfaceTextureListener.
     */
    private TextureView mTextureView;
    /**
     * Null until the last line of onCreate; the listeners set earlier call it only after user
     * input or dialog clicks, by which time it is assigned.
     */
    private PilotingPresenter mPresenter;
    /**
     * Taken from GroundStationManager; it is usable between init in onStart and release in onStop,
     * which is when the alarm and one-shot sounds are played.
     */
    private SoundSignalsManager mSoundManager;
    private SettingsPagerAdapter mPagerAdapter;

    /**
     * Gets one entry for each WarningsEnum value in initWarnings, so the lookups in the setWarning
     * methods always find a view.
     */
    private final EnumMap<WarningsEnum, WarningsView> mWarnings = new EnumMap<>(WarningsEnum.class);
    /**
     * Swiped warnings in swipe order. The same list object is handed to DismissedWarningsAdapter,
     * so each change is followed by updateDismissedWarnings to refresh the adapter and the badge.
     */
    private final ArrayList<WarningsView> mDismissedWarnings = new ArrayList<>();
    private DismissedWarningsAdapter mDismissedWarningsAdapter;

    /**
     * Each dialog field holds the one open dialog of its kind, or null; the close methods dismiss
     * it and reset the field.
     */
    private AlertDialog mPermissionsExplainDialog;
    private AlertDialog mInternetActivationDialog;
    private Dialog mStatsOptOutDialog;

    /**
     * 0 selects metres; any other value selects feet in toUnitSystem and distanceUnit.
     */
    private int mUnitSystem = 0;
    /**
     * The last alarm level passed to setAlarm; the sound changes only when a new call brings a
     * different level.
     */
    private int mAlarmState = 0;
    /**
     * Subtracted from the telemetry heading before the conversion to degrees, so it is in the
     * heading's own unit; setAircraftAndTelemetryData sets it before each telemetry render.
     */
    private float mHeadingOffset = 0f;

    /**
     * Kept in a field so setStartStopCameraState can detach and reattach this same instance.
     * Checking the switch starts the camera with false as the argument; unchecking stops it.
     */
    private final SwitchButton.OnCheckedChangeListener mCameraSwitchListener = (button, isChecked) -> {
        if (isChecked) {
            mPresenter.startCameraButtonPressed(false);
        } else {
            mPresenter.stopCameraButtonPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must follow setContentView: the binding looks the views up under the window's decor view.
        ButterKnife.bind(this);
        mTextureView = findViewById(R.id.video_previewer_surface);
        mSoundManager = GroundStationManager.getSoundManager();

        // The settings pages are fragments run by the support fragment manager; the tab bar
        // follows the pager once setViewPager links them.
        mPagerAdapter = new SettingsPagerAdapter(getSupportFragmentManager(), this);
        mSettingsPager.setAdapter(mPagerAdapter);
        mSettingsTabs.setViewPager(mSettingsPager);
        // The settings start closed, which also shows the settings button and the centre widgets.
        setSettingsVisibility(false);
        // Builds the warning banners before any presenter exists, so the first setWarning call
        // finds every view ready.
        initWarnings();

        // A short press and a long press reach two different presenter calls; the long-press
        // listener returns true so no click follows it.
        mSettingsShowButton.setOnClickListener(v -> mPresenter.settingsButtonPressed());
        mSettingsShowButton.setOnLongClickListener(v -> {
            mPresenter.settingsButtonLongPressed();
            return true;
        });
        mSettingsCloseButton.setOnClickListener(v -> mPresenter.settingsCloseButtonPressed());
        // A tap on the compass flashes the recenter overlay before the presenter is told, so the
        // feedback is visible at once.
        mCompassRadPanel.getCompassView().setOnClickListener(v -> {
            flash(mCompassRecenterEventView);
            mPresenter.compassPressed();
        });
        mDroneAltitudeText.setOnClickListener(v -> mPresenter.altitudeTextPressed());
        mStartStopCameraSwitch.setOnCheckedChangeListener(mCameraSwitchListener);
        // Opens the mission-begin checklist; its result arrives in onActivityResult under
        // REQUEST_CHECKLIST.
        mLinkableChecklistItem.setOnClickListener(v -> startActivityForResult(
                new Intent(this, ChecklistActivity.class).putExtra(ChecklistActivity.ARGUMENT_CHECKLIST_TYPE,
                        ChecklistActivity.CHECKLIST_MISSION_BEGIN), REQUEST_CHECKLIST));
        // The three naming fields share the same two listeners; saveFlightNaming tells them apart
        // by identity.
        for (EditText field : new EditText[]{mFlightNamingMissionName, mFlightNamingFlightName, mFlightNamingFlightNumber}) {
            // A field's value goes to the presenter when it loses focus; "done" drops the focus.
            field.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    // Only losing focus saves, so typing alone sends nothing to the presenter
                    // until focus moves, "done" is pressed or the settings close.
                    saveFlightNaming(v);
                }
            });
            field.setOnEditorActionListener((v, actionId, event) -> {
                // Clearing the focus fires the focus listener above, which saves the value;
                // returning true consumes the editor action.
                clearFocusHideKbd();
                return true;
            });
        }

        // The views are bound before the presenter, which talks to them from its constructor on.
        mPresenter = new PilotingPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with release in onStop, as in the other screens.
        mSoundManager.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter resumes its foreground work only after the activity's own onResume has
        // run.
        mPresenter.viewGoesInForeground();
    }

    @Override
    protected void onPause() {
        // The presenter stops its foreground work before the activity pauses.
        mPresenter.viewNoMoreInForeground();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Releases the sounds set up in onStart, so any alarm still running has its sound manager
        // released too.
        mSoundManager.release();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // isFinishing tells a real close apart from a destroy that will recreate the activity,
        // such as a configuration change. This call comes before detach, while the presenter still
        // holds the view.
        mPresenter.onActivityDestroyed(isFinishing());
        mPresenter.detach();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The presenter takes the key while the settings are open; otherwise the screen closes.
        if (mPresenter.backKeyPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPresenter.afterPermissionsRequestedToUser(permissions, grantResults);
    }

    /**
     * Results for other request codes reach only super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen-capture result without data is dropped whatever its result code; otherwise the
        // code and the data go to the presenter to start the flight recording.
        if (requestCode == REQUEST_SCREEN_CAPTURE && data != null) {
            mPresenter.startFlightRecording(resultCode, data);
        }
    }

    // -- For the settings fragments

    public PilotingPresenter getPresenter() {
        // Lets the settings fragments reach the presenter shared with this screen.
        return mPresenter;
    }

    public SoundSignalsManager getSoundManager() {
        return mSoundManager;
    }

    public void notifyDisplaySettingsUpdate() {
        // A settings fragment calls this after changing a display option so the presenter can push
        // the new state back.
        mPresenter.notifySettingsChanged();
    }

    public boolean getSettingsVisibility() {
        // The pager's visibility stands for the whole settings panel, since setSettingsVisibility
        // sets the pager, tabs and close button together.
        return mSettingsPager.getVisibility() == View.VISIBLE;
    }

    // -- MainContract.TheView

    @Override
    public SettingsPagerAdapter getPagerAdapter() {
        return mPagerAdapter;
    }

    @Override
    public Activity getTheContext() {
        return this;
    }

    /** The answer comes back in onRequestPermissionsResult. */
    @Override
    public void askMandatoryPermissions() {
        // The permission list comes from PermissionChecker.
        ActivityCompat.requestPermissions(this, PermissionChecker.getMandatoryPermissions(), REQUEST_PERMISSIONS);
    }

    @Override
    public void showPermissionsExplainDialog(boolean isCheckAgain) {
        // Any dialog already shown is dismissed first, so at most one explanation is open at a
        // time.
        closePermissionsExplainDialog();
        // Not cancelable: the user has to pick continue or cancel, and each button reports to its
        // own presenter callback.
        mPermissionsExplainDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.instruction_permissions_explain)
                .setCancelable(false)
                .setPositiveButton(R.string.caption_continue, (dialog, which) -> mPresenter.afterPermissionExplainAcknowledged())
                .setNegativeButton(R.string.caption_cancel, (dialog, which) -> mPresenter.afterPermissionExplainCanceled())
                .show();
    }

    @Override
    public void closePermissionsExplainDialog() {
        if (mPermissionsExplainDialog != null) {
            mPermissionsExplainDialog.dismiss();
            mPermissionsExplainDialog = null;
        }
    }

    @Override
    public void setStartStopCameraButtonVisibility(boolean isStartCamButton) {
        // true shows the preview-camera panel that holds the start/stop switch; false removes it
        // from the layout.
        mPreviewCameraPanel.setVisibility(isStartCamButton ? View.VISIBLE : View.GONE);
    }

    /**
     * isStartCam: the switch is set to isCamStarted (without calling the presenter back);
     * buttonVisibility: the start/stop panel is shown.
     */
    @Override
    public void setStartStopCameraState(boolean isCamStarted, boolean isStartCam, boolean buttonVisibility) {
        if (isStartCam) {
            // The listener goes back on after setChecked, so later taps by the user reach the
            // presenter again.
            mStartStopCameraSwitch.setOnCheckedChangeListener(null);
            mStartStopCameraSwitch.setChecked(isCamStarted);
            mStartStopCameraSwitch.setOnCheckedChangeListener(mCameraSwitchListener);
        }
        // The stop caption follows isCamStarted even when isStartCam is false and the switch is
        // left as it was.
        mStopCameraText.setVisibility(isCamStarted ? View.VISIBLE : View.GONE);
        // false leaves the panel's visibility as it was; this method never hides it.
        if (buttonVisibility) {
            setStartStopCameraButtonVisibility(true);
        }
    }

    @Override
    public void setSimulativeImageBitmap(@Nullable Bitmap bitmap) {
        mSimulativeImage.setImageBitmap(bitmap);
    }

    @Override
    public void setSimulativeImageVisibility(boolean androidSrcAndRendered) {
        mSimulativeImage.setVisibility(androidSrcAndRendered ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setNoImageOverlayVisibility(boolean visible) {
        mNoSignalOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCamRecordingResolutionIconVisibility(boolean visible) {
        mCamResRecIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The icon's drawable is chosen by level: 0 for 4K, 1 for full HD. */
    @Override
    public void setCamRecordingResolution(@NonNull CameraRecResolutionUseCase.CamRecResolution resolution) {
        // The enum's declaration order must match the drawable's levels, since the ordinal is used
        // as the level.
        mCamResRecIcon.setImageLevel(resolution.ordinal());
    }

    /** 1 shows the thermal camera's data (contrast), 0 the visible camera's (ISO, exposure, EV). */
    @Override
    public void setCameraDataShown(int showCameraData) {
        // Any value other than 1 shows the visible-camera values and hides the contrast icon.
        int visible = showCameraData == 1 ? View.GONE : View.VISIBLE;
        mCameraIsoText.setVisibility(visible);
        mCameraExposureTimeText.setVisibility(visible);
        mCameraExposureValueText.setVisibility(visible);
        mEVIcon.setVisibility(visible);
        mContrastIcon.setVisibility(showCameraData == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void animateAltitudeText() {
        // Dims the altitude text and fades it back, as feedback for a tap on it.
        pulse(mDroneAltitudeText);
    }

    /** Fits the video surface to the feed shown: 4:3 for analog and thermal, 16:9 otherwise. */
    @Override
    public void updateCameraSurfaceRatio() {
        // runOnUiThread lets a caller off the main thread use this method; on the main thread the
        // block runs at once.
        runOnUiThread(() -> {
            PilotingPresenter.CameraFeedShown feed = mPresenter.getCameraFeedShown();
            float ratio = feed == PilotingPresenter.CameraFeedShown.ANALOG
                    || feed == PilotingPresenter.CameraFeedShown.THERMAL ? 4f / 3f : 16f / 9f;
            // Before the first layout the height is 0 and nothing changes. With a height of 720 px
            // the width becomes 1280 for 16:9, or 960 for 4:3.
            int height = mVideoPreviewLayout.getHeight();
            if (height > 0) {
                ViewGroup.LayoutParams params = mTextureView.getLayoutParams();
                params.width = Math.round(height * ratio);
                mTextureView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void navigateToBatteryFragment() {
        // The adapter supplies the position of the battery page, so the page order can change
        // without touching this screen.
        mSettingsPager.setCurrentItem(mPagerAdapter.getBatteryPanelPosition());
    }

    @Override
    public void navigateToSettingsMaintenanceFragment() {
        // When the maintenance page is not offered, the pager stays on its current page.
        if (mPagerAdapter.maintenancePanelVisible()) {
            mSettingsPager.setCurrentItem(mPagerAdapter.getMaintenancePanelPosition());
        }
    }

    /** justSwitchingSource tells an HDMI/analog switch apart from a restart of a frozen feed. */
    @Override
    public void setVideoFeedRestartProgressShown(boolean show, boolean justSwitchingSource) {
        // Hiding the panel still switches the two captions inside it, so the right caption is
        // ready the next time it is shown.
        mVideoFeedRestartPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        mVideoFeedRestartText.setVisibility(justSwitchingSource ? View.GONE : View.VISIBLE);
        mHdmiToAnalogRestartText.setVisibility(justSwitchingSource ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSurfaceTextureListener(@NonNull TextureView.SurfaceTextureListener listener) {
        mTextureView.setSurfaceTextureListener(listener);
    }

    /** Shows the telemetry on the HUD; null (nothing received yet) shows no values. */
    @Override
    public void setTelemetryData(@Nullable TelemetryData t) {
        // Each group of values has its own availability flag, so a message can carry battery data
        // but no camera data, and so on.
        boolean battery = t != null && t.batteryDataAvailable;
        // The percent is truncated, not rounded: 87.9 shows as 87%. Locale.US keeps a dot as the
        // decimal separator whatever the device language.
        mTxtRobotBattery.setText(battery ? String.format(Locale.US, "%d%%", (int) t.batteryPercent) : NO_VALUE);
        // The voltage is divided by 1000 and shown with one decimal: 16450 becomes 16.5V.
        mTxtRobotVoltage.setText(battery ? String.format(Locale.US, "%.1fV", t.batteryVoltage / 1000f) : NO_VALUE);
        mTxtRobotUptime.setText(battery ? DisplayUtils.secondsToHHMMSS(t.batteryUptime) : NO_VALUE);
        mTxtRobotFlightTime.setText(battery ? DisplayUtils.secondsToHHMMSS(t.batteryFlightTime) : NO_VALUE);

        boolean altitude = t != null && t.altitudeAvailable;
        // The distance is converted to the current unit and given one decimal, so 12.34 m shows as
        // 12.3m when the unit system is metric.
        mDroneAltitudeText.setText(altitude ? formatDistance(t.altitudeMeters) + distanceUnit() : NO_VALUE);
        // The gauge gets the same converted value; when altitude is unavailable the gauge keeps
        // its last value while the text shows NO_VALUE.
        if (altitude && mAltitudeGaugeView != null) {
            mAltitudeGaugeView.setValue(toUnitSystem(t.altitudeMeters));
        }
        // Without heading data the compass keeps the last heading it was given.
        if (t != null && t.headingAvailable) {
            mCompassRadPanel.setHeadingValue((float) Math.toDegrees(t.heading - mHeadingOffset));
        }

        boolean camera = t != null && t.cameraDataAvailable;
        // Missing camera data sets the pitch to 0, so both angle views return to level while the
        // text shows NO_VALUE.
        float pitch = camera ? (float) Math.toDegrees(t.cameraPitch) : 0f;
        mCameraAngleDialView.setValue(pitch);
        if (mCameraAngleView != null) {
            mCameraAngleView.setValue(pitch);
        }
        // The angle is rounded to whole degrees: -44.6 shows as -45°.
        mCameraAngleDialText.setText(camera ? String.format(Locale.US, "%d°", Math.round(pitch)) : NO_VALUE);
        // Only modes 0 to 2 have names; any other value, or missing camera data, shows NO_VALUE,
        // while the icon below still takes the raw mode as its level.
        mCameraModeText.setText(camera && t.cameraMode >= 0 && t.cameraMode < CAMERA_MODES.length ? CAMERA_MODES[t.cameraMode] : NO_VALUE);
        mCameraModeIcon.setImageLevel(camera ? t.cameraMode : 0);
        mCameraIsoText.setText(camera ? String.valueOf(t.cameraIso) : NO_VALUE);
        mCameraExposureTimeText.setText(camera ? String.valueOf(t.cameraExp) : NO_VALUE);
        // The sign is always shown: 0.7 becomes +0.7 and -1 becomes -1.0.
        mCameraExposureValueText.setText(camera ? String.format(Locale.US, "%+.1f", t.cameraEv) : NO_VALUE);
        // INVISIBLE, not GONE, keeps the indicator's space, so the layout does not shift when
        // recording starts or stops.
        boolean recording = camera && t.cameraRecordingMode != 0;
        mRecordingIndicator.setVisibility(recording ? View.VISIBLE : View.INVISIBLE);
        mRecordingTimeText.setText(recording ? DisplayUtils.secondsToHHMMSS(t.cameraRecordingTime) : "");
        // A capacity is shown only when the card reports OK, a robot is assigned and its model
        // reports camera SD capacity; otherwise a fixed caption replaces it.
        boolean capacity = camera && t.cameraCardStatus == TelemetryData.CARD_STATUS_OK && RobotModelHolder.isRobotAssigned()
                && RobotModelHolder.getRobotModel().hasCameraSdCardCapacityInfo();
        if (capacity) {
            mCamSdCardRemainingText.setText(String.format(Locale.US, "%.1f", t.remainingCamSdCardCapacity));
        } else {
            mCamSdCardRemainingText.setText(R.string.caption_cam_sd_capacity_unavailable);
        }
        // The card status code picks the SD icon's drawable level, with 0 when there is no camera
        // data.
        mCamSdCardRemainingIcon.setImageLevel(camera ? t.cameraCardStatus : 0);

        boolean lights = t != null && t.ledDataAvailable;
        // The whole lights panel is hidden without LED data; its icons are updated only while data
        // is present.
        mLightsPanel.setVisibility(lights ? View.VISIBLE : View.GONE);
        if (lights) {
            mLightsState.setImageLevel(t.ledMode);
            mLightsIntensity.setImageLevel(t.ledPower);
            mStrobingState.setVisibility(t.isLedStrobingOn ? View.VISIBLE : View.GONE);
            mAutoCloseUp.setVisibility(t.isAutoCloseUpFeatureOn ? View.VISIBLE : View.GONE);
        }

        // Without telemetry the control-mode icon falls back to level 0.
        mDroneControlMode.setImageLevel(t != null ? t.droneControlMode : 0);
        // Flight state 1 is idle; any other state counts as armed or arming.
        mTxtArmingStatus.setVisibility(t != null && t.flightState != 1 ? View.VISIBLE : View.GONE);

        // The distance-lock panel is hidden without lock data, and its texts keep their last
        // values until data returns.
        boolean distanceLock = t != null && t.distanceLockAvailable;
        mDistancePanel.setVisibility(distanceLock ? View.VISIBLE : View.GONE);
        if (distanceLock) {
            mDistanceLock.setVisibility(t.isDistanceLockVirtualWallModeEnabled ? View.VISIBLE : View.GONE);
            // The lock distance arrives in centimetres: 250 becomes 2.5 m, or its value in feet
            // under the imperial system.
            mDistanceLockCamDist.setText(formatDistance(t.distanceLockCm / 100f));
            mDistanceLockCamDistUnit.setText(distanceUnit());
            // -1 marks a drone that reports no wall distance.
            if (mDroneDistanceWallDist != null) {
                mDroneDistanceWallDist.setText(t.distanceToWall >= 0 ? formatDistance(t.distanceToWall / 100f) : NO_VALUE);
            }
            // The unit label is set even when the layout has no wall-distance value view.
            mDroneDistanceWallDistUnit.setText(distanceUnit());
        }
    }

    /** The battery alarm: 0 none, 1 low, 2 critical or low voltage, 3 battery error. */
    @Override
    public void setAlarm(int draw) {
        // Each overlay matches exactly one level, so any other value, 0 included, hides all three.
        mBatteryWarningFlashView.setVisibility(draw == 1 ? View.VISIBLE : View.GONE);
        mBatteryCritallyLowView.setVisibility(draw == 2 ? View.VISIBLE : View.GONE);
        mBatteryErrorView.setVisibility(draw == 3 ? View.VISIBLE : View.GONE);
        // Sound changes only on a level change: the sequence 1, 1, 2 starts the low alarm, does
        // nothing on the second call, then starts the critical alarm.
        if (draw != mAlarmState) {
            mAlarmState = draw;
            // Levels 1 to 3 pick their clip from ALARM_SOUNDS; 0, or any value outside the table,
            // stops the alarm.
            if (draw > 0 && draw < ALARM_SOUNDS.length) {
                mSoundManager.startAlarm(ALARM_SOUNDS[draw]);
            } else {
                mSoundManager.stopAlarm();
            }
        }
    }

    /** No view of this screen shows the cycle count; the battery pane reads it from the BMS. */
    @Override
    public void setBatteryCycles(int batteryCycles) {
    }

    @Override
    public void setControllerData(@Nullable ControllerSessionState controllerData) {
        // A negative percent counts as unknown and shows NO_VALUE, the same as a missing flag or
        // null data.
        boolean battery = controllerData != null && controllerData.batteryPercentAvailable && controllerData.batteryPercent >= 0;
        mTxtControllerBattery.setText(battery ? String.format(Locale.US, "%d%%", controllerData.batteryPercent) : NO_VALUE);
    }

    @Override
    public void setAircraftAndTelemetryData(@Nullable AircraftState aircraftData, @Nullable TelemetryData telemetryData) {
        // The offset falls back to 0 without aircraft data, and it is stored before
        // setTelemetryData so this call's heading already uses it.
        mHeadingOffset = aircraftData != null ? aircraftData.localHeadingOffset : 0f;
        // The radiation panel needs telemetry and an assigned robot whose model has a radiation
        // sensor.
        boolean rad = telemetryData != null && RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasRadSensor();
        mCompassRadPanel.setRadPanelVisibility(rad);
        if (rad) {
            mCompassRadPanel.setRadValue(telemetryData.radSensorMeasurement, telemetryData.radSensorMeasurementState,
                    telemetryData.radSensorCumulated, telemetryData.isRadSensorDataBad);
            // The sensor type needs aircraft data; without it the panel still shows the values but
            // keeps the last sensor type it was given.
            if (aircraftData != null) {
                mCompassRadPanel.setConnectedSensor(aircraftData.radSensorType);
            }
        }
        // The rest of the telemetry is rendered after the offset and the radiation panel have been
        // updated.
        setTelemetryData(telemetryData);
    }

    @Override
    public void setSettingsVisibility(boolean settingsOpen) {
        // The pager, the tab bar and the close button show and hide together; the settings button
        // and the centre widgets take the opposite state.
        int visibility = settingsOpen ? View.VISIBLE : View.GONE;
        mSettingsPager.setVisibility(visibility);
        mSettingsTabs.setVisibility(visibility);
        mSettingsCloseButton.setVisibility(visibility);
        mSettingsShowButton.setVisibility(settingsOpen ? View.GONE : View.VISIBLE);
        mCenterWidgetsContainer.setVisibility(settingsOpen ? View.GONE : View.VISIBLE);
        // Closing the settings clears the focus, which saves any naming field being edited through
        // its focus listener, and hides the keyboard.
        if (!settingsOpen) {
            clearFocusHideKbd();
        }
    }

    /**
     * The presenter passes whether the naming is shown (hidden on a slave controller or another
     * source) and whether a flight number is set; a field being edited keeps its text.
     */
    @Override
    public void updateFlightNaming(boolean openSettings, boolean flightNameAutomatic, @NonNull String missionName,
                                   @NonNull String flightName, int flightNumber) {
        // The flight number is shown only when flightNameAutomatic is true; otherwise its small
        // label and field get an empty string.
        String number = flightNameAutomatic ? String.valueOf(flightNumber) : "";
        int visibility = openSettings ? View.VISIBLE : View.GONE;
        TextView[] small = {mSmallMissionNameTv, mSmallFlightNameTv, mSmallFlightNrTv};
        EditText[] fields = {mFlightNamingMissionName, mFlightNamingFlightName, mFlightNamingFlightNumber};
        String[] texts = {missionName, flightName, number};
        // The three arrays are parallel: index 0 is the mission name, 1 the flight name and 2 the
        // flight number.
        for (int i = 0; i < texts.length; i++) {
            small[i].setText(texts[i]);
            small[i].setVisibility(visibility);
            fields[i].setVisibility(visibility);
            // Writing into a focused field would overwrite what the user is typing, so only the
            // small label is updated for that field.
            if (!fields[i].hasFocus()) {
                fields[i].setText(texts[i]);
            }
        }
    }

    /** Levels 0 (none) to 5 (full) choose the gauges' drawables; -1 means no link data. */
    @Override
    public void setSignalStrengthDisplay(int progressLevel, int signalLevel) {
        // A level of -1 is drawn as level 0 and the gauge icon is dimmed to 0.3 alpha, telling "no
        // data" apart from "no signal".
        mAircraftSignalGauge.setImageLevel(Math.max(progressLevel, 0));
        mControllerSignalGauge.setImageLevel(Math.max(signalLevel, 0));
        mAircraftSignalGaugeIcon.setAlpha(progressLevel < 0 ? 0.3f : 1f);
        mControllerSignalGaugeIcon.setAlpha(signalLevel < 0 ? 0.3f : 1f);
    }

    @Override
    public void setAltitudeModeVisibility(boolean showAbsoluteMode) {
        // When the layout lacks the altitude gauge, the mode change has nothing to show.
        if (mAltitudeGaugeView != null) {
            mAltitudeGaugeView.setVisibility(showAbsoluteMode ? View.VISIBLE : View.GONE);
        }
    }

    /** 0 metric, 1 imperial; applies from the next telemetry update. */
    @Override
    public void setUnitSystem(int unitSystem) {
        mUnitSystem = unitSystem;
    }

    /** The pre-arming overlay holds the caption, the countdown and its progress ring. */
    @Override
    public void setPreArmingTextVisibility(boolean visible) {
        // Hides or shows the countdown and the progress ring together with the caption.
        mArmingDelayFlashView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPreArmingCounter(@NonNull String counter) {
        // The presenter formats the counter text; this screen only displays it.
        mArmingDelayCounterText.setText(counter);
    }

    @Override
    public void setPreArmingProgress(float value) {
        mArmingDelayProgressBar.setProgress(value);
    }

    @Override
    public void animatePreArmingProgressTo(float value, int duration) {
        // Animates from the ring's current progress to value over duration, the unit
        // CircularProgressBar uses for its animations.
        mArmingDelayProgressBar.setProgressWithAnimation(value, duration);
    }

    /** A warning swiped into the dismissed list stays there, not in the banners, while it lasts. */
    @Override
    public void setWarningVisibility(@NonNull WarningsEnum warning, boolean visible) {
        // The map lookup always finds a view, since initWarnings fills an entry for every enum
        // value.
        WarningsView warningsView = mWarnings.get(warning);
        if (visible) {
            // A swiped warning stays out of the banners while the presenter keeps asking to show
            // it.
            warningsView.setWarningVisibility(!warningsView.isSwiped());
        } else {
            // When the presenter hides a swiped warning, it also leaves the dismissed list and
            // loses its swiped mark, so the next time it is raised it shows as a banner again.
            warningsView.setWarningVisibility(false);
            if (warningsView.isSwiped()) {
                warningsView.setSwiped(false);
                mDismissedWarnings.remove(warningsView);
                updateDismissedWarnings();
            }
        }
    }

    @Override
    public void setWarningText(@NonNull WarningsEnum warning, @NonNull String text) {
        // Replaces the default text set from the enum in initWarnings.
        mWarnings.get(warning).setWarningText(text);
    }

    /** The presenter passes an SD card state code: 7 missing, 8 full, 9 corrupt. */
    @Override
    public void setWarningIcon(@NonNull WarningsEnum warning, int icon) {
        // Codes other than 7, 8 and 9 fall back to the warning's own default icon from the enum.
        int iconRes;
        switch (icon) {
            case 7: iconRes = R.drawable.icon_sd_log_absent; break;
            case 8: iconRes = R.drawable.icon_sd_cam_full; break;
            case 9: iconRes = R.drawable.icon_sd_log_issue; break;
            default: iconRes = warning.getWarningIconRes(); break;
        }
        mWarnings.get(warning).setWarningIcon(iconRes);
    }

    @Override
    public void setWarningSeverity(@NonNull WarningsEnum warning, int severity) {
        // Severity is passed on as given; WarningsView chooses the colour from it.
        mWarnings.get(warning).setWarningSeverityColor(severity);
    }

    @Override
    public void setWarningCloseable(@NonNull WarningsEnum warning, boolean shouldBeCloseable) {
        // Decides whether the banner offers its close button, which acknowledges the warning when
        // pressed.
        mWarnings.get(warning).setWarningCloseable(shouldBeCloseable);
    }

    /**
     * retryEnabled enables the retry button; userInputEnabled lets the user close the dialog with
     * the back key, which counts as going on like the positive button.
     */
    @Override
    public void setInternetActivationDialogState(boolean retryEnabled, boolean userInputEnabled, int errorMessage, int positiveButtonText) {
        // Does nothing when the dialog is not open, so the presenter can send state at any time.
        if (mInternetActivationDialog == null) {
            return;
        }
        // errorMessage and positiveButtonText are string resource ids, resolved here and by
        // setText.
        mInternetActivationDialog.setMessage(getString(errorMessage));
        mInternetActivationDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(retryEnabled);
        mInternetActivationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(positiveButtonText);
        // The dialog starts not cancelable; true here lets the back key cancel it, which reaches
        // the same acknowledgement as the positive button.
        mInternetActivationDialog.setCancelable(userInputEnabled);
    }

    @Override
    public void closeInternetActivationDialog() {
        if (mInternetActivationDialog != null) {
            mInternetActivationDialog.dismiss();
            mInternetActivationDialog = null;
        }
    }

    @Override
    public void showInternetActivationDialog() {
        // Dismisses any dialog already open before building a new one.
        closeInternetActivationDialog();
        // Its cancel listener and its positive button both call
        // afterInternetActivationAcknowledged.
        mInternetActivationDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.instruction_sdk_activation_presentation)
                .setCancelable(false)
                .setOnCancelListener(dialog -> mPresenter.afterInternetActivationAcknowledged())
                .setPositiveButton(R.string.caption_ignore, (dialog, which) -> mPresenter.afterInternetActivationAcknowledged())
                .setNeutralButton(R.string.caption_retry, null)
                .show();
        // Retry keeps the dialog open: the presenter shows the attempt's progress in it.
        mInternetActivationDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> mPresenter.internetActivationRetryPressed());
    }

    @Override
    public void setConnectionProgressBarLevel(int level) {
        // Tablet, line, controller, line, robot: lit from levels 1, 2, 2, 3 and 4.
        View[] icons = {mConnectionIconTablet, mConnectionIconLineToController, mConnectionIconController,
                mConnectionIconLineToRobot, mConnectionIconRobot};
        // With level 2 the tablet, the first line and the controller are lit; level 0 dims all
        // five icons and level 4 or more lights them all.
        int[] litFrom = {1, 2, 2, 3, 4};
        for (int i = 0; i < icons.length; i++) {
            icons[i].setAlpha(level >= litFrom[i] ? 1f : 0.3f);
        }
    }

    @Override
    public void setConnectionProgressBarVisibility(boolean visible) {
        mConnectionProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The privacy dialog of the About pane, asked once: its switch tells whether stats are shared. */
    @Override
    public void showStatsCollectionOptOutDialog() {
        // Reuses the privacy settings layout inflated without a parent; the sharing switch starts
        // on and the offline switch is hidden, as the dialog only asks about sharing.
        View content = LayoutInflater.from(this).inflate(R.layout.privacy_settings, null, false);
        Switch sharingSwitch = content.findViewById(R.id.opt_out_switch);
        sharingSwitch.setChecked(true);
        content.findViewById(R.id.opt_offline_switch).setVisibility(View.GONE);
        mStatsOptOutDialog = new Dialog(this);
        mStatsOptOutDialog.setContentView(content);
        mStatsOptOutDialog.setCancelable(false);
        // The dialog closes before the presenter gets the switch state, so the presenter's reply
        // can open something new without it in the way.
        content.findViewById(R.id.bottom_button).setOnClickListener(v -> {
            closeStatsCollectionOptOutDialog();
            mPresenter.afterStatsOptOutAcknowledged(sharingSwitch.isChecked());
        });
        mStatsOptOutDialog.show();
    }

    @Override
    public void closeStatsCollectionOptOutDialog() {
        if (mStatsOptOutDialog != null) {
            mStatsOptOutDialog.dismiss();
            mStatsOptOutDialog = null;
        }
    }

    @Override
    public void showRemindToCheckForUpdatesDialog() {
        // Not kept in a field and not cancelable; it goes away only through its continue button,
        // which AlertDialog dismisses before the presenter is told.
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_remind_check_for_fw_updates)
                .setCancelable(false)
                .setPositiveButton(R.string.caption_continue, (dialog, which) -> mPresenter.afterUpdateCheckDone())
                .show();
    }

    /** No slideshow ships: the presenter acknowledges the presentation itself. */
    @Override
    public void showWelcomeSlideshowDialog() {
    }

    /** snr1 is the aircraft-to-controller link, snr2 the controller-to-aircraft link. */
    @Override
    public void setSNR(int snr1, int snr2) {
        // Both values are shown as whole decibels with no range check.
        mDroneSignalSNR.setText(String.format(Locale.US, "%d dB", snr1));
        mRCSignalSNR.setText(String.format(Locale.US, "%d dB", snr2));
    }

    @Override
    public void clearFocusHideKbd() {
        // Clearing the focus triggers a naming field's focus listener, which saves its value
        // before the keyboard is hidden.
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        hideKeyboard();
    }

    @Override
    public void hideKeyboard() {
        // getSystemService may return null, so the keyboard is hidden only when the input method
        // manager exists.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mMainLayout.getWindowToken(), 0);
        }
    }

    /**
     * The value the right-hand dial adjusts: 1 ISO and exposure time, 2 exposure value, 3 lights,
     * 4 thermal contrast, 0 none.
     */
    @Override
    public void setUIHighlight(int highlight) {
        // Every target is set on each call, so one call also clears the previous highlight; 0 or
        // any other unlisted value leaves all six plain.
        highlight(mCameraIsoText, highlight == 1);
        highlight(mCameraExposureTimeText, highlight == 1);
        highlight(mCameraExposureValueText, highlight == 2);
        highlight(mEVIcon, highlight == 2);
        highlight(mLightsIntensity, highlight == 3);
        highlight(mContrastIcon, highlight == 4);
    }

    @Override
    public void hideFlightPreparationElements() {
        // Hides the whole preparation section, including the aircraft-ready part inside it.
        mFlightPreparationSection.setVisibility(View.GONE);
    }

    @Override
    public void showFlightPreparationElements(boolean areCameraAndAircraftReady) {
        // The aircraft-ready part is shown only when camera and aircraft are both reported ready.
        mFlightPreparationSection.setVisibility(View.VISIBLE);
        mAircraftReadySection.setVisibility(areCameraAndAircraftReady ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCameraAndAircraftReady(boolean cameraReady, boolean aircraftReady) {
        // The activated state changes how each panel is drawn, marking camera and aircraft
        // readiness separately.
        mPreviewCameraPanel.setActivated(cameraReady);
        mAircraftReadySection.setActivated(aircraftReady);
    }

    @Override
    public void setIRTargetVisibility(boolean visible) {
        // Shows or removes the IR camera's target overlay.
        mIRCameraTarget.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The IR target style from the settings chooses the target's drawable by level. */
    @Override
    public void setIRTargetType(int value) {
        // The level is set only when the bound view is an ImageView; any other kind of view is
        // left unchanged.
        if (mIRCameraTarget instanceof ImageView) {
            ((ImageView) mIRCameraTarget).setImageLevel(value);
        }
    }

    @Override
    public void setEngineStartVisibility(boolean visible) {
        // Shows or hides the engine-start caption.
        mEngineStartCaption.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** True lets the presenter go on: no earlier version of this app is known to be in the way. */
    @Override
    public boolean checkIfPrevCockpitVersionNeedsToBeUninstalledLoop() {
        return true;
    }

    @Override
    public void showPOIRecordFeedback() {
        // The shutter sound plays together with the flash of the POI overlay.
        mSoundManager.playOneShotSound(SoundSignalsManager.SOUND_CLIP_SHUTTER);
        flash(mPOIRecordEventView);
    }

    @Override
    public void showArmingTimerFeedback() {
        // Each beep of the arming countdown also pulses the counter text.
        mSoundManager.playOneShotSound(SoundSignalsManager.SOUND_CLIP_TIMER_BEEP);
        pulse(mArmingDelayCounterText);
    }

    /** Connecting shows the handshake caption; a lost controller asks to replug its USB cable. */
    @Override
    public void notifyUserAboutHandshakeAttempts(@NonNull HandshakeState state) {
        // Any state other than CONNECTING hides the caption, and any state other than DISCONNECTED
        // hides the replug hint and its two arrows.
        mE2TxHandshakeCaption.setVisibility(state == HandshakeState.CONNECTING ? View.VISIBLE : View.GONE);
        int replug = state == HandshakeState.DISCONNECTED ? View.VISIBLE : View.GONE;
        mReplugUsbCableView.setVisibility(replug);
        mReplugUsbArrLeftView.setVisibility(replug);
        mReplugUsbArrRightView.setVisibility(replug);
    }

    @Override
    public void playConnectionSound() {
        // One-shot clip, played only while the sound manager is initialised.
        mSoundManager.playOneShotSound(SoundSignalsManager.SOUND_CLIP_CONNECT);
    }

    @Override
    public void playDisconnectionSound() {
        mSoundManager.playOneShotSound(SoundSignalsManager.SOUND_CLIP_DISCONNECT);
    }

    // -- Helpers

    /**
     * One banner per warning in the notification area, hidden until the presenter shows it. Close
     * acknowledges the warning, the action button triggers its action, and a swipe moves it to the
     * dismissed list behind the badge.
     */
    private void initWarnings() {
        // Builds one banner for each WarningsEnum value, in enum order, so the notification area
        // stacks them in that order.
        for (WarningsEnum warning : WarningsEnum.values()) {
            // The row holds the text and the close button; the icon goes before, the action after.
            NotificationItemView item = new NotificationItemView(this);
            WarningsView warningsView = new WarningsView(this);
            warningsView.setMainView(item);
            warningsView.setIconView(new ImageView(this));
            item.addView(warningsView.getIconView(), 0);
            warningsView.setActionButton1(new Button(this));
            item.addView(warningsView.getActionButton1());
            warningsView.setTextView(item.findViewById(R.id.text));
            warningsView.setCloseButton(item.findViewById(R.id.close_button));
            // Each banner starts from its enum's text, icon, severity and closeable flag; the
            // setWarning methods can change them later.
            warningsView.setWarningText(getString(warning.getWarningTextsRes()));
            warningsView.setWarningIcon(warning.getWarningIconRes());
            warningsView.setWarningSeverityColor(warning.getWarningSeverity());
            warningsView.setWarningCloseable(warning.isWarningCloseable());
            // Close hides the banner at once and acknowledges the warning, so the presenter stops
            // asking to show it.
            warningsView.setCloseAction(() -> {
                warningsView.setWarningVisibility(false);
                acknowledgeWarning(warning);
            });
            // Only warnings whose action is 1 get a labelled action button wired to the presenter;
            // any other value removes the button from the row.
            if (warning.getWarningAction() == 1) {
                warningsView.getActionButton1().setText(warning.getWarningActionRes1());
                warningsView.setClickAction(() -> mPresenter.triggerWarningAction(warning));
                warningsView.getActionButton1().setOnClickListener(v -> warningsView.getClickAction().runCommand());
            } else {
                warningsView.getActionButton1().setVisibility(View.GONE);
            }
            // A swipe moves the warning to the dismissed list once; the isSwiped check keeps a
            // second swipe from adding it twice.
            item.setOnTouchListener(new LayoutTouchListener(() -> {
                if (!warningsView.isSwiped()) {
                    warningsView.setSwiped(true);
                    warningsView.setWarningVisibility(false);
                    mDismissedWarnings.add(warningsView);
                    updateDismissedWarnings();
                }
            }));
            // Every banner starts hidden until the presenter shows it.
            warningsView.setWarningVisibility(false);
            mNotificationArea.addView(item);
            mWarnings.put(warning, warningsView);
        }
        // The adapter shares mDismissedWarnings itself, so adding to or removing from the list
        // only needs a refresh.
        mDismissedWarningsAdapter = new DismissedWarningsAdapter(this, mDismissedWarnings);
        mDismissedNotificationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDismissedNotificationsRecyclerView.setAdapter(mDismissedWarningsAdapter);
        mDismissedNotificationsRecyclerView.setVisibility(View.GONE);
        // Tapping the badge toggles the dismissed list between shown and hidden.
        mNotificationBadgeFrameLayout.setOnClickListener(v -> mDismissedNotificationsRecyclerView.setVisibility(
                mDismissedNotificationsRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        // The list starts empty, so this first call hides the badge.
        updateDismissedWarnings();
    }

    private void updateDismissedWarnings() {
        // The badge is shown only while warnings are dismissed; when the list empties the open
        // list closes too, so it never stays open with nothing in it.
        mDismissedWarningsAdapter.notifyDataSetChanged();
        mNotificationBadgeFrameLayout.setVisibility(mDismissedWarnings.isEmpty() ? View.GONE : View.VISIBLE);
        if (mDismissedWarnings.isEmpty()) {
            mDismissedNotificationsRecyclerView.setVisibility(View.GONE);
        }
    }

    /** The close button of a warning acknowledges it, so the presenter stops showing it. */
    private void acknowledgeWarning(WarningsEnum warning) {
        // Each warning is acknowledged through its own presenter call; values with no case here do
        // nothing when closed.
        switch (warning) {
            case WARNING_INDETERMINATE_BATTERY: mPresenter.acknowledgeIndeterminateBattery(); break;
            case WARNING_LOW_CONTROLLER_BATTERY: mPresenter.acknowledgeRcBatteryLow(); break;
            case WARNING_BATTERY_WARNING: mPresenter.acknowledgeBatteryWarning(); break;
            case WARNING_LOG_SD_CARD: mPresenter.acknowledgeLogSDCard(); break;
            case WARNING_THRUST_MODE: mPresenter.acknowledgeThrustMode(); break;
            case WARNING_SERVICE_DUE: mPresenter.acknowledgeServiceWarning(); break;
            case WARNING_THERMAL_CAM_ISSUE: mPresenter.acknowledgeThermalCamIssue(); break;
            case WARNING_MANUAL_RADIO_CHANNEL: mPresenter.acknowledgeManualRadioChannel(); break;
            case WARNING_SLOW_SD_CARD: mPresenter.acknowledgeSlowLogSDCard(); break;
            case WARNING_CAM_ISSUE: mPresenter.acknowledgeCameraIssue(); break;
            case ERROR_OF_SENSOR_BROKEN: mPresenter.acknowledgeOpticalFlowSensorBroken(); break;
            case WARNING_DEVICE_TEMPERATURE: mPresenter.acknowledgeDeviceTemperatureWarning(); break;
            case WARNING_OUTDATED_AIRCRAFT_FW: mPresenter.acknowledgeOldFirmwareWarning(); break;
            case WARNING_OUTDATED_AIRCRAFT_FW_GO_TO_MAN: mPresenter.acknowledgeOldFirmwareWarningGoToManual(); break;
            case WARNING_RECORDING_ERROR: mPresenter.acknowledgeRecordingError(); break;
            case WARNING_INTERNAL_STORAGE: mPresenter.acknowledgeInternalStorageWarning(); break;
            case WARNING_LOW_ROBOT_CAMERA_STORAGE_SPACE: mPresenter.acknowledgeRobotCameraStorageWarning(); break;
            case WARNING_PAYLOAD_TEMP: mPresenter.acknowledgePayloadTemp(); break;
            case WARNING_LIGHTING_TEMP: mPresenter.acknowledgeLightingTemp(); break;
            case WARNING_MOTOR_HOURS_WARNING: mPresenter.acknowledgeMotorHours(); break;
            case WARNING_CAM_NOT_WORKING: mPresenter.acknowledgeCamStoppedRecording(); break;
            case WARNING_NOT_IN_ASSIST: mPresenter.acknowledgeAssistCtrlMode(); break;
            case WARNING_CAM_SD_CARD_INCORRECT_SIZE: mPresenter.acknowledgeIncompatibleCameraSDCardWarning(); break;
            case WARNING_ICON_SD_CAM_ABSENT: mPresenter.acknowledgeCameraSDCardMissingWarning(); break;
            case WARNING_BATTERY_35_CYCLES: mPresenter.acknowledgeBattery35Cycles(); break;
            default: break;
        }
    }

    private void saveFlightNaming(View field) {
        // Fields are told apart by identity, and whatever is not the mission or flight name field
        // is taken as the flight number field.
        String text = ((EditText) field).getText().toString();
        if (field == mFlightNamingMissionName) {
            mPresenter.setMissionName(text);
        } else if (field == mFlightNamingFlightName) {
            mPresenter.setFlightName(text);
        } else {
            // An empty number field sends 0 together with true as the second argument; otherwise
            // the text is parsed with Integer.parseInt, so "042" gives 42 with false.
            mPresenter.setFlightNumber(text.isEmpty() ? 0 : Integer.parseInt(text), text.isEmpty());
        }
    }

    private float toUnitSystem(float meters) {
        // Metres pass through unchanged under the metric system; any other unit system converts
        // with DisplayUtils.metersToFeet.
        return mUnitSystem == 0 ? meters : DisplayUtils.metersToFeet(meters);
    }

    private String formatDistance(float meters) {
        // One decimal with a dot separator: 3.456 m gives "3.5" under the metric system.
        return String.format(Locale.US, "%.1f", toUnitSystem(meters));
    }

    private String distanceUnit() {
        // Matches toUnitSystem: "m" for 0 and "ft" for any other value.
        return mUnitSystem == 0 ? "m" : "ft";
    }

    private void highlight(View view, boolean on) {
        // Every caller passes a TextView or an ImageView; text views switch between accent and
        // white, image views get an accent tint or none.
        int accent = ContextCompat.getColor(this, R.color.colorAccent);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(on ? accent : ContextCompat.getColor(this, R.color.white));
        } else if (on) {
            ((ImageView) view).setColorFilter(accent);
        } else {
            ((ImageView) view).clearColorFilter();
        }
    }

    /** Dims the view and brings it back. */
    private void pulse(View view) {
        // The alpha drops at once and fades back to full over 500 ms; a call during a running
        // pulse restarts it from 0.2.
        view.setAlpha(0.2f);
        view.animate().alpha(1f).setDuration(500);
    }

    /** Shows the view and fades it out. */
    private void flash(View view) {
        // The view appears at full alpha, fades out over 500 ms and is then removed from the
        // layout, so a second call restarts the flash.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(500).withEndAction(() -> view.setVisibility(View.GONE));
    }
}
