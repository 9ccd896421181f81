/*
 * Wraps one inflated optical flux sensor panel. It shows the sensor's status caption or, for an
 * unbound sensor, a bind button that asks the presenter to bind it. Three flags tie the calls
 * together: whether a reply is awaited, whether binding is offered, and whether status should be
 * visible. setViewState stores the new state and then reapplies the remembered visibility, so the
 * panel-versus-button choice always reflects the latest state.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoButton;
import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.settings.MaintenancePresenter;
import com.fenvara.GroundStation.usecases.SensorsDiagnosisUseCase;

/**
 * @brief Helper class representing panel with particular optical flux sensor
 */

public class OptFluxSensorView {

    private SensorsDiagnosisUseCase.OptFluxState mState;
    private MaintenancePresenter.OptFluxSensor mSensor;
    private RobotoTextView mStatusTxt;
    private RobotoButton mBindingBtn;
    private View mStatusPanel;

    private View mRootView;

    private static final String TAG = "OptFluxSensorView";

    /**
     * Starts true, so taps are ignored until the first state arrives; a tap sets it again, which
     * blocks repeat bind requests until setViewState clears it.
     */
    private boolean mWaitingForState = true;
    /**
     * Read only inside setStatusVisibility, so a change shows up on the next visibility or state
     * update.
     */
    private boolean mShowBindBtn = false;
    /**
     * Remembers the last requested visibility so setViewState can reapply it with the new state.
     */
    private boolean mShowStatus = false;

    public OptFluxSensorView(MaintenancePresenter.OptFluxSensor sensor, View baseView,
                             MaintenancePresenter presenter) {

        mSensor = sensor;
        mRootView = baseView;

        RobotoTextView mSensorTitle = ButterKnife.findById(baseView,
                R.id.of_sensor_title);
        setSensorName(sensor, mSensorTitle);
        mBindingBtn = ButterKnife.findById(baseView, R.id.of_sensor_btn);

        mStatusTxt = ButterKnife.findById(baseView, R.id.of_sensor_status);
        mStatusPanel = ButterKnife.findById(baseView, R.id.of_sensor_status_panel);

        setStatusText(SensorsDiagnosisUseCase.OptFluxState.LOADING);
        setStatusVisibility(View.INVISIBLE);

        // The lambda captures the presenter passed here; it is not kept in a field.
        mBindingBtn.setOnClickListener((view) -> {
            if (!mWaitingForState) {
                mWaitingForState = true;
                presenter.sendBindSensor(mSensor);
            }
        });
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    public void showBindingButton(boolean show) {
        mShowBindBtn = show;
    }

    public void setViewState(SensorsDiagnosisUseCase.OptFluxState state) {

        Log.i(TAG, "Opt flux setViewState: " + state);

        // mState is assigned before setStatusVisibility because that method checks it for UNBOUND;
        // with the calls swapped, the button would follow the previous state.
        mWaitingForState = false;
        mState = state;
        setStatusVisibility(mShowStatus ? View.VISIBLE : View.INVISIBLE);
        setStatusText(state);
    }

    public SensorsDiagnosisUseCase.OptFluxState getState() {
        return mState;
    }

    public MaintenancePresenter.OptFluxSensor getSensor() {
        return mSensor;
    }

    /**
     * For VISIBLE, the button replaces the panel only when binding is offered and the state is
     * UNBOUND; for example, BOUND shows the panel and removes the button with GONE. Any other
     * value, INVISIBLE or GONE, is applied to both.
     */
    public void setStatusVisibility(int visibility) {

        if (visibility == View.VISIBLE) {
            mShowStatus = true;
            if (mShowBindBtn &&
                    mState == SensorsDiagnosisUseCase.OptFluxState.UNBOUND) {
                mBindingBtn.setVisibility(View.VISIBLE);
                mStatusPanel.setVisibility(View.INVISIBLE);
            } else {
                mBindingBtn.setVisibility(View.GONE);
                mStatusPanel.setVisibility(View.VISIBLE);
            }

        } else {
            mShowStatus = false;
            mBindingBtn.setVisibility(visibility);
            mStatusPanel.setVisibility(visibility);
        }

        Log.i(TAG, "Opt flux setVisibility: " + visibility);
    }

    /**
     * Any position outside the four listed falls back to the first sensor's title.
     */
    private void setSensorName(MaintenancePresenter.OptFluxSensor sensor,
                               RobotoTextView sensorView) {

        switch (sensor) {
            case FRONT_LEFT:
                sensorView.setText(R.string.caption_of_1_title);
                break;

            case FRONT_RIGHT:
                sensorView.setText(R.string.caption_of_2_title);
                break;

            case REAR_RIGHT:
                sensorView.setText(R.string.caption_of_3_title);
                break;

            case REAR_LEFT:
                sensorView.setText(R.string.caption_of_4_title);
                break;

            default:
                sensorView.setText(R.string.caption_of_1_title);
                break;
        }
    }

    /**
     * BROKEN and DAMAGED share red, UNBOUND is orange and only BOUND uses the accent colour;
     * unlisted states get the unknown caption.
     */
    private void setStatusText(SensorsDiagnosisUseCase.OptFluxState state) {

        Context context = mStatusTxt.getContext();

        switch (state) {
            case LOADING:
                mStatusTxt.setText(R.string.caption_of_loading);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;

            case BOUND:
                mStatusTxt.setText(R.string.caption_of_ok);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;

            case UNBOUND:
                mStatusTxt.setText(R.string.caption_of_unbound);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.theme_orange));
                break;

            case BROKEN:
                mStatusTxt.setText(R.string.caption_of_broken);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.theme_red));
                break;

            case DAMAGED:
                mStatusTxt.setText(R.string.caption_of_damaged);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.theme_red));
                break;

            default:
                mStatusTxt.setText(R.string.caption_of_unknown);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
                break;
        }
    }
}
