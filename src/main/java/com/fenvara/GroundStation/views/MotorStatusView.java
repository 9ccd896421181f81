/*
 * Wraps one inflated motor panel and keeps its labels in step with reported motor data. The
 * constructor looks up the child views, titles the panel from the motor position, shows the
 * loading caption and hides the status area. setViewState then reveals that area and fills in
 * status, flight time and temperature, each colour-coded.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.settings.MaintenancePresenter;
import com.fenvara.GroundStation.usecases.MotorStatusUseCase;

/**
 * @brief Helper class representing panel with particular motor status
 */

public class MotorStatusView {

    /**
     * Stays null until the first setViewState; the constructor shows LOADING text without storing
     * it here.
     */
    private MotorStatusUseCase.MotorState mState;
    private MaintenancePresenter.MotorPosition mMotor;
    private RobotoTextView mStatusTxt;
    private RobotoTextView mFlightTimeTxt;
    private RobotoTextView mTemperatureTxt;
    private View mStatusPanel;

    private View mRootView;

    /**
     * baseView must contain the motor title, status, flight time, temperature and status panel
     * ids, or the lookups below find nothing.
     */
    public MotorStatusView(MaintenancePresenter.MotorPosition motor, View baseView) {

        mMotor = motor;
        mRootView = baseView;

        RobotoTextView mMotorTitle = ButterKnife.findById(baseView,
                R.id.motor_title);
        setMotorName(motor, mMotorTitle);

        mStatusTxt = ButterKnife.findById(baseView, R.id.motor_status);
        mFlightTimeTxt = ButterKnife.findById(baseView,
                R.id.motor_flight_time);
        mTemperatureTxt = ButterKnife.findById(baseView,
                R.id.motor_temperature);

        mStatusPanel = ButterKnife.findById(baseView, R.id.motor_status_panel);

        // The loading caption is set now but stays hidden, because the status panel starts
        // invisible until real data arrives.
        setStatusText(MotorStatusUseCase.MotorState.LOADING);
        setStatusPanelsVisibility(View.INVISIBLE);
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    /**
     * Visibility is forced on first, so any call, even with a LOADING state, reveals the panel.
     */
    public void setViewState(MotorStatusUseCase.MotorState state, long seconds, int temperature) {

        mState = state;
        setStatusPanelsVisibility(View.VISIBLE);
        setStatusText(state);
        setHoursText(seconds);
        setTemperatureText(temperature, state);
    }

    public MotorStatusUseCase.MotorState getState() {
        return mState;
    }

    public MaintenancePresenter.MotorPosition getMotor() {
        return mMotor;
    }

    public void setStatusPanelsVisibility(int visibility) {
        mStatusPanel.setVisibility(visibility);
    }

    /**
     * Any position outside the four listed falls back to the first motor's title.
     */
    private void setMotorName(MaintenancePresenter.MotorPosition motor, RobotoTextView motorView) {

        switch (motor) {
            case FRONT_LEFT:
                motorView.setText(R.string.caption_motor_1_title);
                break;

            case FRONT_RIGHT:
                motorView.setText(R.string.caption_motor_2_title);
                break;

            case REAR_RIGHT:
                motorView.setText(R.string.caption_motor_3_title);
                break;

            case REAR_LEFT:
                motorView.setText(R.string.caption_motor_4_title);
                break;

            default:
                motorView.setText(R.string.caption_motor_1_title);
                break;
        }
    }

    /**
     * Case order does not affect matching: the default branch still covers only unlisted states,
     * and LOADING gets its own white caption. All three throttling variants share one caption and
     * colour.
     */
    private void setStatusText(MotorStatusUseCase.MotorState state) {

        Context context = mStatusTxt.getContext();

        switch (state) {
            case READY:
                mStatusTxt.setText(R.string.caption_motor_ok);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;

            case THERMAL_THROTTLING_BOTH:
            case THERMAL_THROTTLING_COIL:
            case THERMAL_THROTTLING_MCU:
                mStatusTxt.setText(R.string.caption_motor_thermal_throttling);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.theme_3));
                break;

            case COM_ERR:
                mStatusTxt.setText(R.string.caption_motor_com_error);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.theme_red));
                break;

            case MOTORS_OFF:
                mStatusTxt.setText(R.string.caption_motor_pwr_off);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
                break;

            case NOT_READY:
                mStatusTxt.setText(R.string.caption_motor_not_ready);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
                break;

            default:
                mStatusTxt.setText(R.string.caption_motor_unknown);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
                break;

            case LOADING:
                mStatusTxt.setText(R.string.caption_motor_loading);
                mStatusTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }
    }

    /**
     * Splits seconds into fields, e.g. 90061 becomes "25h01m01s"; %02d only pads, so hours above
     * 99 widen the text.
     */
    private void setHoursText(long secondsFlight) {

        Context context = mFlightTimeTxt.getContext();

        String flightTime = String.format("%02dh%02dm%02ds",
                secondsFlight / 3600, (secondsFlight / 60) % 60,
                secondsFlight % 60);

        mFlightTimeTxt.setText(flightTime);

        // The max threshold is checked first so red wins over orange when both are exceeded; both
        // thresholds are compared against the raw seconds.
        if (secondsFlight >= MotorStatusUseCase.E2_MOTOR_HOURS_MAX_THRESHOLD) {
            mFlightTimeTxt.setTextColor(
                    ContextCompat.getColor(context, R.color.theme_red));

        } else if (secondsFlight >= MotorStatusUseCase.E2_MOTOR_HOURS_23H_THRESHOLD) {
            mFlightTimeTxt.setTextColor(
                    ContextCompat.getColor(context, R.color.theme_orange));
        } else {
            mFlightTimeTxt.setTextColor(
                    ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * The temperature colour follows the motor state, not the value: throttled states reuse the
     * status colour and READY is white.
     */
    private void setTemperatureText(int temperature, MotorStatusUseCase.MotorState state) {

        Context context = mTemperatureTxt.getContext();

        switch (state) {
            case THERMAL_THROTTLING_BOTH:
            case THERMAL_THROTTLING_COIL:
            case THERMAL_THROTTLING_MCU:
                mTemperatureTxt.setText(String.valueOf(temperature));
                mTemperatureTxt.setTextColor(ContextCompat.getColor(context, R.color.theme_3));
                break;

            case READY:
                mTemperatureTxt.setText(String.valueOf(temperature));
                mTemperatureTxt.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;

            case COM_ERR:
            case MOTORS_OFF:
            case NOT_READY:
            default:

                // Here a value of zero or below shows the unknown-value caption, e.g. NOT_READY
                // with 0; LOADING and any other state also land in this branch.
                CharSequence temperatureStr = temperature > 0 ? String.valueOf(temperature) :
                        context.getText(R.string.caption_motor_unknown_value);

                mTemperatureTxt.setText(temperatureStr);
                mTemperatureTxt.setTextColor(ContextCompat.getColor(context, R.color.lightgray));
                break;
        }
    }
}
