package com.fenvara.GroundStation;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvara.GroundStation.recording.FlightNamingRecorder;
import com.fenvara.GroundStation.settings.E2TXFrequency;
import com.fenvara.GroundStation.utils.AppPreferences;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Contains methods to read/write/manipulate user's settings
 */
public class PreferencesAccessor {
    /**
     * Kept for the object's lifetime; every key name and the preference file are resolved through
     * it on each call.
     */
    private Context mContext;

    public PreferencesAccessor(Context contextHandler) {
        mContext = contextHandler;
    }

    /**
     * Looks the file up on every call rather than caching it; the methods below that open the same
     * file directly read and write the same store.
     */
    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(
                mContext.getString(R.string.preference_file), Context.MODE_PRIVATE);
    }


    /**
     * Get the user IR mode
     *
     * @return IR frame type in terms of value
     */
    public int getIrFrameSetting() {
        SharedPreferences sharedPref = getPrefs();
        // Defaults to 2 when nothing is stored. Values of 3 or more fall back to 0 instead of that
        // default, so callers only ever get 0, 1 or 2 from stored non-negative values. Negative
        // values are returned unchanged.
        int currentValue = sharedPref.getInt(mContext.getString(R.string.preference_value_ir_target_type), 2);
        if (currentValue >= 3) {
            return 0;
        }

        return currentValue;
    }


    /**
     * Get the user unit system
     *
     * @return unit system in terms of value
     */
    public int getUnitSystemSetting() {
        SharedPreferences sharedPref = getPrefs();
        // Only 0 and 1 are kept; any stored value of 2 or more reads as 0, which is also the
        // default when unset.
        int currentValue = sharedPref.getInt(mContext.getString(R.string.preference_value_unit_system), 0);
        if (currentValue >= 2) {
            return 0;
        }

        return currentValue;
    }

    /**
     * 设置辐射剂量单位
     * @param type
     */
    public void setRadUnitSystemSetting(AppPreferences.RadUnit type) {
        // Only REM is stored as 1. Every other value, including null, is stored as 0, because the
        // comparison is by reference and does not dereference type.
        int t = type == AppPreferences.RadUnit.REM ? 1 : 0;
        updatePreferenceValueSettings(R.string.preference_value_rad_unit_system, t);
    }

    public AppPreferences.RadUnit getRadUnitSystemSetting() {
        SharedPreferences prefs = getPrefs();
        //辐射剂量单位
        int type = prefs.getInt(mContext.getString(R.string.preference_value_rad_unit_system), 0);
        AppPreferences.RadUnit rad = AppPreferences.RadUnit.SV;
        if (type == 1) {
            rad = AppPreferences.RadUnit.REM;
        }
        return rad;
    }

    /**
     * Save the updated value of a setting into persistent storage
     *
     * @param itemId The setting key
     * @param value  Associated value
     */
    public void updatePreferenceValueSettings(int itemId, int value) {
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(mContext.getString(itemId), value);
        editor.commit();
    }


    /**
     * If user wants to not show firmware upgrade reminder in a version, update do not show flag
     *
     * @param version The version to be marked as not reminded
     */
    public void updateVersionForNotShowingFwUpgradeReminder(String version) {
        // Opens the same file that getPrefs() returns, so this value is visible to the getter
        // below.
        SharedPreferences settings = mContext.getSharedPreferences(
                mContext.getString(R.string.preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mContext.getString(R.string.preference_value_do_not_show_again_fw_reminder_in_version), version);
        editor.commit();
    }


    /**
     * Check whether a firmware upgrade reminder has already been shown for this app version
     *
     * @return Version that was set in updateVersionForNotShowingFwUpgradeReminder or "" if not set previously
     */
    public String getVersionForNotShowingFwUpgradeReminder() {
        SharedPreferences sharedPref = getPrefs();
        return sharedPref.getString(mContext.getString(R.string.preference_value_do_not_show_again_fw_reminder_in_version), "");
    }


    /**
     * Update user's opt-out setting for aircraft statistics collection
     */
    public void updateUserOptOutStatsCollection(boolean status) {
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mContext.getString(R.string.preference_value_aircraft_stats_collection_opt_out), status);
        editor.commit();
    }


    /**
     * Get the status for aircraft statistics opt-out setting
     *
     * @return The status of opt-out setting
     */
    public boolean getUserOptedOutStatsCollection() {
        SharedPreferences sharedPref = getPrefs();
        return sharedPref.getBoolean(mContext.getString(R.string.preference_value_aircraft_stats_collection_opt_out), false);
    }


    /**
     * Update if user was already asked for opt-out preference
     */
    public void updateUserOptOutStatsCollectionAskedStatus(boolean status) {
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mContext.getString(R.string.preference_value_aircraft_stats_collection_opt_out_asked), status);
        editor.commit();
    }


    /**
     * Get the status for if aircraft statistics collection setting was already asked or not
     *
     * @return The status of opt-out asked setting
     */
    public boolean getUserOptedOutStatsCollectionAskedStatus() {
        SharedPreferences sharedPref = getPrefs();
        return sharedPref.getBoolean(mContext.getString(R.string.preference_value_aircraft_stats_collection_opt_out_asked), false);
    }


    /**
     * Save current E2Tx radio frequencies in settings
     * @param pE2TXFrequencies List of frequencies for an E2Tx
     */
    public void saveE2TXRadioFrequencies(ArrayList<E2TXFrequency> pE2TXFrequencies) {
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();

        // The whole list is stored as one JSON string under a literal key, not a resource key. It
        // must stay identical to the key read in getE2TXRadioFrequencies.
        Gson gson = new Gson();
        String json = gson.toJson(pE2TXFrequencies);

        editor.putString("e2TXFrequencies", json);
        editor.commit();
    }


    /**
     * Get stored E2Tx radio frequencies from settings
     * @return  List contain E2Tx frequencies saved in settings, null if there is none.
     */
    public ArrayList<E2TXFrequency> getE2TXRadioFrequencies() {
        SharedPreferences settings = getPrefs();
        Gson gson = new Gson();
        String json = settings.getString("e2TXFrequencies", "");
        // The anonymous subclass keeps the generic element type so Gson builds E2TXFrequency
        // objects instead of generic maps.
        Type type = new TypeToken<ArrayList<E2TXFrequency>>(){}.getType();
        // When nothing was ever saved, Gson yields null rather than an empty list, so callers must
        // check for null.
        ArrayList<E2TXFrequency> frequencies = gson.fromJson(json, type);
        return frequencies;
    }


    /**
     * Update user's datamap skip option in settings
     * @param state Wether the user has skipped or not
     */
    public void updateDatamapSkippedStatus(boolean state) {
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mContext.getString(R.string.preference_value_aircraft_stats_datamap_teaser), state);
        editor.commit();
    }


    /**
     * Get if user has already saw and skipped the datamap teaser in settings
     * @return If user has already saw and skipped the datamap teaser
     */
    public boolean getDatamapTeaserSkippedStatus() {
        SharedPreferences sharedPref = getPrefs();
        return sharedPref.getBoolean(mContext.getString(R.string.preference_value_aircraft_stats_datamap_teaser), false);
    }


    /**
     * Updating safe offline mode
     */
    public void updateUserOptSaveOfflineMode(boolean state) {
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mContext.getString(R.string.preference_value_safe_offline_mode),
                state);
        editor.commit();
    }


    /**
     * Get if safe offline mode is enabled
     * @return Safe mode state
     */
    public boolean getUserOptedSaveOfflineMode() {
        SharedPreferences sharedPref = getPrefs();
        return sharedPref.getBoolean(mContext.getString(R.string.preference_value_safe_offline_mode), false);
    }


    /**
     * Update current flight naming
     * @param pFlightNaming  The naming chosen by user
     */
    public void updateCurrentFlightNaming(final FlightNamingRecorder.FlightNaming pFlightNaming) {
        // All four fields go through one editor and one commit, so they are written together.
        // pFlightNaming must not be null.
        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mContext.getString(R.string.preference_value_active_mission_name),
                pFlightNaming.missionName);
        editor.putString(mContext.getString(R.string.preference_value_active_flight_name),
                pFlightNaming.flightName);
        editor.putInt(mContext.getString(R.string.preference_value_active_flight_number),
                pFlightNaming.flightNumber);
        editor.putBoolean(mContext.getString(R.string.preference_value_active_flight_number_edit_text_empty),
                pFlightNaming.isFlightNumberEtEmpty);
        editor.commit();
    }


    /**
     * Get the current flight naming stored
     * @return FlightNaming object from previous recording
     */
    public FlightNamingRecorder.FlightNaming getCurrentFlightNaming() {
        // Always returns a new object. When nothing was saved, the names are empty, the number is
        // 0 and the empty-field flag is false.
        final FlightNamingRecorder.FlightNaming pFlightNaming = new FlightNamingRecorder.FlightNaming();
        SharedPreferences sharedPref = getPrefs();
        pFlightNaming.missionName = sharedPref.getString(mContext.getString(R.string.preference_value_active_mission_name), "");
        pFlightNaming.flightName = sharedPref.getString(mContext.getString(R.string.preference_value_active_flight_name), "");
        pFlightNaming.flightNumber = sharedPref.getInt(mContext.getString(R.string.preference_value_active_flight_number), 0);
        pFlightNaming.isFlightNumberEtEmpty = sharedPref.getBoolean(mContext.getString(R.string.preference_value_active_flight_number_edit_text_empty), false);
        return pFlightNaming;
    }


    /**
     * Updating user choice for recording flight video feed
     */
    public void updateIsFlightRecorderEnabled(boolean state) {

        SharedPreferences settings = getPrefs();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(mContext.getString(R.string.preference_value_flight_video_recorder_enabled),
                state);
        editor.commit();
    }


    /**
     * Get last user preference for recording video feed
     * @return If video feed is being recording for next flight
     */
    public boolean getIsFlightRecorderEnabled() {
        SharedPreferences sharedPref = getPrefs();
        // Defaults to true, so recording stays on until the user explicitly turns it off.
        return sharedPref.getBoolean(mContext.getString(R.string.preference_value_flight_video_recorder_enabled), true);
    }


    /**
     * Update time when last check for app update availability was made
     */
    public void updateLastUpdateAvailabilityCheckTime(final long time) {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(mContext.getString(R.string.preference_value_last_time_app_update_availability_checked),
                time);
        editor.commit();
    }


    /**
     * Get the last time app update availability was checked
     * @return The last time
     */
    public long getLastUpdateAvailabilityCheckTime() {
        SharedPreferences sharedPref = getPrefs();
        // Returns 0 when no check time was ever stored.
        return sharedPref.getLong(mContext.getString(R.string.preference_value_last_time_app_update_availability_checked),0);
    }


    /**
     * Update the last reminder showing time of daily reminder to check for app update availability
     */
    public void updateLastDailyReminderToCheckForUpdateAvailabilityTime(final long time) {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.preference_file), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(mContext.getString(R.string.preference_value_last_time_daily_reminder_to_check_for_update_availability_shown),
                time);
        editor.commit();
    }


    /**
     * Get last reminder showing time of daily reminder to check for app update availability
     * @return The last time
     */
    public long getLastDailyReminderToCheckForUpdateAvailabilityTime() {
        SharedPreferences sharedPref = getPrefs();
        // Returns 0 when the reminder time was never stored.
        return sharedPref.getLong(mContext.getString(R.string.preference_value_last_time_daily_reminder_to_check_for_update_availability_shown),0);
    }


    /*
     Methods for Wifi connections */

    public String getLastWifiPeer(){
        // Each Wi-Fi value lives in its own preference file, named the same as its key, separate
        // from preference_file. Returns null until something writes it. This class never writes
        // it.
        return mContext
                .getSharedPreferences("com.fenvara.GroundStation.transmission.connection.DEVICE_LAST_PEER_KEY", Context.MODE_PRIVATE)
                .getString("com.fenvara.GroundStation.transmission.connection.DEVICE_LAST_PEER_KEY", null);
    }

    public String getLastWifiRole(){
        // Same layout as getLastWifiPeer: its own file, key equal to the file name, null when
        // never written.
        return mContext
                .getSharedPreferences("com.fenvara.GroundStation.transmission.connection.DEVICE_WIFI_MODE_KEY", Context.MODE_PRIVATE)
                .getString("com.fenvara.GroundStation.transmission.connection.DEVICE_WIFI_MODE_KEY", null);
    }
}
