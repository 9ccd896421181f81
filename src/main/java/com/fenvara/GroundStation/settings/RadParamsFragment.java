/*
 * Shows radiation readings (current measurement, session dose, lifetime dose, and the connected
 * sensor with its range) and a radio group that picks the unit system, in a pane driven by
 * RadParamsPresenter. The fragment binds its views first, then builds the presenter, which pushes
 * the stored unit and a disabled state through the TheView methods. Later data arrives through
 * those same methods on the UI thread. mRadUnit is set only by updateRadUnitSystem and is the unit
 * used by every formatted value and unit label, so it must be set before any reading is shown.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.contracts.RadParamsContract;
import com.fenvara.GroundStation.data.rad.RadSensorType;
import com.fenvara.GroundStation.utils.AppPreferences;
import com.fenvara.GroundStation.utils.DisplayUtils;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import org.jetbrains.annotations.NotNull;

public class RadParamsFragment extends Fragment implements RadParamsContract.TheView {

    @BindView(R.id.block_rad_measurement)
    View mRadMeasurementBlock;
    @BindView(R.id.block_rad_session_dose)
    View mRadSessionDoseBlock;
    @BindView(R.id.block_rad_lifetime_dose)
    View mRadLifetimeDoseBlock;
    @BindView(R.id.radio_group_rad_unit_system)
    RadioGroup mRadUnitSystemRG;
    @BindView(R.id.rad_measurement_value)
    RobotoTextView mRadMeasurementTV;
    @BindView(R.id.rad_session_dose_value)
    RobotoTextView mRadSessionDoseTV;
    @BindView(R.id.rad_lifetime_dose_value)
    RobotoTextView mRadLifetimeDoseTV;
    @BindView(R.id.block_rad_connected_sensor)
    View mRadConnectedSensorBlock;
    @BindView(R.id.rad_connected_sensor_value)
    RobotoTextView mRadConnectedSensorTv;
    @BindView(R.id.rad_connected_sensor_range_value)
    RobotoTextView mRadConnectedSensorRangeTv;

    /**
     * Alpha applied to the four blocks when readings are unavailable; the 1.0 value below makes
     * them fully opaque again.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1.0f;

    /**
     * Null until the presenter's init calls updateRadUnitSystem with the saved setting.
     */
    private AppPreferences.RadUnit mRadUnit;

    private RadParamsPresenter mPresenter;

    /**
     * Two-way map between unit and radio button ID: the forward lookup finds the button to check
     * for a unit, and the inverse turns a checked button ID back into its unit.
     */
    private BiMap<AppPreferences.RadUnit, Integer> mRadUnitSystemRadioButtonMatch =
            ImmutableBiMap.of(
                    AppPreferences.RadUnit.REM, R.id.rad_unit_system_rem,
                    AppPreferences.RadUnit.SV, R.id.rad_unit_system_sv
            );

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rad_params_pane, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the presenter exists, because init immediately calls back
        // into them and the constructor's listeners may do so at any time.
        ButterKnife.bind(this, view);
        mPresenter = new RadParamsPresenter(this);
        mPresenter.init();
        // The change listener is attached only after init has checked the saved unit's button, so
        // that first check is not reported back as a user choice and written to preferences again.
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skips the refresh if no presenter has been created. viewWillAppear dims and clears the
        // readings until fresh data arrives.
        if (mPresenter != null) {
            mPresenter.viewWillAppear();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the presenter from the data and connection feeds before the views go away,
        // so the feeds stop delivering updates for this pane.
        mPresenter.detach();
        super.onDestroyView();
    }

    private void initUI() {
        mRadUnitSystemRG.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked button back to a unit, saves it through the presenter, then updates
            // mRadUnit. Re-checking the button that is already checked inside updateRadUnitSystem
            // does not fire this listener again.
            AppPreferences.RadUnit checkedRadUnit = mRadUnitSystemRadioButtonMatch.inverse().get(checkedId);
            mPresenter.radUnitSystemPressed(checkedRadUnit);
            updateRadUnitSystem(checkedRadUnit);
        });
    }

    //region ==================================================== Interface Methods
    @Override
    public void updateRadUnitSystem(AppPreferences.RadUnit radUnit) {
        // Stored before the button is checked, so formatting calls that follow use the new unit.
        mRadUnit = radUnit;
        int radioButtonId = mRadUnitSystemRadioButtonMatch.get(radUnit);
        mRadUnitSystemRG.check(radioButtonId);
    }

    @Override
    public void updateEnableRadMeasurement(boolean shouldEnable) {
        // Enabling only restores opacity; the text fields stay blank until the next update calls
        // refill them. Disabling dims all four blocks and clears all five text fields.
        if (shouldEnable) {
            mRadMeasurementBlock.setAlpha(ENABLED_ALPHA);
            mRadSessionDoseBlock.setAlpha(ENABLED_ALPHA);
            mRadLifetimeDoseBlock.setAlpha(ENABLED_ALPHA);
            mRadConnectedSensorBlock.setAlpha(ENABLED_ALPHA);
        } else {
            mRadMeasurementBlock.setAlpha(DISABLED_ALPHA);
            mRadSessionDoseBlock.setAlpha(DISABLED_ALPHA);
            mRadLifetimeDoseBlock.setAlpha(DISABLED_ALPHA);
            mRadConnectedSensorBlock.setAlpha(DISABLED_ALPHA);

            mRadMeasurementTV.setText("");
            mRadSessionDoseTV.setText("");
            mRadLifetimeDoseTV.setText("");
            mRadConnectedSensorTv.setText("");
            mRadConnectedSensorRangeTv.setText("");
        }
    }

    @Override
    public void updateRadMeasurement(float measurementVal, boolean radSensorIsBad) {
        // A bad reading shows a dash followed by the unit label, drawn in orange. A good reading
        // is formatted in the current unit and drawn in opaque white (0xffffffff is ARGB with full
        // alpha).
        String value = radSensorIsBad?
                "- "+ DisplayUtils.radUnitText(mRadUnit, true) :
                DisplayUtils.formatRadValue(mRadUnit, measurementVal, true);

        if(radSensorIsBad)
            mRadMeasurementTV.setTextColor(mRadMeasurementTV.getContext().getColor(R.color.theme_orange));
        else
            mRadMeasurementTV.setTextColor(0xffffffff);

        mRadMeasurementTV.setText(value);
    }

    @Override
    public void updateRadCumulatedDose(float sessionCumulatedDose) {
        String value = DisplayUtils.formatRadValue(mRadUnit, sessionCumulatedDose, false);
        mRadSessionDoseTV.setText(value);
    }

    @Override
    public void updateRadLifetimeDose(float lifetimeDose) {
        String value = DisplayUtils.formatRadValue(mRadUnit, lifetimeDose, false);
        mRadLifetimeDoseTV.setText(value);
    }

    @Override
    public void updateConnectedSensor(RadSensorType radSensorType) {
        // Null clears both texts but leaves the range view's visibility as it was.
        if(radSensorType != null) {
            if (radSensorType == RadSensorType.RAD_SENSOR_UNKNOWN) {
                mRadConnectedSensorTv.setText(R.string.rad_unknown_sensor_long);
                mRadConnectedSensorRangeTv.setVisibility(View.GONE);
                mRadConnectedSensorRangeTv.setText("");
            } else {
                mRadConnectedSensorTv.setText(radSensorType.getSensorNameLong());
                // The range is shown only when both limits are positive. For example, a sensor
                // with a minimum of 0 shows its name with the range hidden.
                if (radSensorType.getMinDose() > 0 && radSensorType.getMaxDose() > 0) {
                    String minVal = DisplayUtils.formatRadValue(mRadUnit, radSensorType.getMinDose(), true);
                    String maxVal = DisplayUtils.formatRadValue(mRadUnit, radSensorType.getMaxDose(), true);
                    mRadConnectedSensorRangeTv.setText(String.format("%s - %s", minVal, maxVal));
                    mRadConnectedSensorRangeTv.setVisibility(View.VISIBLE);
                } else {
                    mRadConnectedSensorRangeTv.setVisibility(View.GONE);
                }
            }
        } else{
            mRadConnectedSensorTv.setText("");
            mRadConnectedSensorRangeTv.setText("");
        }
    }

    @NotNull
    @Override
    public Activity getTheContext() {
        // Can be null when the fragment is not attached; the presenter checks for this before
        // posting work.
        return getActivity();
    }
    //endregion
}
