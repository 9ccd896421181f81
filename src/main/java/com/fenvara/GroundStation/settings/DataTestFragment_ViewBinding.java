/*
 * Finds each view of the data test pane by id and stores it in the matching fragment field, then
 * clears those fields on unbind. Every lookup is required, so a missing id or a wrong view type
 * fails during binding instead of leaving a null field. The fragment stays the target until
 * unbind, which can succeed only once.
 */
package com.fenvara.GroundStation.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenvara.GroundStation.R;

public class DataTestFragment_ViewBinding implements Unbinder {
    private DataTestFragment target;

    @UiThread
    public DataTestFragment_ViewBinding(DataTestFragment target, View source) {
        this.target = target;

        target.mStatusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'mStatusText'", TextView.class);
        target.mStatsText = Utils.findRequiredViewAsType(source, R.id.stats_text, "field 'mStatsText'", TextView.class);
        target.mRefreshButton = Utils.findRequiredViewAsType(source, R.id.refresh_button, "field 'mRefreshButton'", Button.class);
        target.mAddDataButton = Utils.findRequiredViewAsType(source, R.id.add_data_btn, "field 'mAddDataButton'", Button.class);
        target.mUploadButton = Utils.findRequiredViewAsType(source, R.id.upload_button, "field 'mUploadButton'", Button.class);
        target.mReattemptSDKRegistrationButton = Utils.findRequiredViewAsType(source, R.id.reattempt_registration_button, "field 'mReattemptSDKRegistrationButton'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DataTestFragment target = this.target;
        // A second unbind finds the target already null and throws rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields so that a later unbind sees the bindings as
        // gone.
        this.target = null;

        target.mStatusText = null;
        target.mStatsText = null;
        target.mRefreshButton = null;
        target.mAddDataButton = null;
        target.mUploadButton = null;
        target.mReattemptSDKRegistrationButton = null;
    }
}
