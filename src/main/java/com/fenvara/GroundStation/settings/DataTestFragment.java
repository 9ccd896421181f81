/*
 * Runs the data test screen. It inflates the pane, binds its text views and buttons, and passes
 * each button press to a DataTestPresenter, which it creates once the view exists. The presenter
 * calls back through the view interface to replace the status and stats text, to reveal two extra
 * buttons, and to get the hosting activity. It uses that activity for dialogs and for posting work
 * to the UI thread. The presenter lives from onViewCreated to onDestroy.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.DataTestContract;

import org.jetbrains.annotations.NotNull;

public class DataTestFragment extends Fragment implements DataTestContract.TheView {

    @BindView(R.id.status_text)
    TextView mStatusText;

    @BindView(R.id.stats_text)
    TextView mStatsText;

    @BindView(R.id.refresh_button)
    Button mRefreshButton;

    @BindView(R.id.add_data_btn)
    Button mAddDataButton;

    @BindView(R.id.upload_button)
    Button mUploadButton;

    @BindView(R.id.reattempt_registration_button)
    Button mReattemptSDKRegistrationButton;

    private DataTestPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_test_pane, container, false);
        // Binding right after inflating sets every annotated field before onViewCreated attaches
        // listeners to them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is initialised before any click listener exists, so init already pushes
        // the first status text into the bound views.
        mPresenter = new DataTestPresenter(this);
        mPresenter.init();

        mAddDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.addDataPressed();
            }
        });

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.refreshPressed();
            }
        });

        mUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.uploadDataPressed();
            }
        });

        mReattemptSDKRegistrationButton.setOnClickListener(view1 -> {
            mPresenter.attemptRegistration();
        });
    }

    @Override
    public void onDestroy() {
        // Detaching before super drops the presenter's listeners and view reference while the
        // fragment is still whole.
        mPresenter.detach();

        super.onDestroy();
    }

    @Override
    public void updateStatusText(String status) {
        mStatusText.setText(status);
    }

    @Override
    public void updateStatsText(String stats) {
        mStatsText.setText(stats);
    }

    @Override
    public void showSecretButtons() {
        // The presenter calls this after more than 20 refresh presses, and nothing here hides the
        // buttons again.
        mAddDataButton.setVisibility(View.VISIBLE);
        mUploadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public @NotNull Activity getTheContext() {
        // The presenter uses this activity both as the dialog context and to post view updates to
        // the UI thread.
        return getActivity();
    }
}
