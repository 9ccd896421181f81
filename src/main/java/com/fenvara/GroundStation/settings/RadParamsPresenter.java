/*
 * Feeds RadParamsFragment's radiation pane from the aircraft data feed and the connection state
 * manager, and saves the user's unit choice to preferences. Listeners are registered in the
 * constructor and removed in detach, which must be called to stop updates. Each callback reaches
 * the view through a weak reference and posts its UI work to the activity's UI thread. Data
 * updates fill in or blank the readings, while connection changes, resets and viewWillAppear blank
 * them.
 */
package com.fenvara.GroundStation.settings;

import android.app.Activity;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.PreferencesAccessor;
import com.fenvara.GroundStation.contracts.BasePresenter;
import com.fenvara.GroundStation.contracts.RadParamsContract;
import com.fenvara.GroundStation.data.rad.RadSensorType;
import com.fenvara.GroundStation.transmission.aircraft.AircraftData;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftDataUpdateListener;
import com.fenvara.GroundStation.transmission.connection.ConnectionStateChangeListener;
import com.fenvara.GroundStation.transmission.data.RobotModelHolder;
import com.fenvara.GroundStation.utils.AppPreferences;

import java.lang.ref.WeakReference;

public class RadParamsPresenter extends BasePresenter<RadParamsContract.TheView> implements OnAircraftDataUpdateListener, ConnectionStateChangeListener, RadParamsContract.ThePresenter {

    /**
     * Weak, so the presenter does not keep the view alive. detach sets it to null, and every
     * reader checks for that.
     */
    private WeakReference<RadParamsContract.TheView> mView;

    private PreferencesAccessor mPreferenceAccessor;

    /**
     * Registers for updates immediately, so callbacks can arrive before init; each callback
     * tolerates the view or activity being absent.
     */
    public RadParamsPresenter(RadParamsContract.TheView theView) {
        super(theView);
        mView = new WeakReference<>(theView);
        mPreferenceAccessor = GroundStationManager.getPreferencesAccessor();

        GroundStationManager.getAircraftDataFeedSwitcherInstance().addAircraftDataListener(this);
        GroundStationManager.getSwitchingConnectionStateManagerInstance().addOnConnectionStateChangeListener(this);
    }

    @Override
    public void detach() {
        GroundStationManager.getAircraftDataFeedSwitcherInstance().removeAircraftDataListener(this);
        GroundStationManager.getSwitchingConnectionStateManagerInstance().removeConnectionStateChangeListener(this);

        // Cleared after unregistering, so callbacks that read mView afterwards find no view and do
        // nothing.
        mView = null;
    }

    @Override
    public void init() {
        if (mView != null) {
            RadParamsContract.TheView tempView = mView.get();
            if (tempView != null) {
                // The saved unit is shown before disabling, so mRadUnit is set before any
                // formatted value could be drawn.
                tempView.updateRadUnitSystem(mPreferenceAccessor.getRadUnitSystemSetting());
                tempView.updateEnableRadMeasurement(false);
            }
        }
    }

    @Override
    public void viewWillAppear() {
        disableRadMeasurement();
    }

    @Override
    public void radUnitSystemPressed(AppPreferences.RadUnit radUnit) {
        // Only persists the choice; the fragment updates its own radio state and unit after
        // calling this.
        mPreferenceAccessor.setRadUnitSystemSetting(radUnit);
    }

    //region ==================================================== OnAircraftDataUpdateListener
    @Override
    public void onAircraftDataUpdate(AircraftData data) {
        updateMeasurement(data);
    }
    //endregion

    //region ==================================================== ConnectionStateChangeListener
    @Override
    public void onConnectionStateChange(int connectionState) {
        disableRadMeasurement();
    }

    @Override
    public void onConnectionReset() {
        disableRadMeasurement();
    }
    //endregion

    private void updateMeasurement(AircraftData data) {
        // mView is read once into a local, because detach may null the field between the null
        // check and the get.
        WeakReference<RadParamsContract.TheView> viewRef = mView;
        RadParamsContract.TheView tempView = viewRef != null ? viewRef.get() : null;
        if (tempView != null) {
            Activity activity = tempView.getTheContext();
            if (activity != null) {
                // View changes are posted to the UI thread. The lambda holds a strong reference to
                // the view until it runs.
                activity.runOnUiThread(() -> {
                    // Readings are shown only when data exists, a robot is assigned and its model
                    // has a radiation sensor; otherwise the pane is dimmed and cleared.
                    if (data != null && RobotModelHolder.isRobotAssigned() && RobotModelHolder.getRobotModel().hasRadSensor()) {
                        tempView.updateEnableRadMeasurement(true);

                        // Stays null when aircraftState is missing, which makes
                        // updateConnectedSensor clear the sensor texts.
                        RadSensorType radSensorType = null;
                        if (data.aircraftState != null) {
                            tempView.updateRadLifetimeDose(data.aircraftState.radLifetimeDose);

                            // Raw sensor type codes reported by the aircraft
                            switch (data.aircraftState.radSensorType) {
                                case 131904:
                                    radSensorType = RadSensorType.RAD_SENSOR_LOW;
                                    break;
                                case 131872:
                                    radSensorType = RadSensorType.RAD_SENSOR_MID;
                                    break;
                                case 131840:
                                    radSensorType = RadSensorType.RAD_SENSOR_HIGH;
                                    break;
                                // Any other code is reported as an unknown sensor rather than left
                                // null.
                                default:
                                    radSensorType = RadSensorType.RAD_SENSOR_UNKNOWN;
                                    break;
                            }
                        }
                        if (data.telemetryData != null) {
                            tempView.updateRadMeasurement(data.telemetryData.radSensorMeasurement, data.telemetryData.isRadSensorDataBad);
                            tempView.updateRadCumulatedDose(data.telemetryData.radSensorCumulated);
                            // A bad reading overrides the sensor type with null, so the sensor
                            // name and range text are cleared while the measurement shows its
                            // dash.
                            if(data.telemetryData.isRadSensorDataBad) radSensorType = null;
                        }
                        tempView.updateConnectedSensor(radSensorType);
                    } else {
                        tempView.updateEnableRadMeasurement(false);
                    }
                });
            }
        }
    }

    /**
     * Dims and clears the pane on the UI thread. Does nothing if the presenter is detached, the
     * view has been collected or the activity is gone.
     */
    private void disableRadMeasurement() {
        WeakReference<RadParamsContract.TheView> viewRef = mView;
        if (viewRef != null) {
            RadParamsContract.TheView tempView = viewRef.get();
            if (tempView != null) {
                Activity activity = tempView.getTheContext();
                if (activity != null) {
                    activity.runOnUiThread(() -> tempView.updateEnableRadMeasurement(false));
                }
            }
        }
    }
}
