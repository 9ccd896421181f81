/*
 * Wraps the view of one battery cell. The constructor finds its voltage text and gauge, gives the
 * gauge a range plus warning and critical ratios, resets the value to zero and hides the cell
 * until an update shows it.
 */
package com.fenvara.GroundStation.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenvara.GroundStation.R;

public class BatteryCellView {

    private TextView mCellVoltageText;

    private BarGaugeView mCellVoltageGauge;

    private View mRootView;

    public BatteryCellView(View rootView, float min, float max, float warningRatio, float criticalRatio) {
        mRootView = rootView;
        mCellVoltageText = ButterKnife.findById(rootView, R.id.batt_cell_voltage);
        mCellVoltageGauge = ButterKnife.findById(rootView, R.id.batt_cell_voltage_gauge);
        mCellVoltageGauge.setThresholdRatios(warningRatio, criticalRatio,true);
        mCellVoltageGauge.setMin(min);
        mCellVoltageGauge.setMax(max);
        setCellVoltage(0);
        setVisibility(View.INVISIBLE);
    }

    public void setVisibility(int visibility) {
        mRootView.setVisibility(visibility);
    }

    /**
     * Takes millivolts and shows volts: 3700 sets the text to "3.70V" and the gauge to 3.7.
     */
    public void setCellVoltage(float inMilliVolt) {
        mCellVoltageText.setText(String.format("%.2fV", inMilliVolt / 1000.0f));
        mCellVoltageGauge.setValue(inMilliVolt / 1000.0f);
    }
}
