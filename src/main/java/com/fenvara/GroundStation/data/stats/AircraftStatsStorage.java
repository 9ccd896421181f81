package com.fenvara.GroundStation.data.stats;

import android.arch.persistence.room.Room;
import android.content.Context;

import io.reactivex.Single;

import java.util.List;

/**
 * This class will able to persist the aircraft stats
 */
public class AircraftStatsStorage {

	/**
	 * File name of the Room database; changing it opens a new, empty database.
	 */
	private static final String DATABASE_NAME = "aircraft-stats-db";
	private StatsDatabase mDatabase;


	public AircraftStatsStorage(Context context) {
		// Main-thread queries are allowed because updateAircraftStats runs its DAO calls
		// synchronously on the caller's thread.
		mDatabase = Room.databaseBuilder(context, StatsDatabase.class, DATABASE_NAME)
				.allowMainThreadQueries()
				.build();
	}

	public void updateAircraftStats(AircraftStats stats) {
		// Rows are keyed by hardware id: one row per aircraft, updated in place.
		String hwId = stats.getHardwareId();
		AircraftStats storedStats = mDatabase.aircraftStatsDao().getStatsByHwId(hwId);
		// If the stats has not changed, don't update in database
		if(!hasStatsChanged(stats, storedStats)) return;
		// The stats have changed, so the uploaded flag is reset to false
		if (storedStats != null) {
			// If the stats already exist, use update()
			stats.setUid(storedStats.getUid());
			// Any change clears the uploaded flag, so the row is sent again at the next sync.
			stats.setUploaded(false);
			mDatabase.aircraftStatsDao().update(stats);
		}
		// If new stats, add to db
		else {
			stats.setUploaded(false);
			// The uid is left at its default, and the insert query turns 0 into a new row id.
			mDatabase.aircraftStatsDao().insert(stats);
		}
	}

	public void markAsUploaded(AircraftStats stats) {
		stats.setUploaded(true);
		// Writes every field of the object to the row with its uid, not only the flag.
		mDatabase.aircraftStatsDao().update(stats);
	}

	public void delete(AircraftStats stats) {
		mDatabase.aircraftStatsDao().delete(stats);
	}

	public List<AircraftStats> getAllStats() {
		return mDatabase.aircraftStatsDao().getAll();
	}

	public List<AircraftStats> getUnpublishedStats() {
		return mDatabase.aircraftStatsDao().getUnpublishedStats();
	}

	public Single<List<AircraftStats>> getUnpublishedStatsObservable() {
		return mDatabase.aircraftStatsDao().getUnpublishedStatsObservable();
	}

	public Single<List<AircraftStats>> getAllStatsObservable() {
		return mDatabase.aircraftStatsDao().getAllObservable();
	}

	/**
	 * Performs a simple check for all relevant fields
	 * Returns false if all variables have NO change
	 */
	private boolean hasStatsChanged(AircraftStats newStats, AircraftStats storedStats) {
		// Handle all cases where prev state is null
		if(newStats != null && storedStats == null) return true;
		else if(newStats == null && storedStats == null) return false;
		// Now compare each of the relevant properties
		if(newStats.getFirmwareVersion() != null || storedStats.getFirmwareVersion() != null) {
			// Compared exactly here, while the recorder compares trimmed values.
			if(newStats.getFirmwareVersion() == null && storedStats.getFirmwareVersion() != null) {
				return true;
			}
			else if(newStats.getFirmwareVersion() != null && storedStats.getFirmwareVersion() == null) {
				return true;
			}
			else if(!newStats.getFirmwareVersion().equals(storedStats.getFirmwareVersion())) {
				return true;
			}
		}
		if(newStats.getLastServiceTime() != storedStats.getLastServiceTime()) return true;
		if(newStats.getTotalFlightTime() != storedStats.getTotalFlightTime()) return true;

		return false;
	}
}
