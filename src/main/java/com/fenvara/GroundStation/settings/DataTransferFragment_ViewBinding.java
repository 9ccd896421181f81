/*
 * Connects a DataTransferFragment to the views of its inflated layout. The constructor looks up
 * each required button, seek bar and text view by id and stores it in the matching field of the
 * fragment, and unbind clears those fields again. The two calls form a pair: construction happens
 * on the UI thread once the layout exists, and unbind runs once when the views go away, because a
 * second unbind throws.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvara.GroundStation.R;

public class DataTransferFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It is kept so unbind can reach those fields, and unbind
   * sets it to null to mark the bindings as cleared.
   */
  private DataTransferFragment target;

  /**
   * Each lookup uses ButterKnife's findRequiredViewAsType, which throws an exception naming the
   * field when the id is absent from source or the view is not of the given class. A layout change
   * that drops or retypes any of these twenty views therefore breaks construction instead of
   * leaving a null field; the quoted string serves only that message.
   */
  @UiThread
  public DataTransferFragment_ViewBinding(DataTransferFragment target, View source) {
    this.target = target;

    target.mSetPropsButton = Utils.findRequiredViewAsType(source, R.id.btn_set_transfer_properties, "field 'mSetPropsButton'", Button.class);
    target.mStartTransferButton = Utils.findRequiredViewAsType(source, R.id.btn_start_transfer, "field 'mStartTransferButton'", Button.class);
    target.mEndTransferButton = Utils.findRequiredViewAsType(source, R.id.btn_stop_transfer, "field 'mEndTransferButton'", Button.class);
    target.mListenStatusButton = Utils.findRequiredViewAsType(source, R.id.btn_listen_state, "field 'mListenStatusButton'", Button.class);
    target.mUnlistenStatusButton = Utils.findRequiredViewAsType(source, R.id.btn_unlisten_state, "field 'mUnlistenStatusButton'", Button.class);
    target.mSendFileButton = Utils.findRequiredViewAsType(source, R.id.btn_send_file, "field 'mSendFileButton'", Button.class);
    target.mStopSendingButton = Utils.findRequiredViewAsType(source, R.id.btn_stop_sending, "field 'mStopSendingButton'", Button.class);
    target.mRewindButton = Utils.findRequiredViewAsType(source, R.id.btn_rewind, "field 'mRewindButton'", Button.class);
    target.mRebootAircraftButton = Utils.findRequiredViewAsType(source, R.id.btn_reboot_aircraft, "field 'mRebootAircraftButton'", Button.class);
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusTextView'", TextView.class);
    target.mOperationStatusTextView = Utils.findRequiredViewAsType(source, R.id.operation_status_text, "field 'mOperationStatusTextView'", TextView.class);
    target.mOperationStatusFeedbackView = Utils.findRequiredViewAsType(source, R.id.operation_status_text_feedback, "field 'mOperationStatusFeedbackView'", TextView.class);
    target.mTransferSpeedSeekBar = Utils.findRequiredViewAsType(source, R.id.transfer_speed_seek_bar, "field 'mTransferSpeedSeekBar'", SeekBar.class);
    target.mFrameSizeSeekBar = Utils.findRequiredViewAsType(source, R.id.frame_size_seek_bar, "field 'mFrameSizeSeekBar'", SeekBar.class);
    target.mTransferSpeedTextView = Utils.findRequiredViewAsType(source, R.id.rate_indicator, "field 'mTransferSpeedTextView'", TextView.class);
    target.mFrameSizeTextView = Utils.findRequiredViewAsType(source, R.id.frame_size_indicator, "field 'mFrameSizeTextView'", TextView.class);
    target.mStartFullTransferButton = Utils.findRequiredViewAsType(source, R.id.btn_start_full_transfer_process, "field 'mStartFullTransferButton'", Button.class);
    target.mStopFullTransferButton = Utils.findRequiredViewAsType(source, R.id.btn_stop_full_transfer_process, "field 'mStopFullTransferButton'", Button.class);
    target.mFullTransferStatusTextView = Utils.findRequiredViewAsType(source, R.id.operation_full_transfer_process_feedback, "field 'mFullTransferStatusTextView'", TextView.class);
    target.mFullTransferOutcomeTextView = Utils.findRequiredViewAsType(source, R.id.operation_full_transfer_process_outcome, "field 'mFullTransferOutcomeTextView'", TextView.class);
  }

  /**
   * Reads target into a local first so this.target can be cleared before the fields are touched. A
   * null target means unbind has already run, and the IllegalStateException reports the repeated
   * call.
   */
  @Override
  @CallSuper
  public void unbind() {
    DataTransferFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here so the fragment no longer holds the
    // destroyed view hierarchy. A field added to one list must be added to the other as well.
    target.mSetPropsButton = null;
    target.mStartTransferButton = null;
    target.mEndTransferButton = null;
    target.mListenStatusButton = null;
    target.mUnlistenStatusButton = null;
    target.mSendFileButton = null;
    target.mStopSendingButton = null;
    target.mRewindButton = null;
    target.mRebootAircraftButton = null;
    target.mStatusTextView = null;
    target.mOperationStatusTextView = null;
    target.mOperationStatusFeedbackView = null;
    target.mTransferSpeedSeekBar = null;
    target.mFrameSizeSeekBar = null;
    target.mTransferSpeedTextView = null;
    target.mFrameSizeTextView = null;
    target.mStartFullTransferButton = null;
    target.mStopFullTransferButton = null;
    target.mFullTransferStatusTextView = null;
    target.mFullTransferOutcomeTextView = null;
  }
}
