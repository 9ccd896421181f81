/*
 * A Room entity: Room fills the private fields through the getters and setters and stores each one
 * under its ColumnInfo name. uid is the table's own key, while the unique index allows at most one
 * row for each hw_id. A second row with the same hardware id breaks that index, so a DAO must
 * update or replace rather than add.
 */
package com.fenvara.GroundStation.data.stats;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * One row of aircraft_stats: the last known firmware, flight time and service time of an
 * aircraft, keyed by its hardware id, and whether it was sent to the server.
 */
@Entity(tableName = "aircraft_stats", indices = {@Index(value = "hw_id", unique = true)})
public class AircraftStats {

	// A uid of 0 on insert counts as unset, so Room generates the key.
	@PrimaryKey(autoGenerate = true)
	private int uid;

	@ColumnInfo(name = "fw_version")
	private String firmwareVersion;

	// Unique through the index on this column, though it is not the primary key.
	@ColumnInfo(name = "hw_id")
	private String hardwareId;

	@ColumnInfo(name = "total_flight_time")
	private long totalFlightTime;

	@ColumnInfo(name = "last_service_time")
	private long lastServiceTime;

	// Room stores the boolean as an integer, 0 or 1.
	@ColumnInfo(name = "is_uploaded")
	private boolean isUploaded;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public String getHardwareId() {
		return hardwareId;
	}

	public void setHardwareId(String hardwareId) {
		this.hardwareId = hardwareId;
	}

	public long getTotalFlightTime() {
		return totalFlightTime;
	}

	public void setTotalFlightTime(long totalFlightTime) {
		this.totalFlightTime = totalFlightTime;
	}

	public long getLastServiceTime() {
		return lastServiceTime;
	}

	public void setLastServiceTime(long lastServiceTime) {
		this.lastServiceTime = lastServiceTime;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean uploaded) {
		isUploaded = uploaded;
	}

	@Override
	public String toString() {
		// Prints every column, for use in logs.
		return "AircraftStats{" +
				"uid=" + uid +
				", firmwareVersion='" + firmwareVersion + '\'' +
				", hardwareId='" + hardwareId + '\'' +
				", totalFlightTime=" + totalFlightTime +
				", lastServiceTime=" + lastServiceTime +
				", isUploaded=" + isUploaded +
				'}';
	}
}
