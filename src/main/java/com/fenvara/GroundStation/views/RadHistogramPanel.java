/*
 * Shows the latest radiation reading as colored text with a range-state message, along with the
 * connected sensor's short name, the cumulated dose and a histogram of recent readings. Callers
 * push data in through setNewMeasurement, setConnectedSensor and setCumulatedDose. Each of these
 * reads the unit setting from the shared preferences accessor at call time, so a unit change takes
 * effect on the next update. Every constructor runs init, which finds the child views and the
 * accessor that the setters depend on.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.PreferencesAccessor;
import com.fenvara.GroundStation.R;
import com.fenvara.GroundStation.data.rad.RadSensorType;
import com.fenvara.GroundStation.utils.AppPreferences;
import com.fenvara.GroundStation.utils.DisplayUtils;

public class RadHistogramPanel extends RelativeLayout {
    private RobotoTextView mCumulatedDoseTV;

    private RobotoTextView mConnectedSensorTV;
    private RobotoTextView mMeasurementTV;
    private RobotoTextView mMeasurementStateTV;
    private RadHistogramView mHistogramView;

    private PreferencesAccessor mPreferenceAccessor;

    public RadHistogramPanel(Context context) {
        super(context);
        init(LayoutInflater.from(context));
    }

    public RadHistogramPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(LayoutInflater.from(context));
    }

    public RadHistogramPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(LayoutInflater.from(context));
    }

    /**
     * Inflates the layout with this panel as the attached root, so the returned view is this panel
     * itself and the child lookups search its inflated children.
     */
    private void init(LayoutInflater mInflater) {
        View v = mInflater.inflate(R.layout.rad_histogram_panel, this, true);
        mHistogramView = ButterKnife.findById(v, R.id.rad_histogram);
        mMeasurementTV = ButterKnife.findById(v, R.id.rad_histogram_text);
        mCumulatedDoseTV = ButterKnife.findById(v, R.id.rad_cumulated_dose_text);
        mConnectedSensorTV = ButterKnife.findById(v, R.id.rad_connected_sensor_text);
        mMeasurementStateTV = ButterKnife.findById(v, R.id.rad_measurement_state_text);

        mPreferenceAccessor = GroundStationManager.getPreferencesAccessor();
    }

    /**
     * Formats and colors the reading, then appends it to the histogram. Without a value, the text
     * is a dash plus the unit in orange. With a value, it is white unless rangeError is 1 (orange,
     * too low) or 2 (red, too high); any other code leaves the state text empty.
     */
    public void setNewMeasurement(float newValue, int rangeError, boolean noValueAvailable) {
        AppPreferences.RadUnit unitSettings = mPreferenceAccessor.getRadUnitSystemSetting();
        int textColor;
        String textValue;
        String errorText = "";

        if(noValueAvailable) {
            textValue = "- " + DisplayUtils.radUnitText(unitSettings, true);
            textColor = mMeasurementTV.getContext().getColor(R.color.theme_orange);
        } else {
            textValue = DisplayUtils.formatRadValue(unitSettings, newValue, true);
            textColor = Color.WHITE;
        }

        // Range codes are ignored when there is no value, so the orange no-value color is never
        // overridden.
        if(!noValueAvailable) {

            if (rangeError == 1) {
                textColor = mMeasurementTV.getContext().getColor(R.color.theme_orange);
                errorText = mMeasurementStateTV.getContext().getString(R.string.rad_measure_too_low);
            }

            if (rangeError == 2) {
                textColor = mMeasurementTV.getContext().getColor(R.color.theme_red);
                errorText = mMeasurementStateTV.getContext().getString(R.string.rad_measure_too_high);
            }
        }

        mMeasurementTV.setTextColor(textColor);
        mMeasurementTV.setText(textValue);

        mMeasurementStateTV.setTextColor(textColor);
        mMeasurementStateTV.setText(errorText);

        // The histogram receives newValue even when noValueAvailable is true, so it still advances
        // by one bar per call.
        mHistogramView.addMeasurement(newValue);
    }

    public void setConnectedSensor(int connectedSensor, boolean noValueAvailable) {
        String sensorRangeText;
        // raw sensor identifiers as reported by the device
        switch (connectedSensor) {
            case 131840:
                sensorRangeText = RadSensorType.RAD_SENSOR_HIGH.getSensorNameShort();
                break;
            case 131872:
                sensorRangeText = RadSensorType.RAD_SENSOR_MID.getSensorNameShort();
                break;
            case 131904:
                sensorRangeText = RadSensorType.RAD_SENSOR_LOW.getSensorNameShort();
                break;
            default:
                sensorRangeText = mConnectedSensorTV.getContext().getString(R.string.rad_unknown_sensor_short);
        }
        // The sensor label is blanked while no value is available, even for a recognized sensor.
        mConnectedSensorTV.setText((noValueAvailable)? "" : sensorRangeText);
    }

    /**
     * Formats with false as the last argument, whereas the live reading passes true.
     */
    public void setCumulatedDose(float cumulatedDose) {
        mCumulatedDoseTV.setText(DisplayUtils.formatRadValue(mPreferenceAccessor.getRadUnitSystemSetting(), cumulatedDose, false));
    }
}
