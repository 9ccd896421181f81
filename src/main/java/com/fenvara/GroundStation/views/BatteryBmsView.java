/*
 * Drives a battery status screen. The constructor binds text fields, tiles, a state-of-charge
 * gauge and five cell views from one root view, and dims every tile. The caller then pushes data
 * through the public setters. The measurement and info updates draw only while the flag set by
 * setBmsMeasurementVisibility or setBmsInfoVisibility is true. Each value is coloured, and its
 * tile background is switched between normal and warning colours, through highlightValue; several
 * values share one tile, so the order of updates decides that tile's background. The auto-land
 * radio group sends only user taps to the presenter, while setAutoLandThr shows the current mode
 * without sending it back.
 */
package com.fenvara.GroundStation.views;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.sdk.RCControllerMode;
import com.fenvara.GroundStation.settings.BatteryStatusPresenter;
import com.fenvara.GroundStation.usecases.AutoLandModeUseCase;
import com.fenvara.GroundStation.usecases.BatteryBmsStatusUseCase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BatteryBmsView {

    /**
     * Floor for the gauge only: a SoC of 1.2 is drawn as 2 on the 0 to 100 gauge, while the text
     * still reads "1%".
     */
    private static final float BATTERY_SOC_MIN_DISP_LVL = 2.0f;

    /**
     * Threshold ratios for the SoC gauge; on its 0 to 100 range they correspond to 25 and 10
     * percent.
     */
    private static final float BATTERY_SOC_WARNING = 0.25f;
    private static final float BATTERY_SOC_CRITICAL = 0.1f;

    /**
     * Cell voltages in volts. The cell gauges run from BATTERY_CELL_MIN to BATTERY_CELL_MAX, and
     * the two ratio constants below must be kept in step by hand if any of these values changes.
     */
    private static final float BATTERY_CELL_VOLT_WARN = 3.3f;
    private static final float BATTERY_CELL_VOLT_CRIT = 3.0f;
    private static final float BATTERY_CELL_MIN = 2.8f;
    private static final float BATTERY_CELL_MAX = 4.35f;
    /**
     * Worked value: (3.3 - 2.8) / (4.35 - 2.8) = 0.5 / 1.55, about 0.3226; it is stored as a
     * literal, so it is not recalculated.
     */
    private static final float BATTERY_CELL_REL_WARN = 0.32258067f; // (BATTERY_CELL_VOLT_WARN - BATTERY_CELL_MIN) / (BATTERY_CELL_MAX - BATTERY_CELL_MIN)
    /**
     * Worked value: (3.0 - 2.8) / 1.55 = 0.2 / 1.55, about 0.1290.
     */
    private static final float BATTERY_CELL_REL_CRIT = 0.1290323f; // (BATTERY_CELL_VOLT_CRIT - BATTERY_CELL_MIN) / (BATTERY_CELL_MAX - BATTERY_CELL_MIN)


    /**
     * Five cell views in the order cell 1 to cell 5; updateCellVoltage fills them by index from
     * the sorted voltage array, so that array needs at least five entries.
     */
    private List<BatteryCellView> mBatteryCellViews;
    private TextView mBmsInfoFirmwareText;
    private TextView mBmsInfoSerialText;

    private View mRootView;

    private BarGaugeView mRobotSocGauge;
    private View mRobotSocBlock;
    private TextView mRobotSocText;

    private TextView mBmsImbalanceText;
    private TextView mBmsVoltageText;
    private TextView mBmsCurrentText;
    private TextView mBmsTemperatureText;

    private TextView mBmsCyclesText;
    private TextView mBatteryResistanceText;

    private TextView mBmsStatusText;
    private TextView mRCBatteryText;
    private TextView mTabletBatteryText;
    private TextView mRobotUpTimeText;
    private View mBmsStateOfHealthBlock;
    private View mBmsMeasurementsBlock;
    private View mBmsCellsBlock;
    private View mBmsInfoBlock;
    private View mBmsStatusBlock;
    private View mRCBatteryBlock;
    private View mRobotUpTimeBlock;
    private View mRobotAutolandBlock;

    private RadioGroup mAutoLandThrRG;
    private View mCellView1;
    private View mCellView2;
    private View mCellView3;
    private View mCellView4;
    private View mCellView5;

    /**
     * Gates for updateBmsMeasurements and updateBmsInfo; both start false, so nothing is drawn
     * until the matching visibility setter is called with true.
     */
    private boolean mBmsMeasurementsVisible = false;
    private boolean mBmsInfoVisible = false;

    /**
     * Cached resolved colours, not resource ids, unlike the colour arguments passed to
     * highlightValue.
     */
    private int mTileBgColorNormal;
    private int mTileBgColorWarning;

    /**
     * Tile alpha for an active or a dimmed block.
     */
    private static final float ENABLED_ALPHA = 1f;
    private static final float DISABLED_ALPHA = 0.3f;


    /**
     * Binds all views at once; the presenter is kept only by the auto-land listener created in
     * initUI.
     */
    public BatteryBmsView(View rootView, BatteryStatusPresenter presenter) {
        mRootView = rootView;
        initUI(mRootView, presenter);
    }

    /**
     * Shows or hides the whole root view, independent of the alpha of each tile.
     */
    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    private void initUI(View rootView, BatteryStatusPresenter presenter) {

        // Resolved once here; highlightValue relies on them, so initUI must run before any update
        // method.
        mTileBgColorNormal = ContextCompat.getColor(rootView.getContext(), R.color.theme_gray_tile);
        mTileBgColorWarning = ContextCompat.getColor(rootView.getContext(), R.color.theme_gray_tile_warning);

        mRobotSocText = rootView.findViewById(R.id.batt_soc);
        mBmsImbalanceText = rootView.findViewById(R.id.batt_imbalance);
        mBmsVoltageText = rootView.findViewById(R.id.batt_voltage);
        mBmsCurrentText = rootView.findViewById(R.id.batt_current);
        mBmsTemperatureText = rootView.findViewById(R.id.batt_temperature);
        mBmsInfoFirmwareText = rootView.findViewById(R.id.batt_firmware);
        mBmsInfoSerialText = rootView.findViewById(R.id.batt_serial);
        mBmsCyclesText = rootView.findViewById(R.id.batt_cycles);
        mBatteryResistanceText = rootView.findViewById(R.id.batt_internal_resistance);
        mBmsStatusText = rootView.findViewById(R.id.batt_status);

        // BatteryCellView looks up its text and gauge inside each of these roots, so all five
        // cells use the same child ids.
        mCellView1 = rootView.findViewById(R.id.robot_batt_cell_1);
        mCellView2 = rootView.findViewById(R.id.robot_batt_cell_2);
        mCellView3 = rootView.findViewById(R.id.robot_batt_cell_3);
        mCellView4 = rootView.findViewById(R.id.robot_batt_cell_4);
        mCellView5 = rootView.findViewById(R.id.robot_batt_cell_5);

        mRobotUpTimeText = rootView.findViewById(R.id.drone_uptime);

        mRCBatteryText = rootView.findViewById(R.id.rc_batt_bms);
        mTabletBatteryText = rootView.findViewById(R.id.tablet_batt);

        mRobotSocBlock = rootView.findViewById(R.id.block_batt_soc);
        mBmsCellsBlock = rootView.findViewById(R.id.block_batt_cells);
        mBmsInfoBlock = rootView.findViewById(R.id.block_batt_info);
        mBmsStateOfHealthBlock = rootView.findViewById(R.id.block_batt_soh);
        mBmsMeasurementsBlock = rootView.findViewById(R.id.block_batt_measurement);
        mBmsStatusBlock = rootView.findViewById(R.id.block_batt_status);
        mRobotAutolandBlock = rootView.findViewById(R.id.block_autoland);
        mRCBatteryBlock = rootView.findViewById(R.id.block_rc_batt_bms);
        mRobotUpTimeBlock = rootView.findViewById(R.id.block_batt_time);

        mAutoLandThrRG = rootView.findViewById(R.id.radio_group_autoland_threshold);
        // Disabling the group leaves its radio buttons enabled; setAutoLandVisibility enables or
        // disables each child directly.
        mAutoLandThrRG.setEnabled(false);
        // isPressed is true only while the user touches the button, so a check made by
        // setAutoLandThr fires this listener without sending a mode to the presenter. Any checked
        // id other than the 0 percent button sends PERCENT_10.
        mAutoLandThrRG.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = group.findViewById(checkedId);
            if(rb != null && rb.isPressed()) {
                if (checkedId == R.id.autoland_radio_0_percent) {
                    presenter.sendAutoLandMode(AutoLandModeUseCase.AutoLandMode.PERCENT_0);
                } else {
                    presenter.sendAutoLandMode(AutoLandModeUseCase.AutoLandMode.PERCENT_10);
                }
            }
        });

        // The SoC gauge runs from 0 to 100, so soc is taken as a percentage; the gauge starts at 0
        // until the first update.
        mRobotSocGauge = rootView.findViewById(R.id.batt_soc_gauge);
        mRobotSocGauge.setThresholdRatios(BATTERY_SOC_WARNING, BATTERY_SOC_CRITICAL , true);
        mRobotSocGauge.setValue(0.0f);
        mRobotSocGauge.setMin(0);
        mRobotSocGauge.setMax(100);

        // Every tile starts dimmed; each is raised to full alpha only by its own visibility or
        // status method.
        mRobotSocBlock.setAlpha(DISABLED_ALPHA);
        mBmsCellsBlock.setAlpha(DISABLED_ALPHA);
        mBmsMeasurementsBlock.setAlpha(DISABLED_ALPHA);
        mBmsStatusBlock.setAlpha(DISABLED_ALPHA);
        mBmsStateOfHealthBlock.setAlpha(DISABLED_ALPHA);
        mBmsInfoBlock.setAlpha(DISABLED_ALPHA);
        mRobotUpTimeBlock.setAlpha(DISABLED_ALPHA);
        mRCBatteryBlock.setAlpha(DISABLED_ALPHA);
        mRobotAutolandBlock.setAlpha(DISABLED_ALPHA);


        // All five cells share one voltage range and one set of thresholds; each cell view starts
        // hidden at 0 V until updateCellVoltage shows it.
        mBatteryCellViews = new ArrayList<>();
        mBatteryCellViews.add(new BatteryCellView(mCellView1, BATTERY_CELL_MIN, BATTERY_CELL_MAX, BATTERY_CELL_REL_WARN, BATTERY_CELL_REL_CRIT));
        mBatteryCellViews.add(new BatteryCellView(mCellView2, BATTERY_CELL_MIN, BATTERY_CELL_MAX, BATTERY_CELL_REL_WARN, BATTERY_CELL_REL_CRIT));
        mBatteryCellViews.add(new BatteryCellView(mCellView3, BATTERY_CELL_MIN, BATTERY_CELL_MAX, BATTERY_CELL_REL_WARN, BATTERY_CELL_REL_CRIT));
        mBatteryCellViews.add(new BatteryCellView(mCellView4, BATTERY_CELL_MIN, BATTERY_CELL_MAX, BATTERY_CELL_REL_WARN, BATTERY_CELL_REL_CRIT));
        mBatteryCellViews.add(new BatteryCellView(mCellView5, BATTERY_CELL_MIN, BATTERY_CELL_MAX, BATTERY_CELL_REL_WARN, BATTERY_CELL_REL_CRIT));
    }

    /**
     * Stores the flag that gates updateBmsMeasurements. The null check on mRobotSocText skips all
     * tile work if the layout lacks that view. Hiding clears the texts but leaves the gauge and
     * the cell views showing their last values.
     */
    public void setBmsMeasurementVisibility(boolean visible) {
        mBmsMeasurementsVisible = visible;
        if (mRobotSocText != null) {
            if (visible) {

                mRobotSocBlock.setAlpha(1f);
                mBmsCellsBlock.setAlpha(1f);
                mBmsMeasurementsBlock.setAlpha(1f);
            } else {
                mRobotSocBlock.setAlpha(DISABLED_ALPHA);
                mRobotSocText.setText("");
                mBmsCellsBlock.setAlpha(DISABLED_ALPHA);
                mBmsImbalanceText.setText("");

                mBmsMeasurementsBlock.setAlpha(DISABLED_ALPHA);
                mBmsVoltageText.setText("");
                mBmsCurrentText.setText("");
                mBmsTemperatureText.setText("");
            }
        }
    }

    /**
     * Draws nothing unless measurements are visible. Voltage and current arrive in milli units: a
     * current of 12345 shows "12.3A".
     */
    public void updateBmsMeasurements(int cycles, float soc, float voltage, float current, int batteryTemperature, int[] cellVoltagesInMv, int monitorByte, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus) {
        if (mRobotSocText != null && mBmsMeasurementsVisible) {
            updateSocGauge(cycles, soc, socStatus);
            updateCellVoltage(voltage, cellVoltagesInMv, monitorByte);
            updateTemperature(batteryTemperature, temperatureStatus);
            mBmsCurrentText.setText(String.format("%.1fA", current / 1000f));
        }
    }

    /**
     * The cycle count is checked first and overrides any SoC status. Both the too-old and the
     * UNKNOWN cases hide the gauge and show a text warning instead of a number.
     */
    private void updateSocGauge(int cycles, float soc, BatteryBmsStatusUseCase.SocStatus socStatus) {
        // a battery with at least 60 cycles is considered too old
        if (cycles >= BatteryBmsStatusUseCase.E2_BATTERY_MAXIMUM_CYCLES) {
            // The text replaces the number and the gauge is hidden, but the tile keeps the normal
            // background with red text.
            mRobotSocText.setText(mRootView.getContext().getText(R.string.warning_battery_too_old));
            highlightValue(mRobotSocText, R.color.theme_red, mRobotSocBlock, false);
            mRobotSocGauge.setVisibility(View.INVISIBLE);
        } else if (socStatus == BatteryBmsStatusUseCase.SocStatus.UNKNOWN) {
            mRobotSocText.setText(mRootView.getContext().getText(R.string.warning_battery_not_full));
            highlightValue(mRobotSocText, R.color.theme_orange, mRobotSocBlock, false);
            mRobotSocGauge.setVisibility(View.INVISIBLE);
        } else {
            // soc is rounded to a whole percent, e.g. 47.6 shows "48%".
            mRobotSocText.setText(String.format("%.0f%%", soc));
            // LOW and CRITICAL switch the tile to the warning background; OK and any other value
            // restore the normal one with white text.
            switch (socStatus) {
                case CRITICAL:
                    highlightValue(mRobotSocText, R.color.theme_red, mRobotSocBlock, true);
                    break;
                case LOW:
                    highlightValue(mRobotSocText, R.color.theme_orange, mRobotSocBlock, true);
                    break;
                case OK:
                default:
                    highlightValue(mRobotSocText, R.color.white, mRobotSocBlock, false);
            }

            // The gauge gets the floored value, while the text above keeps the raw soc.
            float displayedSoc = soc < BATTERY_SOC_MIN_DISP_LVL ? BATTERY_SOC_MIN_DISP_LVL : soc;
            mRobotSocGauge.setVisibility(View.VISIBLE);
            mRobotSocGauge.setValue(displayedSoc);
        }
    }

    private void updateCellVoltage(float voltage, int[] cellVoltagesInMv, int monitorByte) {
        // Sorts the caller's array in place, so cells are shown from lowest to highest voltage
        // rather than by position. An empty array throws on the next line.
        Arrays.sort(cellVoltagesInMv);
        // Imbalance is the highest cell minus the lowest: [3700, 3710, 3725, 3740, 3790] gives 90,
        // shown as "90mV".
        int celDelta = cellVoltagesInMv[cellVoltagesInMv.length - 1] - cellVoltagesInMv[0];
        mBmsImbalanceText.setText(String.format("%dmV", celDelta));
        // The red highlight follows the BMS imbalance bit, not the computed delta.
        if ((monitorByte & BatteryBmsStatusUseCase.STATUS_IMBALANCE) > 0) {
            highlightValue(mBmsImbalanceText, R.color.theme_red, mBmsCellsBlock, true);
        } else {
            highlightValue(mBmsImbalanceText, R.color.colorAccent, mBmsCellsBlock, false);
        }

        int celId = 0;
        // Walks the five views, so a shorter array throws and entries after the fifth are ignored.
        for (BatteryCellView cell : mBatteryCellViews) {
            cell.setCellVoltage(cellVoltagesInMv[celId]);
            cell.setVisibility(View.VISIBLE);
            celId++;
        }
        // Pack voltage in mV: 16800 shows "16.8V".
        mBmsVoltageText.setText(String.format("%.1fV", voltage / 1000f));
        // STATUS_DAMAGED_LOW_VOLTAGE is checked before STATUS_LOW_VOLTAGE, so red wins when both
        // bits are set.
        if ((monitorByte & BatteryBmsStatusUseCase.STATUS_DAMAGED_LOW_VOLTAGE) > 0) {
            highlightValue(mBmsVoltageText, R.color.theme_red, mBmsMeasurementsBlock, true);
        } else if ((monitorByte & BatteryBmsStatusUseCase.STATUS_LOW_VOLTAGE) > 0) {
            highlightValue(mBmsVoltageText, R.color.theme_orange, mBmsMeasurementsBlock, true);
        } else {
            highlightValue(mBmsVoltageText, R.color.colorAccent, mBmsMeasurementsBlock, false);
        }
    }

    private void updateTemperature(int batteryTemperature, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus) {
        // A whole number of degrees Celsius, e.g. 35 shows "35°C".
        mBmsTemperatureText.setText(String.format("%d\u00b0C", batteryTemperature));
        // Runs after the voltage update on the same mBmsMeasurementsBlock, so a temperature
        // warning sets the warning background even when the voltage is normal.
        switch (temperatureStatus) {
            case COLD:
            case HOT:
                highlightValue(mBmsTemperatureText, R.color.theme_orange, mBmsMeasurementsBlock, true);
                break;
            case COLD_CRITICAL:
            case HOT_CRITICAL:
                highlightValue(mBmsTemperatureText, R.color.theme_red, mBmsMeasurementsBlock, true);
                break;
            case OK:
            default:
                // The tile background was already set by the voltage update; keep it.
                mBmsTemperatureText.setTextColor(ContextCompat.getColor(mBmsTemperatureText.getContext(), R.color.colorAccent));
                break;

        }
    }

    /**
     * Unlike the measurement updates, this is not gated by a visibility flag. Precedence:
     * STATUS_BMS_TIMEOUT first, then STATUS_DAMAGED/STATUS_IMBALANCE/STATUS_DAMAGED_LOW_VOLTAGE
     * (red), then STATUS_LOW_VOLTAGE/STATUS_HIGH_CYCLE_COUNT/STATUS_HIGH_RES. With no bits set, the
     * tile shows OK only if temperature and SoC are both OK. Any other status, including UNKNOWN
     * SoC, shows a warning.
     */
    public void setBmsStatus(boolean isConnected, int monitorByte, BatteryBmsStatusUseCase.TemperatureStatus temperatureStatus, BatteryBmsStatusUseCase.SocStatus socStatus) {
        // When disconnected, the text is cleared and the monitor bits are ignored.
        if (!isConnected) {
            mBmsStatusBlock.setAlpha(DISABLED_ALPHA);
            mBmsStatusText.setText("");
        } else {
            mBmsStatusBlock.setAlpha(1f);

            // A BMS timeout is only orange, yet it outranks the red damage bits below.
            if ((monitorByte & BatteryBmsStatusUseCase.STATUS_BMS_TIMEOUT) > 0) {
                mBmsStatusText.setText(R.string.caption_bms_status_disconnected);
                highlightValue(mBmsStatusText, R.color.theme_orange, mBmsStatusBlock, true);
            } else if (  (monitorByte & BatteryBmsStatusUseCase.STATUS_DAMAGED) > 0
                    ||
                       (monitorByte & BatteryBmsStatusUseCase.STATUS_IMBALANCE) > 0
                    ||
                       (monitorByte & BatteryBmsStatusUseCase.STATUS_DAMAGED_LOW_VOLTAGE) > 0
                    ) {
                mBmsStatusText.setText(R.string.caption_bms_status_damaged);
                highlightValue(mBmsStatusText, R.color.theme_red, mBmsStatusBlock, true);
            } else if (  (monitorByte & BatteryBmsStatusUseCase.STATUS_LOW_VOLTAGE) > 0
                    ||
                       (monitorByte & BatteryBmsStatusUseCase.STATUS_HIGH_CYCLE_COUNT) > 0
                    ||
                       (monitorByte & BatteryBmsStatusUseCase.STATUS_HIGH_RES) > 0
            ) {
                    mBmsStatusText.setText(R.string.caption_bms_status_warning);
                    highlightValue(mBmsStatusText, R.color.theme_orange, mBmsStatusBlock, true);
            } else if (temperatureStatus == BatteryBmsStatusUseCase.TemperatureStatus.OK
                       &&
                     socStatus == BatteryBmsStatusUseCase.SocStatus.OK
                      ) {
                mBmsStatusText.setText(R.string.caption_bms_status_ok);
                highlightValue(mBmsStatusText, R.color.colorAccent, mBmsStatusBlock, false);
            } else {
                mBmsStatusText.setText(R.string.caption_bms_status_warning);
                highlightValue(mBmsStatusText, R.color.theme_orange, mBmsStatusBlock, true);
            }
        }
    }

    /**
     * Stores the flag that gates updateBmsInfo; hiding dims the state-of-health and info tiles and
     * clears their four texts.
     */
    public void setBmsInfoVisibility(boolean visible) {
        mBmsInfoVisible = visible;
        if (mBatteryResistanceText != null) {
            if (visible) {
                mBmsStateOfHealthBlock.setAlpha(1f);
                mBmsInfoBlock.setAlpha(1f);
            } else {
                mBmsStateOfHealthBlock.setAlpha(DISABLED_ALPHA);
                mBmsInfoBlock.setAlpha(DISABLED_ALPHA);
                mBmsCyclesText.setText("");
                mBmsInfoFirmwareText.setText("");
                mBmsInfoSerialText.setText("");
                mBatteryResistanceText.setText("");
            }
        }
    }

    /**
     * Draws nothing unless info is visible. Resistance and cycles share mBmsStateOfHealthBlock;
     * the cycle update runs second, so a cycle highlight sets the warning background even when the
     * resistance is normal.
     */
    public void updateBmsInfo(int cycles, int internalResistance, String firmwareVersion, String bmsSerialNumber, int monitorByte) {
        if (mBatteryResistanceText != null && mBmsInfoVisible) {
            // Values outside 0 to 254, for example 255, are shown as unknown with white text and a
            // normal tile.
            if (internalResistance < 0 || internalResistance >= 255) {
                mBatteryResistanceText.setText(R.string.caption_bms_status_unknown);
                highlightValue(mBatteryResistanceText, R.color.white, mBmsStateOfHealthBlock, false);
            } else {
                // Shown as given, e.g. 42 shows "42mΩ", and red when the BMS high-resistance bit
                // is set.
                mBatteryResistanceText.setText(String.format("%dm\u2126", internalResistance));
                if ((monitorByte & BatteryBmsStatusUseCase.STATUS_HIGH_RES) > 0) {
                    highlightValue(mBatteryResistanceText, R.color.theme_red, mBmsStateOfHealthBlock, true);
                } else {
                    highlightValue(mBatteryResistanceText, R.color.colorAccent, mBmsStateOfHealthBlock, false);
                }
            }
            mBmsCyclesText.setText(String.format("%d", cycles));
            boolean highlight = false;
            // A colour resource id, resolved to a colour only when it is applied.
            int highlightColor = R.color.colorAccent;
            if ((monitorByte & BatteryBmsStatusUseCase.STATUS_HIGH_CYCLE_COUNT) > 0) {
                highlight = true;
                highlightColor = R.color.theme_orange;
            }
            // Checked after STATUS_HIGH_CYCLE_COUNT, so 60 or more cycles turns the tile red even
            // when the orange bit is set.
            if (cycles >= BatteryBmsStatusUseCase.E2_BATTERY_MAXIMUM_CYCLES) {
                highlight = true;
                highlightColor = R.color.theme_red;
            }

            if (highlight) {
                highlightValue(mBmsCyclesText, highlightColor, mBmsStateOfHealthBlock, true);
            } else {
                // The tile background was already set by the resistance update; keep it.
                mBmsCyclesText.setTextColor(ContextCompat.getColor(mBmsCyclesText.getContext(), highlightColor));
            }
            // Keeps the text before the first space. For example, "1.2.3 rev" becomes "1.2.3";
            // with no space the whole string is kept. A null firmwareVersion throws.
            String truncFirmwareVersion = firmwareVersion.split(" ", 2)[0];
            mBmsInfoSerialText.setText(bmsSerialNumber);
            mBmsInfoFirmwareText.setText(truncFirmwareVersion);
        }
    }

    /**
     * uptime is in seconds and is shown as minutes and seconds with no hour field: 125 shows
     * "2:05" and 3700 shows "61:40".
     */
    public void updateDroneUpTime(boolean isConnectedToAircraft, int uptime) {
        if (mRobotUpTimeText != null) {
            if (isConnectedToAircraft) {
                mRobotUpTimeBlock.setAlpha(1f);
                int upTimeMin = uptime / 60;
                int upTimeSec = uptime % 60;
                String uptimeString = String.format("%d:%02d", upTimeMin, upTimeSec);
                mRobotUpTimeText.setText(uptimeString);
            } else {
                mRobotUpTimeText.setText("");
                mRobotUpTimeBlock.setAlpha(DISABLED_ALPHA);
            }
        }

    }

    public void updateRCBattLevelDisplay(boolean connectedToRC, int percent) {
        if (mRCBatteryText != null) {
            // -1 marks a missing RC reading; either that or no RC connection clears the text and
            // dims the tile.
            if (connectedToRC && percent != -1) {
                mRCBatteryText.setText(String.format("%d%%", percent));
                mRCBatteryBlock.setAlpha(1f);
            } else {
                mRCBatteryText.setText("");
                mRCBatteryBlock.setAlpha(DISABLED_ALPHA);
            }
        }

    }

    /**
     * Only the text changes here; no tile is dimmed for the tablet value. -1 clears the text, and
     * any other value is rounded, so 87.5 shows "88%".
     */
    public void updateTabletBattLevelDisplay(float percent) {
        if (mTabletBatteryText != null) {
            if (percent != -1) {
                mTabletBatteryText.setText(String.format("%.0f%%", percent));
            } else {
                mTabletBatteryText.setText("");
            }
        }

    }

    /**
     * Any mode other than PERCENT_0, including null, selects the 10 percent button.
     */
    public void setAutoLandThr(AutoLandModeUseCase.AutoLandMode autoLandMode) {
        if (autoLandMode == AutoLandModeUseCase.AutoLandMode.PERCENT_0) {
            mAutoLandThrRG.check(R.id.autoland_radio_0_percent);
        } else {
            mAutoLandThrRG.check(R.id.autoland_radio_10_percent);
        }
    }

    /**
     * Enables or disables each radio button and sets the block alpha; showing or hiding the block
     * is done by setAutoLandBatteryLevelVisibility.
     */
    public void setAutoLandVisibility(boolean visible) {
        for (int idx = 0; idx < mAutoLandThrRG.getChildCount(); idx++) {
            mAutoLandThrRG.getChildAt(idx).setEnabled(visible);
        }
        if (visible) {
            mRobotAutolandBlock.setAlpha(ENABLED_ALPHA);
        } else {
            mRobotAutolandBlock.setAlpha(DISABLED_ALPHA);
        }
    }

    /**
     * color is a resource id resolved against the text view's context. warning picks the cached
     * warning background, otherwise the normal one. Several values share a tile, so the last call
     * for that tile decides its background.
     */
    private void highlightValue(TextView valueText, int color, View block, boolean warning) {
        valueText.setTextColor(ContextCompat.getColor(valueText.getContext(), color));
        if (warning) {
            block.setBackgroundColor(mTileBgColorWarning);
        } else {
            block.setBackgroundColor(mTileBgColorNormal);
        }

    }

    /**
     * Only MASTER and SLAVE change the block; any other mode leaves its visibility as it was.
     */
    public void setAutoLandBatteryLevelVisibility(RCControllerMode masterAircraft ) {
        if (masterAircraft == RCControllerMode.MASTER) { //master
            //enable the autoland battery level selection
            mRobotAutolandBlock.setVisibility(View.VISIBLE);
        } else if (masterAircraft == RCControllerMode.SLAVE) //slave
        {
            //disable and close the autoland battery level selection when rc is in slave mode
            mRobotAutolandBlock.setVisibility(View.GONE);
        }
    }
}
