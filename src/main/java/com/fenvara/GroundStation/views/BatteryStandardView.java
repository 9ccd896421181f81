/*
 * Finds the battery widgets under a given root view once, at construction, and keeps them in
 * fields that the public update methods then rewrite from telemetry. Each update method takes a
 * reading, and all but the tablet one also take a connection flag. They write formatted text and
 * set a block's alpha to 1.0 when connected or 0.3 when not, and -1 stands for no reading. Each
 * method first checks one text field for null and does nothing if it is null, so a layout lacking
 * that view ignores the update. The update methods can be called in any order after construction.
 */
package com.fenvara.GroundStation.views;

import android.view.View;
import android.widget.TextView;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.transmission.data.FlinkTelemetryData;

/**
 * UI for displaying the standard battery status
 */
public class BatteryStandardView {
    private TextView mRobotBatteryText, mRobotVoltageText;
    private TextView mRobotCurrentText, mRCBatteryText, mTabletBatteryText;
    private TextView mRobotUpTimeText, mRobotBatteryResistanceText;
    private TextView mNoBattReadingWarningText;
    private BarGaugeView mRobotBatteryGauge;
    private View mRobotBatteryBlock, mRobotCurrentBlock, mRobotVoltageBlock;
    private View mRCBatteryBlock, mRobotUpTimeBlock, mRobotBatteryResistanceBlock;

    /**
     * Alpha for blocks whose source is disconnected, so the block stays laid out but dimmed;
     * ENABLED_ALPHA restores it.
     */
    private static final float DISABLED_ALPHA = 0.3f;
    private static final float ENABLED_ALPHA = 1.0f;

    // thresholds for displaying the batteries as warning or critical
    private final static float BATTERY_WARNING = 0.251f;
    private final static float BATTERY_CRITICAL = 0.101f;

    /**
     * Root of every looked-up view; setVisibility shows or hides the whole panel through it.
     */
    private View mRootView;

    public BatteryStandardView(View rootView) {
        mRootView = rootView;
        initUI(rootView);
    }

    public void setVisibility(int status) {
        mRootView.setVisibility(status);
    }

    private void initUI(View rootView) {
        mRobotBatteryText = rootView.findViewById(R.id.batt_load);
        mRobotVoltageText = rootView.findViewById(R.id.batt_voltage);
        mRobotCurrentText = rootView.findViewById(R.id.batt_current);

        mRCBatteryText = rootView.findViewById(R.id.rc_batt);
        mTabletBatteryText = rootView.findViewById(R.id.tablet_batt);

        mRobotUpTimeText = rootView.findViewById(R.id.batt_time);
        mRobotBatteryResistanceText = rootView.findViewById(R.id.batt_resistance);

        mNoBattReadingWarningText = rootView.findViewById(R.id.batt_load_unknown_warning);

        mRobotBatteryBlock = rootView.findViewById(R.id.block_batt_load);
        mRobotVoltageBlock = rootView.findViewById(R.id.block_batt_voltage);
        mRobotCurrentBlock = rootView.findViewById(R.id.block_batt_current);

        mRCBatteryBlock = rootView.findViewById(R.id.block_rc_batt);
        mRobotUpTimeBlock = rootView.findViewById(R.id.block_batt_time);
        mRobotBatteryResistanceBlock = rootView.findViewById(R.id.block_batt_resistance);

        mRobotBatteryGauge = rootView.findViewById(R.id.robot_batt_gauge);
        // The gauge gets a 0 to 100 range so a battery percentage can be passed to setValue
        // unchanged; it shows 0 until the first reading.
        mRobotBatteryGauge.setThresholdRatios(BATTERY_WARNING, BATTERY_CRITICAL, true);
        mRobotBatteryGauge.setValue(0.f);
        mRobotBatteryGauge.setMin(0.f);
        mRobotBatteryGauge.setMax(100.f);
    }

    public void updateRCBattLevelDisplay(boolean isConnected, int percentage) {
        if (mRCBatteryText != null) {
            if (isConnected && percentage != -1) {
                // Both a disconnected controller and a -1 level clear the text; for example,
                // (true, 73) shows "73%" while (false, 73) shows an empty, dimmed block.
                mRCBatteryText.setText(String.format("%d%%", percentage));
                mRCBatteryBlock.setAlpha(ENABLED_ALPHA);
            } else {
                mRCBatteryText.setText("");
                mRCBatteryBlock.setAlpha(DISABLED_ALPHA);
            }
        }
    }

    public void updateTabletBattLevelDisplay(float percentage) {
        if (mTabletBatteryText != null) {
            // There is no connection flag or block alpha here; the format rounds to whole percent,
            // so 87.6 shows "88%", and -1 clears the text.
            if (percentage != -1) {
                mTabletBatteryText.setText(String.format("%.0f%%", percentage));
            } else {
                mTabletBatteryText.setText("");
            }
        }
    }

    public void updateDroneUpTime(boolean isConnected, int timeSeconds) {
        if (mRobotUpTimeText != null) {
            if (isConnected) {
                mRobotUpTimeBlock.setAlpha(ENABLED_ALPHA);
                // Splits seconds into minutes and two-digit seconds, so 125 gives "2:05" and 3725
                // gives "62:05"; minutes are not wrapped into hours.
                mRobotUpTimeText.setText(String.format("%d:%02d", (int) timeSeconds / 60,
                        (int) timeSeconds % 60));
            } else {
                mRobotUpTimeBlock.setAlpha(DISABLED_ALPHA);
                mRobotUpTimeText.setText("");
            }
        }
    }

    public void updateDroneBatteryMeasurements(boolean isConnected,
                                               int percentage, float voltage, float current) {
        if (mRobotBatteryText != null) {
            // Dimming depends only on isConnected, while the text below depends only on
            // percentage, so a disconnected robot still shows the values passed in, dimmed.
            if (isConnected) {
                mRobotBatteryBlock.setAlpha(ENABLED_ALPHA);
                mRobotCurrentBlock.setAlpha(ENABLED_ALPHA);
                mRobotVoltageBlock.setAlpha(ENABLED_ALPHA);
            } else {
                mRobotBatteryBlock.setAlpha(DISABLED_ALPHA);
                mRobotCurrentBlock.setAlpha(DISABLED_ALPHA);
                mRobotVoltageBlock.setAlpha(DISABLED_ALPHA);
            }

            if (percentage != -1) {
                // The indeterminate marker hides the number and the gauge and shows the warning
                // text instead; current and voltage are still written below.
                if (percentage == FlinkTelemetryData.BATT_INDETERMINATE) {
                    // battery level unknown
                    mRobotBatteryText.setVisibility(View.GONE);
                    mRobotBatteryGauge.setValue(0);
                    mRobotBatteryGauge.setVisibility(View.GONE);
                    mNoBattReadingWarningText.setVisibility(View.VISIBLE);
                } else {
                    // regular % readout
                    mRobotBatteryText.setText(String.format("%d%%", percentage));
                    // Making the views visible again undoes the indeterminate branch of an earlier
                    // call.
                    mRobotBatteryText.setVisibility(View.VISIBLE);
                    mRobotBatteryGauge.setValue((float) percentage);
                    mRobotBatteryGauge.setVisibility(View.VISIBLE);
                    mNoBattReadingWarningText.setVisibility(View.GONE);
                }

                // One decimal place, so 12.345 shows "12.3 V". These values are written for every
                // percentage except -1, including the indeterminate one.
                mRobotCurrentText.setText(String.format("%.1f A", current));
                mRobotVoltageText.setText(String.format("%.1f V", voltage));
            } else {
                // no readout
                mRobotBatteryText.setText("");
                mRobotCurrentText.setText("");
                mRobotVoltageText.setText("");
                // With no reading, the gauge is zeroed but kept visible and the warning hidden, so
                // the panel falls back to an empty gauge rather than the unknown-level warning.
                mRobotBatteryGauge.setValue(0);
                mRobotBatteryGauge.setVisibility(View.VISIBLE);
                mNoBattReadingWarningText.setVisibility(View.GONE);
            }
        }
    }

    public void updateDroneBatteryInternalResistance(boolean isConnected, int resistanceMilliOhm) {
        if (mRobotBatteryText != null) {
            if (isConnected) {
                // Writes the whole milliohm count followed by the ohm sign U+2126, so 45 shows
                // "45mΩ".
                mRobotBatteryResistanceText.setText(String.format("%dm\u2126",
                        resistanceMilliOhm));
                mRobotBatteryResistanceBlock.setAlpha(ENABLED_ALPHA);
            } else {
                mRobotBatteryResistanceText.setText("");
                mRobotBatteryResistanceBlock.setAlpha(DISABLED_ALPHA);
            }
        }
    }
}
