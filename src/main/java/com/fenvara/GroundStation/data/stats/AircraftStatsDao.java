/*
 * Declares the Room operations on the aircraft_stats table: full and not-yet-uploaded listings,
 * each as a blocking List and as a deferred RxJava Single, a lookup by hardware id, and entity
 * insert, update and delete.
 */
package com.fenvara.GroundStation.data.stats;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import io.reactivex.Single;

import java.util.List;

@Dao
public interface AircraftStatsDao {

	@Query("SELECT * FROM aircraft_stats")
	List<AircraftStats> getAll();

	@Query("SELECT * FROM aircraft_stats")
	Single<List<AircraftStats>> getAllObservable();

	@Query("SELECT * FROM aircraft_stats WHERE is_uploaded = 0")
	List<AircraftStats> getUnpublishedStats();

	@Query("SELECT * FROM aircraft_stats WHERE is_uploaded = 0")
	Single<List<AircraftStats>> getUnpublishedStatsObservable();

	/**
	 * Yields null when no row matches, and only the first matching row when several share the id.
	 */
	@Query("SELECT * FROM aircraft_stats WHERE hw_id = :hwid")
	AircraftStats getStatsByHwId(String hwid);

	@Insert
	void insert(AircraftStats stats);

	@Update
	void update(AircraftStats stats);

	@Delete
	void delete(AircraftStats stats);
}
