/*
 * Connects the fragment's view fields to the inflated layout and releases them again.
 * ButterKnife.bind in the fragment constructs this class, whose constructor looks up each view by
 * id, casts it to the field's type and stores it in the fragment's field. unbind later sets all
 * those fields to null, after which the fragment's null checks skip its view work. The two calls
 * are expected once each and in that order; a second unbind throws.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devspark.robototextview.widget.RobotoRadioButton;
import com.fenvara.GroundStation.R;

public class ImageParamsFragment_ViewBinding implements Unbinder {
  private ImageParamsFragment target;

  @UiThread
  public ImageParamsFragment_ViewBinding(ImageParamsFragment target, View source) {
    // The target is kept so that unbind can reach the same fragment's fields.
    this.target = target;

    // The required lookups fail if a view with the id is missing or is of the wrong type; the
    // quoted field name is used only to describe that failure. All fields are assigned before the
    // fragment's initUI reads them.
    target.mCamRecResRadioGroup = Utils.findRequiredViewAsType(source, R.id.cam_resolution_recording_radio_group, "field 'mCamRecResRadioGroup'", RadioGroup.class);
    target.mCamRecRes4k = Utils.findRequiredViewAsType(source, R.id.radio_cam_4k, "field 'mCamRecRes4k'", RadioButton.class);
    target.mCamRecResFhd = Utils.findRequiredViewAsType(source, R.id.radio_cam_fhd, "field 'mCamRecResFhd'", RadioButton.class);
    target.mIRTargetStyleGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_camera_target, "field 'mIRTargetStyleGroup'", RadioGroup.class);
    target.mUnitSystemGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_unit_system, "field 'mUnitSystemGroup'", RadioGroup.class);
    target.mHdmiOutputFormatBlock = Utils.findRequiredView(source, R.id.block_HDMI_output_formats, "field 'mHdmiOutputFormatBlock'");
    target.mCamRecResBlock = Utils.findRequiredView(source, R.id.block_video_size, "field 'mCamRecResBlock'");
    target.mEnableRecorderSwitch = Utils.findRequiredViewAsType(source, R.id.enable_recorder_switch, "field 'mEnableRecorderSwitch'", Switch.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.HDMI_output_format_spinner, "field 'mSpinner'", Spinner.class);
    target.mStrobingLightBlock = Utils.findRequiredView(source, R.id.block_strobing_light, "field 'mStrobingLightBlock'");
    target.mCloseUpActivationBlock = Utils.findRequiredView(source, R.id.block_closeup_activation, "field 'mCloseUpActivationBlock'");
    target.mStrobingLightRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_strobing_light, "field 'mStrobingLightRadioGroup'", RadioGroup.class);
    target.mCloseUpActivationRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_closeup_activation, "field 'mCloseUpActivationRadioGroup'", RadioGroup.class);
    target.mCameraPitchAngleLimitBlock = Utils.findRequiredView(source, R.id.block_camera_pitch_angle_limit, "field 'mCameraPitchAngleLimitBlock'");
    target.mCameraPitchAngleLimitRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_camera_pitch_angle_limit, "field 'mCameraPitchAngleLimitRadioGroup'", RadioGroup.class);
    target.mE2VideoFeedSourceBlock = Utils.findRequiredView(source, R.id.block_e2_hdmi_composite_switch, "field 'mE2VideoFeedSourceBlock'");
    target.mE2VideoFeedSourceRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group_e2_hdmi_composite_switch, "field 'mE2VideoFeedSourceRadioGroup'", RadioGroup.class);
    target.mE2HdRB = Utils.findRequiredViewAsType(source, R.id.e2_hdmi_composite_switch_hdmi, "field 'mE2HdRB'", RobotoRadioButton.class);
    target.mE2SdRB = Utils.findRequiredViewAsType(source, R.id.e2_hdmi_composite_switch_composite, "field 'mE2SdRB'", RobotoRadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the target before nulling the fields makes any later unbind throw instead of
    // running twice.
    ImageParamsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the views with the destroyed view hierarchy. The fragment
    // depends on this: isE2VideoFeedSourceEnabled, for example, reports false once its group is
    // null.
    target.mCamRecResRadioGroup = null;
    target.mCamRecRes4k = null;
    target.mCamRecResFhd = null;
    target.mIRTargetStyleGroup = null;
    target.mUnitSystemGroup = null;
    target.mHdmiOutputFormatBlock = null;
    target.mCamRecResBlock = null;
    target.mEnableRecorderSwitch = null;
    target.mSpinner = null;
    target.mStrobingLightBlock = null;
    target.mCloseUpActivationBlock = null;
    target.mStrobingLightRadioGroup = null;
    target.mCloseUpActivationRadioGroup = null;
    target.mCameraPitchAngleLimitBlock = null;
    target.mCameraPitchAngleLimitRadioGroup = null;
    target.mE2VideoFeedSourceBlock = null;
    target.mE2VideoFeedSourceRadioGroup = null;
    target.mE2HdRB = null;
    target.mE2SdRB = null;
  }
}
