/*
 * Declares the Room database holding only the AircraftStats table at schema version 7, exposing
 * its data access object.
 */
package com.fenvara.GroundStation.data.stats;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {AircraftStats.class}, version = 7)
public abstract class StatsDatabase extends RoomDatabase {
	public abstract AircraftStatsDao aircraftStatsDao();
}
