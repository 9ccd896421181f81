/*
 * Fills the view fields of FirmwareTransferActivity by looking up each layout id and casting the
 * view to the field's type, and clears them again in unbind. The one-argument constructor searches
 * from the window's decor view, so the content view must already be set. unbind may run only once,
 * because the first call drops the target reference and a second call then throws.
 */
package com.fenvara.GroundStation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

public class FirmwareTransferActivity_ViewBinding implements Unbinder {
    private FirmwareTransferActivity target;

    @UiThread
    public FirmwareTransferActivity_ViewBinding(FirmwareTransferActivity target) {
        // This searches the whole window, so setContentView has to have run before this
        // constructor.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FirmwareTransferActivity_ViewBinding(FirmwareTransferActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view has a different type. The
        // quoted field name goes into that error message.
        target.mStartTransferButton = Utils.findRequiredViewAsType(source, R.id.btn_start_transfer, "field 'mStartTransferButton'", Button.class);
        target.mRetryButton = Utils.findRequiredViewAsType(source, R.id.btn_retry, "field 'mRetryButton'", Button.class);
        target.mFinishButton = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'mFinishButton'", Button.class);
        target.mAbortButton = Utils.findRequiredViewAsType(source, R.id.btn_abort, "field 'mAbortButton'", Button.class);
        target.mProgressCounter = Utils.findRequiredViewAsType(source, R.id.progress_counter, "field 'mProgressCounter'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mProgressBar'", CircularProgressBar.class);
        target.mStepTitleView = Utils.findRequiredViewAsType(source, R.id.step_title, "field 'mStepTitleView'", TextView.class);
        target.mDebugView = Utils.findRequiredViewAsType(source, R.id.debug, "field 'mDebugView'", TextView.class);
        target.mNeedToConnectText = Utils.findRequiredViewAsType(source, R.id.needToConnectText, "field 'mNeedToConnectText'", TextView.class);
        target.mStatusImage = Utils.findRequiredViewAsType(source, R.id.img_update_status, "field 'mStatusImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FirmwareTransferActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so any later unbind stops at the check above
        // instead of nulling the fields again.
        this.target = null;

        target.mStartTransferButton = null;
        target.mRetryButton = null;
        target.mFinishButton = null;
        target.mAbortButton = null;
        target.mProgressCounter = null;
        target.mProgressBar = null;
        target.mStepTitleView = null;
        target.mDebugView = null;
        target.mNeedToConnectText = null;
        target.mStatusImage = null;
    }
}
