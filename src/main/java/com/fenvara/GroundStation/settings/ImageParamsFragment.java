/*
 * Shows the image and camera settings pane and keeps it in step with a presenter and with live
 * aircraft telemetry. onViewCreated binds the views, creates the presenter, registers for aircraft
 * data and then wires the listeners; user taps go to the presenter's pressed and selected
 * callbacks, and the presenter pushes state back through the update, enable and visibility
 * methods. Telemetry arriving through onAircraftDataUpdate enables or disables the video-feed
 * source controls on the UI thread, depending on the flight state. onDestroyView undoes these
 * steps, so the view fields are null outside the window between binding and unbinding.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.devspark.robototextview.widget.RobotoRadioButton;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.ImageParamsContract;
import com.fenvara.GroundStation.sdk.DjiSDKManagerImpl;
import com.fenvara.GroundStation.sdk.SDKFactory;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.usecases.CameraRecResolutionUseCase;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class ImageParamsFragment extends Fragment implements OnAircraftDataUpdateListener,
  ImageParamsContract.TheView {

  /**
   * Each bound field is filled by ImageParamsFragment_ViewBinding when onViewCreated binds, and
   * set back to null by unbind in onDestroyView, which is why every method below checks its view
   * for null before touching it.
   */
  @BindView(R.id.radio_group_camera_target)
  RadioGroup mIRTargetStyleGroup;

  @BindView(R.id.radio_group_unit_system)
  RadioGroup mUnitSystemGroup;

  @BindView(R.id.enable_recorder_switch)
  Switch mEnableRecorderSwitch;

  @BindView(R.id.HDMI_output_format_spinner)
  Spinner mSpinner;

  @BindView(R.id.block_HDMI_output_formats)
  View mHdmiOutputFormatBlock;

  @BindView(R.id.block_video_size)
  View mCamRecResBlock;

  @BindView(R.id.cam_resolution_recording_radio_group)
  RadioGroup mCamRecResRadioGroup;

  @BindView(R.id.radio_cam_fhd)
  RadioButton mCamRecResFhd;

  @BindView(R.id.radio_cam_4k)
  RadioButton mCamRecRes4k;

  @BindView(R.id.radio_group_strobing_light)
  RadioGroup mStrobingLightRadioGroup;

  @BindView(R.id.block_strobing_light)
  View mStrobingLightBlock;

  @BindView(R.id.radio_group_closeup_activation)
  RadioGroup mCloseUpActivationRadioGroup;

  @BindView(R.id.block_closeup_activation)
  View mCloseUpActivationBlock;

  @BindView(R.id.radio_group_camera_pitch_angle_limit)
  RadioGroup mCameraPitchAngleLimitRadioGroup;

  @BindView(R.id.block_camera_pitch_angle_limit)
  View mCameraPitchAngleLimitBlock;

  @BindView(R.id.block_e2_hdmi_composite_switch)
  View mE2VideoFeedSourceBlock;

  @BindView(R.id.radio_group_e2_hdmi_composite_switch)
  RadioGroup mE2VideoFeedSourceRadioGroup;

  @BindView(R.id.e2_hdmi_composite_switch_hdmi)
  RobotoRadioButton mE2HdRB;

  @BindView(R.id.e2_hdmi_composite_switch_composite)
  RobotoRadioButton mE2SdRB;

  /**
   * Created in onViewCreated and set to null in onDestroyView, so it is null whenever the view
   * does not exist.
   */
  private ImageParamsPresenter mPresenter;
  private Unbinder mUnbinder;
  /**
   * Alpha values used only for the HDMI output format block; the video-feed source block uses its
   * own values in setE2VideoFeedSourceEnabled.
   */
  private static final float DISABLED_ALPHA = 0.3f;
  private static final float ENABLED_ALPHA = 1.0f;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.image_params_pane, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come before the presenter and initUI, because both may reach the view fields,
    // which stay null until this call.
    mUnbinder = ButterKnife.bind(this, view);

    mPresenter = new ImageParamsPresenter(this);
    // The presenter has to exist before initUI, whose method references capture it.
    mPresenter.init();

    GroundStationManager.getAircraftDataFeedSwitcherInstance().addAircraftDataListener(this);

    initUI(view);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Guards the case where the fragment resumes without a view, when onDestroyView has already
    // cleared the presenter.
    if (mPresenter != null) {
      mPresenter.viewWillAppear();
      mPresenter.updateCamResBlock();
    }
  }

  @Override
  public void onDestroyView() {
    // The presenter is told to stop and detach while the views are still bound; unbind afterwards
    // nulls every view field.
    mPresenter.viewWillDisappear();
    mPresenter.detach();
    mPresenter = null;

    // Telemetry stops reaching this fragment with its views; onViewCreated adds it again.
    GroundStationManager.getAircraftDataFeedSwitcherInstance().removeAircraftDataListener(this);

    mUnbinder.unbind();

    super.onDestroyView();
  }

  private void initUI(View view) {

    // The choice rests on the runtime type of the SDK manager; INVISIBLE keeps the block's space
    // in the layout instead of collapsing it.
    if (SDKFactory.INSTANCE.getSDKManager() instanceof DjiSDKManagerImpl) {
      // we will view the selection spinner in DJI products
      mHdmiOutputFormatBlock.setVisibility(View.VISIBLE);
    } else {
      // we will not view the selection spinner in our custom systems
      mHdmiOutputFormatBlock.setVisibility(View.INVISIBLE);
    }

    if (mIRTargetStyleGroup != null) {
      // A bound method reference such as mPresenter::iRTargetStylePressed evaluates its receiver
      // now, so each listener keeps the presenter that existed when initUI ran; a null mPresenter
      // here would throw immediately.
      mIRTargetStyleGroup.setOnCheckedChangeListener((group, checkedId) ->
        notifyPressedToPresenter(view, checkedId, mPresenter::iRTargetStylePressed));
    }

    if (mUnitSystemGroup != null) {
      mUnitSystemGroup.setOnCheckedChangeListener((group, checkedId) ->
        notifyPressedToPresenter(view, checkedId, mPresenter::unitSystemPressed));
    }

    if (mEnableRecorderSwitch != null) {
      mEnableRecorderSwitch.setOnCheckedChangeListener((button, checked) ->
        notifyPressedToPresenter(button, checked, mPresenter::enableRecorderSwitchPressed));
    }

    if (mStrobingLightRadioGroup != null) {
      mStrobingLightRadioGroup.setOnCheckedChangeListener(((group, checkedId) ->
        notifyPressedToPresenter(view, checkedId, mPresenter::strobingLightPressed)));
    }

    if (mCloseUpActivationRadioGroup != null) {
      mCloseUpActivationRadioGroup.setOnCheckedChangeListener(((group, checkedId) ->
        notifyPressedToPresenter(view, checkedId, mPresenter::closeUpActivationPressed)));
    }

    if (mCameraPitchAngleLimitRadioGroup != null) {
      mCameraPitchAngleLimitRadioGroup.setOnCheckedChangeListener(((group, checkedId) ->
        notifyPressedToPresenter(view, checkedId, mPresenter::cameraPitchAngleLimitPressed)));
    }

    if (mE2VideoFeedSourceRadioGroup != null) {
      mE2VideoFeedSourceRadioGroup.setOnCheckedChangeListener(((group, checkedId) ->
        notifyPressedToPresenter(view, checkedId, mPresenter::e2VideoFeedSourcePressed)));
    }

    if (mSpinner != null) {
      mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
          // Unlike the radio listeners, this reads mPresenter each time it fires and passes no
          // isPressed filter, so setSelection from updateSpinnerSelection reaches the presenter
          // too. The position indexes the string array loaded below.
          mPresenter.spinnerItemSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapter) {
        }
      });
    }

    // getActivity is expected to be non-null here because onViewCreated runs while the fragment is
    // attached.
    ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
      getActivity(), R.array.HDMI_output_format_array, android.R.layout.simple_spinner_item);

    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    // The spinner starts disabled and hidden, and its block dimmed to DISABLED_ALPHA, until the
    // presenter calls enableHdmiBlock.
    if (mSpinner != null) {
      mSpinner.setAdapter(spinnerAdapter);
      mSpinner.setEnabled(false);
      mSpinner.setVisibility(View.INVISIBLE);
    }

    if (mHdmiOutputFormatBlock != null) {
      mHdmiOutputFormatBlock.setAlpha(DISABLED_ALPHA);
    }

    // The recording-resolution block likewise starts hidden until the presenter shows it.
    updateCamResRecBlockVisibility(false);

    if (mCamRecResRadioGroup != null && mCamRecResFhd != null) {
      // Only the FHD id is tested: any other checked id, including -1 after the group is cleared,
      // is reported as RES_4K. There is no isPressed filter, so checks made by updateCamResRecCbs
      // also reach the presenter.
      mCamRecResRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
        if (group == mCamRecResRadioGroup) {
          if (checkedId == mCamRecResFhd.getId()) {
            mPresenter.camResRecItemSelected(CameraRecResolutionUseCase.CamRecResolution.RES_FHD);
          } else {
            mPresenter.camResRecItemSelected(CameraRecResolutionUseCase.CamRecResolution.RES_4K);
          }
        }
      });
    }
  }

  /**
   * Forwards a radio group change only when the newly checked button is being pressed, so checks
   * made in code by the update methods, where the button is not pressed, are not echoed back to
   * the presenter. A cleared group reports -1, findViewById finds nothing and the call is dropped.
   */
  private void notifyPressedToPresenter(View view, int checkedId, Consumer<Integer> pressed) {
    if (view != null) {
      CompoundButton button = view.findViewById(checkedId);
      if (button != null && button.isPressed()) {
        pressed.accept(checkedId);
      }
    }
  }

  /**
   * Switch variant of the same filter: setChecked from updateEnableRecorderSwitch does not reach
   * the presenter.
   */
  private void notifyPressedToPresenter(CompoundButton button, boolean checked, Consumer<Boolean> pressed) {
    if (button != null && button.isPressed()) {
      pressed.accept(checked);
    }
  }

  /**
   * Updates without telemetry, or arriving while the fragment has no activity, are ignored.
   */
  @Override
  public void onAircraftDataUpdate(AircraftData aircraftData) {

    if (aircraftData == null) {
      return;
    }

    if (aircraftData.telemetryData == null) {
      return;
    }

    Activity activity = getActivity();

    if (activity == null) {
      return;
    }

    // Armed flight disables the source selector and any other state enables it. For example, state
    // 3 with the group enabled posts a disable, while state 1 with it already enabled posts
    // nothing. The state is checked before posting so that repeated updates do not queue redundant
    // UI work.
    if (isArmed(aircraftData.telemetryData.flightState)) {
      if (isE2VideoFeedSourceEnabled()) {
        activity.runOnUiThread(() -> setE2VideoFeedSourceEnabled(false));
      }
    } else {
      if (!isE2VideoFeedSourceEnabled()) {
        activity.runOnUiThread(() -> setE2VideoFeedSourceEnabled(true));
      }
    }
  }

  @Override
  public void updateIRTargetStyleGroup(int irTargetStyle) {
    if (mIRTargetStyleGroup != null) {
      mIRTargetStyleGroup.check(irTargetStyle);
    }
  }

  @Override
  public void updateUnitSystemGroup(int unitSystem) {
    if (mUnitSystemGroup != null) {
      mUnitSystemGroup.check(unitSystem);
    }
  }

  @Override
  public void updateEnableRecorderSwitch(boolean enabled) {
    if (mEnableRecorderSwitch != null) {
      mEnableRecorderSwitch.setChecked(enabled);
    }
  }

  @Override
  public void updateSpinnerSelection(int position) {
    if (mSpinner != null) {
      mSpinner.setSelection(position);
    }
  }

  @Override
  public void enableHdmiBlock() {
    if (mSpinner != null) {
      mSpinner.setEnabled(true);
      mSpinner.setVisibility(View.VISIBLE);
    }
    if (mHdmiOutputFormatBlock != null) {
      mHdmiOutputFormatBlock.setAlpha(ENABLED_ALPHA);
    }
  }

  @Override
  public void disableHdmiBlock() {
    if (mSpinner != null) {
      mSpinner.setEnabled(false);
      mSpinner.setVisibility(View.INVISIBLE);
    }
    if (mHdmiOutputFormatBlock != null) {
      mHdmiOutputFormatBlock.setAlpha(DISABLED_ALPHA);
    }
  }

  @Override
  public void updateCamResRecBlockVisibility(boolean visible) {
    if (mCamRecResBlock != null) {
      if (visible) {
        mCamRecResBlock.setVisibility(View.VISIBLE);
      } else {
        mCamRecResBlock.setVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void updateCamResRecBlockEnabled(boolean enabled) {
    if (mCamRecResFhd != null)
      mCamRecResFhd.setEnabled(enabled);
    if (mCamRecRes4k != null)
      mCamRecRes4k.setEnabled(enabled);
  }

  @Override
  public void updateCamResRecCbs(CameraRecResolutionUseCase.CamRecResolution camRecResolution) {
    if (mCamRecResRadioGroup != null) {
      // Posting through the group runs the check on the UI thread after work already queued.
      // RES_FHD checks the FHD button, and any other value, null included, checks the 4K button.
      mCamRecResRadioGroup.post(() -> {
        if (camRecResolution == CameraRecResolutionUseCase.CamRecResolution.RES_FHD) {
          if (mCamRecResFhd != null)
            mCamRecResFhd.setChecked(true);
        } else {
          if (mCamRecRes4k != null)
            mCamRecRes4k.setChecked(true);
        }
      });
    }
  }

  @Override
  public void updateStrobingLightVisibility(boolean visible) {
    if (mStrobingLightBlock != null) {
      mStrobingLightBlock.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void updatemAutoCloseUpActivationVisibility(boolean visible) {
    if (mCloseUpActivationBlock != null) {
      mCloseUpActivationBlock.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void updateStrobingLightGroup(int strobingLightStyle, boolean enabled) {
    if (mStrobingLightRadioGroup != null) {
      mStrobingLightRadioGroup.check(strobingLightStyle);
      // Only the group itself is enabled or disabled here; its child buttons keep their own
      // enabled state.
      mStrobingLightRadioGroup.setEnabled(enabled);
    }
  }

  @Override
  public void updateAutoCloseUpActivationGroup(int checkedId, boolean enabled) {
    if (mCloseUpActivationRadioGroup != null) {
      mCloseUpActivationRadioGroup.check(checkedId);
      mCloseUpActivationRadioGroup.setEnabled(enabled);
    }
  }

  @Override
  public void updateCameraPitchAngleLimitVisibility(boolean visible) {
    if (mCameraPitchAngleLimitBlock != null) {
      mCameraPitchAngleLimitBlock.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  @Override
  public void updateCameraPitchAngleLimitGroup(int checkedId, boolean enabled) {
    if (mCameraPitchAngleLimitRadioGroup != null) {
      mCameraPitchAngleLimitRadioGroup.check(checkedId);
      mCameraPitchAngleLimitRadioGroup.setEnabled(enabled);
    }
  }

  @Override
  public void updateE2VideoFeedSourceVisibility(boolean visible) {
    if (mE2VideoFeedSourceBlock != null) {
      mE2VideoFeedSourceBlock.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Called on the UI thread through runOnUiThread. It does nothing unless the requested state
   * differs from the group's current one, so a second post with the same value is a no-op. The
   * block and both buttons change together with the group, and the block dims to 0.2 when
   * disabled.
   */
  public void setE2VideoFeedSourceEnabled(boolean enabled) {
    if (mE2VideoFeedSourceRadioGroup != null && enabled != mE2VideoFeedSourceRadioGroup.isEnabled()) {
      if (mE2VideoFeedSourceBlock != null) {
        mE2VideoFeedSourceBlock.setEnabled(enabled);
        mE2VideoFeedSourceBlock.setAlpha(enabled ? 1 : 0.2f);
      }

      mE2VideoFeedSourceRadioGroup.setEnabled(enabled);

      if (mE2HdRB != null) {
        mE2HdRB.setEnabled(enabled);
      }

      if (mE2SdRB != null) {
        mE2SdRB.setEnabled(enabled);
      }
    }
  }

  /**
   * Reports false once views are unbound. A disarmed update racing onDestroyView then posts a call
   * that does nothing, because the group is null.
   */
  public boolean isE2VideoFeedSourceEnabled() {
    RadioGroup group = mE2VideoFeedSourceRadioGroup;
    if (group != null) {
      return group.isEnabled();
    } else {
      return false;
    }
  }

  @Override
  public void updateE2VideoFeedSourceGroup(int signalSource) {
    if (mE2VideoFeedSourceRadioGroup != null) {
      mE2VideoFeedSourceRadioGroup.check(signalSource);
    }
  }

  @NotNull
  @Override
  public Activity getTheContext() {
    // Returns the host activity as the presenter's context; this is the same as calling
    // getActivity on this fragment.
    return ImageParamsFragment.this.getActivity();
  }

  // flight states 2 to 5 count as armed
  private boolean isArmed(int flightState) {
    return flightState == 2 ||
      flightState == 3 ||
      flightState == 4 ||
      flightState == 5;
  }
}
