/*
 * Combines a compass and a radiation histogram panel in one inflated layout. Heading values go
 * straight to the compass, while radiation readings are throttled before they reach the histogram.
 * The wrong-data flag of the last forwarded reading is reused when the connected sensor is set.
 * Hiding the radiation part also removes the shared background.
 */
package com.fenvara.GroundStation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.fenvara.GroundStation.R;

/**
 * Panel with a compass and the Radiation sensor
 */
public class CompassRadPanel extends RelativeLayout {
    private View mLayout;
    private CompassView mCompassView;
    private RadHistogramPanel mRadHistPanel;

    /**
     * These starting values make the first reading always pass the throttle in setRadValue.
     */
    private float mLastRadValue = Float.MAX_VALUE;
    private long mLastRadUpdate = 0;

    private static final long RAD_UPDATE_RATE_MS = 1000L;

    private boolean mIsWrongData;

    public CompassRadPanel(Context context) {
        super(context);
        init(LayoutInflater.from(context));
    }

    public CompassRadPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(LayoutInflater.from(context));
    }

    public CompassRadPanel(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        init(LayoutInflater.from(context));
    }

    private void init(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.compass_rad_panel, this, true);

        mCompassView = ButterKnife.findById(view, R.id.compass);
        mRadHistPanel = ButterKnife.findById(view, R.id.rad_histogram_panel);

        mLayout = ButterKnife.findById(view, R.id.compass_rad_layout);

        // The radiation part starts hidden until a caller enables it.
        setRadPanelVisibility(false);
    }

    public void setHeadingValue(float f) {
        mCompassView.setValue(f);
    }

    public View getCompassView() {
        return mCompassView;
    }

    public void setRadValue(float joulesPerKilogram, int duration,
                            float cumulatedDoseUSV, boolean wrongData) {
        // A reading is forwarded when its value differs from the last one or when at least
        // RAD_UPDATE_RATE_MS have passed. An unchanged 0.5 arriving 400 ms after the last update
        // is dropped, but one arriving after 1000 ms is forwarded. NaN never equals itself, so a
        // NaN reading is always forwarded.
        long millisSinceUpdate = System.currentTimeMillis() - mLastRadUpdate;

        if (mLastRadValue != joulesPerKilogram || millisSinceUpdate >= RAD_UPDATE_RATE_MS) {
            mRadHistPanel.setNewMeasurement(joulesPerKilogram, duration, wrongData);
            mRadHistPanel.setCumulatedDose(cumulatedDoseUSV);
            mLastRadValue = joulesPerKilogram;
            mLastRadUpdate = System.currentTimeMillis();
            mIsWrongData = wrongData;
        }
    }

    /**
     * Passes the wrong-data flag of the last forwarded reading; flags on dropped readings have no
     * effect here.
     */
    public void setConnectedSensor(int sensorType) {
        mRadHistPanel.setConnectedSensor(sensorType, mIsWrongData);
    }

    public void setRadPanelVisibility(boolean visible) {
        mRadHistPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            mLayout.setBackgroundResource(R.drawable.compass_rad_bckg);
        } else {
            mLayout.setBackground(null);
        }
    }
}
