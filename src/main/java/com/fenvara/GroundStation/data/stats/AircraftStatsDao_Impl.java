/*
 * Implements the aircraft stats operations on a RoomDatabase. Writes go through three statement
 * adapters built once in the constructor; each binds an AircraftStats object's fields and runs
 * inside a transaction. Reads acquire a RoomSQLiteQuery, walk the cursor and copy each column into
 * a fresh AircraftStats. The Single-returning reads acquire their statement when called but query
 * only when subscribed, then release the statement. Booleans are stored as 0/1 integers and null
 * strings as SQL NULL in both directions.
 */
package com.fenvara.GroundStation.data.stats;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class AircraftStatsDao_Impl implements AircraftStatsDao {
  /**
   * Database shared by all adapters and queries; it supplies the transactions and cursors every
   * method uses.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT statement used by insert().
   */
  private final EntityInsertionAdapter __insertionAdapterOfAircraftStats;

  /**
   * Binds a DELETE keyed only by uid, so fields other than uid do not affect which row goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAircraftStats;

  /**
   * Binds a full-row UPDATE keyed by uid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAircraftStats;

  public AircraftStatsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAircraftStats = new EntityInsertionAdapter<AircraftStats>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds a uid of 0 as NULL rather than 0, leaving the key to the database;
        // e.g. uid 0 goes in as NULL and uid 12 as 12. OR ABORT makes a constraint conflict fail
        // the statement and throw.
        return "INSERT OR ABORT INTO `aircraft_stats`(`uid`,`fw_version`,`hw_id`,`total_flight_time`,`last_service_time`,`is_uploaded`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AircraftStats value) {
        // Placeholder positions must follow the column order in the INSERT text: uid 1, firmware
        // 2, hardware id 3, flight time 4, service time 5, uploaded 6.
        stmt.bindLong(1, value.getUid());
        // A missing firmware version is written as SQL NULL instead of a string.
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirmwareVersion());
        }
        if (value.getHardwareId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHardwareId());
        }
        stmt.bindLong(4, value.getTotalFlightTime());
        stmt.bindLong(5, value.getLastServiceTime());
        final int _tmp;
        // The flag is stored as 1 or 0, which is what the is_uploaded = 0 filter in the
        // unpublished queries matches.
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfAircraftStats = new EntityDeletionOrUpdateAdapter<AircraftStats>(__db) {
      @Override
      public String createQuery() {
        // Only the uid selects the row; an object whose uid matches no row deletes nothing.
        return "DELETE FROM `aircraft_stats` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AircraftStats value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfAircraftStats = new EntityDeletionOrUpdateAdapter<AircraftStats>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column, uid included, for the row whose uid equals the seventh
        // placeholder.
        return "UPDATE OR ABORT `aircraft_stats` SET `uid` = ?,`fw_version` = ?,`hw_id` = ?,`total_flight_time` = ?,`last_service_time` = ?,`is_uploaded` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AircraftStats value) {
        // Positions 1 to 6 mirror the insert binding; position 7 is the WHERE key.
        stmt.bindLong(1, value.getUid());
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirmwareVersion());
        }
        if (value.getHardwareId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHardwareId());
        }
        stmt.bindLong(4, value.getTotalFlightTime());
        stmt.bindLong(5, value.getLastServiceTime());
        final int _tmp;
        _tmp = value.isUploaded() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        // The same uid both sets and selects the row, so an object whose uid is not in the table
        // changes nothing.
        stmt.bindLong(7, value.getUid());
      }
    };
  }

  @Override
  public void insert(AircraftStats stats) {
    // setTransactionSuccessful is reached only if the insert does not throw; endTransaction in
    // finally then commits, or rolls back after an exception.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAircraftStats.insert(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AircraftStats stats) {
    __db.beginTransaction();
    try {
      // handle() binds this object's uid and runs the delete inside the surrounding transaction.
      __deletionAdapterOfAircraftStats.handle(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AircraftStats stats) {
    __db.beginTransaction();
    try {
      // Runs the update inside the transaction; a failure rolls back through the finally block.
      __updateAdapterOfAircraftStats.handle(stats);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AircraftStats> getAll() {
    final String _sql = "SELECT * FROM aircraft_stats";
    // Zero bind arguments, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are resolved once before the loop; getColumnIndexOrThrow throws if the
      // table lacks a column.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfFirmwareVersion = _cursor.getColumnIndexOrThrow("fw_version");
      final int _cursorIndexOfHardwareId = _cursor.getColumnIndexOrThrow("hw_id");
      final int _cursorIndexOfTotalFlightTime = _cursor.getColumnIndexOrThrow("total_flight_time");
      final int _cursorIndexOfLastServiceTime = _cursor.getColumnIndexOrThrow("last_service_time");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("is_uploaded");
      // The list is presized to the row count; an empty table gives an empty list, not null.
      final List<AircraftStats> _result = new ArrayList<AircraftStats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AircraftStats _item;
        _item = new AircraftStats();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpFirmwareVersion;
        // getString returns null for a NULL column, so unset firmware versions come back as null.
        _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        _item.setFirmwareVersion(_tmpFirmwareVersion);
        final String _tmpHardwareId;
        _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
        _item.setHardwareId(_tmpHardwareId);
        final long _tmpTotalFlightTime;
        _tmpTotalFlightTime = _cursor.getLong(_cursorIndexOfTotalFlightTime);
        _item.setTotalFlightTime(_tmpTotalFlightTime);
        final long _tmpLastServiceTime;
        _tmpLastServiceTime = _cursor.getLong(_cursorIndexOfLastServiceTime);
        _item.setLastServiceTime(_tmpLastServiceTime);
        final boolean _tmpIsUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        // Any non-zero stored value reads as uploaded, the reverse of the 1/0 binding.
        _tmpIsUploaded = _tmp != 0;
        _item.setUploaded(_tmpIsUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<AircraftStats>> getAllObservable() {
    final String _sql = "SELECT * FROM aircraft_stats";
    // The statement is acquired now, but no query runs until the Single is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable runs call() on the subscribing thread, so the caller's scheduler decides where
    // the query executes.
    return Single.fromCallable(new Callable<List<AircraftStats>>() {
      @Override
      public List<AircraftStats> call() throws Exception {
        // With the synchronizer's Schedulers.io() subscription, this query runs off the main
        // thread.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfFirmwareVersion = _cursor.getColumnIndexOrThrow("fw_version");
          final int _cursorIndexOfHardwareId = _cursor.getColumnIndexOrThrow("hw_id");
          final int _cursorIndexOfTotalFlightTime = _cursor.getColumnIndexOrThrow("total_flight_time");
          final int _cursorIndexOfLastServiceTime = _cursor.getColumnIndexOrThrow("last_service_time");
          final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("is_uploaded");
          final List<AircraftStats> _result = new ArrayList<AircraftStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AircraftStats _item;
            _item = new AircraftStats();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _item.setFirmwareVersion(_tmpFirmwareVersion);
            final String _tmpHardwareId;
            _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
            _item.setHardwareId(_tmpHardwareId);
            final long _tmpTotalFlightTime;
            _tmpTotalFlightTime = _cursor.getLong(_cursorIndexOfTotalFlightTime);
            _item.setTotalFlightTime(_tmpTotalFlightTime);
            final long _tmpLastServiceTime;
            _tmpLastServiceTime = _cursor.getLong(_cursorIndexOfLastServiceTime);
            _item.setLastServiceTime(_tmpLastServiceTime);
            final boolean _tmpIsUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp != 0;
            _item.setUploaded(_tmpIsUploaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after its single run.
          _statement.release();
        }
      }
    });
  }

  @Override
  public List<AircraftStats> getUnpublishedStats() {
    // Selects rows whose flag was stored as 0, i.e. changed or new stats not yet marked uploaded.
    final String _sql = "SELECT * FROM aircraft_stats WHERE is_uploaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfFirmwareVersion = _cursor.getColumnIndexOrThrow("fw_version");
      final int _cursorIndexOfHardwareId = _cursor.getColumnIndexOrThrow("hw_id");
      final int _cursorIndexOfTotalFlightTime = _cursor.getColumnIndexOrThrow("total_flight_time");
      final int _cursorIndexOfLastServiceTime = _cursor.getColumnIndexOrThrow("last_service_time");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("is_uploaded");
      // No pending rows yield an empty list.
      final List<AircraftStats> _result = new ArrayList<AircraftStats>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AircraftStats _item;
        _item = new AircraftStats();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpFirmwareVersion;
        _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        _item.setFirmwareVersion(_tmpFirmwareVersion);
        final String _tmpHardwareId;
        _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
        _item.setHardwareId(_tmpHardwareId);
        final long _tmpTotalFlightTime;
        _tmpTotalFlightTime = _cursor.getLong(_cursorIndexOfTotalFlightTime);
        _item.setTotalFlightTime(_tmpTotalFlightTime);
        final long _tmpLastServiceTime;
        _tmpLastServiceTime = _cursor.getLong(_cursorIndexOfLastServiceTime);
        _item.setLastServiceTime(_tmpLastServiceTime);
        final boolean _tmpIsUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp != 0;
        _item.setUploaded(_tmpIsUploaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<AircraftStats>> getUnpublishedStatsObservable() {
    // Same filter as the blocking form; the synchronizer subscribes to this one.
    final String _sql = "SELECT * FROM aircraft_stats WHERE is_uploaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<AircraftStats>>() {
      @Override
      public List<AircraftStats> call() throws Exception {
        // Runs when the Single is subscribed, not when this method returns.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfFirmwareVersion = _cursor.getColumnIndexOrThrow("fw_version");
          final int _cursorIndexOfHardwareId = _cursor.getColumnIndexOrThrow("hw_id");
          final int _cursorIndexOfTotalFlightTime = _cursor.getColumnIndexOrThrow("total_flight_time");
          final int _cursorIndexOfLastServiceTime = _cursor.getColumnIndexOrThrow("last_service_time");
          final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("is_uploaded");
          final List<AircraftStats> _result = new ArrayList<AircraftStats>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final AircraftStats _item;
            _item = new AircraftStats();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _item.setFirmwareVersion(_tmpFirmwareVersion);
            final String _tmpHardwareId;
            _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
            _item.setHardwareId(_tmpHardwareId);
            final long _tmpTotalFlightTime;
            _tmpTotalFlightTime = _cursor.getLong(_cursorIndexOfTotalFlightTime);
            _item.setTotalFlightTime(_tmpTotalFlightTime);
            final long _tmpLastServiceTime;
            _tmpLastServiceTime = _cursor.getLong(_cursorIndexOfLastServiceTime);
            _item.setLastServiceTime(_tmpLastServiceTime);
            final boolean _tmpIsUploaded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
            _tmpIsUploaded = _tmp != 0;
            _item.setUploaded(_tmpIsUploaded);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // As with the other Single, the statement is released after its single run.
          _statement.release();
        }
      }
    });
  }

  @Override
  public AircraftStats getStatsByHwId(String hwid) {
    final String _sql = "SELECT * FROM aircraft_stats WHERE hw_id = ?";
    // One bind argument for the hw_id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and in SQL hw_id = NULL never matches, so a null id always
    // returns null.
    if (hwid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hwid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfFirmwareVersion = _cursor.getColumnIndexOrThrow("fw_version");
      final int _cursorIndexOfHardwareId = _cursor.getColumnIndexOrThrow("hw_id");
      final int _cursorIndexOfTotalFlightTime = _cursor.getColumnIndexOrThrow("total_flight_time");
      final int _cursorIndexOfLastServiceTime = _cursor.getColumnIndexOrThrow("last_service_time");
      final int _cursorIndexOfIsUploaded = _cursor.getColumnIndexOrThrow("is_uploaded");
      final AircraftStats _result;
      // Only the first row is read; an empty cursor makes the result null.
      if(_cursor.moveToFirst()) {
        _result = new AircraftStats();
        final int _tmpUid;
        _tmpUid = _cursor.getInt(_cursorIndexOfUid);
        _result.setUid(_tmpUid);
        final String _tmpFirmwareVersion;
        _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
        _result.setFirmwareVersion(_tmpFirmwareVersion);
        final String _tmpHardwareId;
        _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
        _result.setHardwareId(_tmpHardwareId);
        final long _tmpTotalFlightTime;
        _tmpTotalFlightTime = _cursor.getLong(_cursorIndexOfTotalFlightTime);
        _result.setTotalFlightTime(_tmpTotalFlightTime);
        final long _tmpLastServiceTime;
        _tmpLastServiceTime = _cursor.getLong(_cursorIndexOfLastServiceTime);
        _result.setLastServiceTime(_tmpLastServiceTime);
        final boolean _tmpIsUploaded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
        _tmpIsUploaded = _tmp != 0;
        _result.setUploaded(_tmpIsUploaded);
      } else {
        // updateAircraftStats in the storage treats this null as a new aircraft and inserts
        // instead of updating.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and statement are freed whether or not a row was found.
      _cursor.close();
      _statement.release();
    }
  }
}
