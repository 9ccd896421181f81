package com.fenvara.GroundStation.data.stats;

import android.content.Context;
import android.content.Intent;

import com.fenvara.GroundStation.GroundStationManager;
import com.fenvara.GroundStation.transmission.aircraft.AircraftState;
import com.fenvara.GroundStation.transmission.aircraft.OnAircraftStateUpdateListener;

import timber.log.Timber;

/**
 * This class gets a call back when a new aircraft state
 * is available. It will then transfer the applicable data from the new state
 * to the storage
 */
public class AircraftStatsRecorder implements OnAircraftStateUpdateListener {

	/**
	 * Until a storage is set, states pass the debounce but nothing is saved.
	 */
	private AircraftStatsStorage mStorage;

	/**
	 * Last state that passed the debounce; it is replaced even when nothing gets stored, so an
	 * identical later state is skipped.
	 */
	private AircraftState mPrevState = null;

	public void setStorage(AircraftStatsStorage storage) {
		mStorage = storage;
	}

	@Override
	public void onAircraftStateUpdate(AircraftState newState) {
		recordAircraftStats(newState);
	}

	/**
	 * Stores the new values from the new aircraft state
	 */
	private void recordAircraftStats(AircraftState newState) {
		if(newState == null) {
			Timber.tag("AircraftStateRecorder").v("Aircraft state recorder received null");
			return;
		}
		Timber.tag("AircraftStateRecorder").v("New aircraft state received, recording it - " + newState.robotID);

		// Repeated identical states are dropped here, so storage and sync run only on a change.
		if (!debounceCheck(newState, mPrevState)) return;
		else mPrevState = newState;
		Timber.tag("AircraftStateRecorder").v("Past the debounce check");

		if(mStorage != null && newState != null && newState.robotID != null) {
			AircraftStats stat = new AircraftStats();
			// Trimmed so that padding does not create a new row or a spurious change, as the
			// hardware id is the lookup key in storage.
			stat.setFirmwareVersion(newState.robotFwVersion != null ? newState.robotFwVersion.trim() : null);
			stat.setHardwareId(newState.robotID.trim());
			stat.setTotalFlightTime(newState.robotTotalFlightTime);
			stat.setLastServiceTime(newState.robotLastServiceTime);

			mStorage.updateAircraftStats(stat);
			// Trigger the sync
			Context context = GroundStationManager.getAppContext();
			// Every stored change starts the sync service; the synchronizer throttles repeated
			// runs.
			context.startService(new Intent(context, AircraftStatsSyncService.class));
		}
	}

	/**
	 * Performs a simple check for all dynamic variables and check they are equal on not null
	 * Returns false if all variables have no change
	 */
	private boolean debounceCheck(AircraftState newState, AircraftState prevState) {
		// Handle all cases where prev state is null
		if(newState != null && prevState == null) return true;
		else if(newState == null && prevState == null) return false;
		// Now compare each of the relevant properties
		if(newState.robotFwVersion != null || prevState.robotFwVersion != null) {
			if(newState.robotFwVersion == null && prevState.robotFwVersion != null) {
				return true;
			}
			else if(newState.robotFwVersion != null && prevState.robotFwVersion == null) {
				return true;
			}
			else if(!newState.robotFwVersion.trim().equals(prevState.robotFwVersion.trim())) {
				return true;
			}
		}
		// Unlike the firmware version, the id is compared without trimming.
		if(newState.robotID != null || prevState.robotID != null) {
			if(newState.robotID == null && prevState.robotID != null) {
				return true;
			}
			else if(newState.robotID != null && prevState.robotID == null) {
				return true;
			}
			else if(!newState.robotID.equals(prevState.robotID)) {
				return true;
			}
		}
		if(newState.robotLastServiceTime != prevState.robotLastServiceTime) return true;
		if(newState.robotTotalFlightTime != prevState.robotTotalFlightTime) return true;

		return false;
	}
}
