/*
 * Builds the Room database for a single aircraft_stats table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and validates that table, then hands it to the
 * configured SQLite helper factory. When the database opens, the delegate stores it and starts
 * invalidation tracking before any registered callbacks run. clearAllTables empties the table in
 * one transaction, and aircraftStatsDao lazily builds one DAO that all callers share.
 */
package com.fenvara.GroundStation.data.stats;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class StatsDatabase_Impl extends StatsDatabase {
  // Volatile so the unlocked read in aircraftStatsDao only ever sees a fully constructed DAO
  // published by another thread.
  private volatile AircraftStatsDao _aircraftStatsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 passed to Delegate is the schema version. The hash passed at the end must match the
    // one written into room_master_table below, so that the helper can tell whether the stored
    // schema matches this code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `aircraft_stats` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT, `fw_version` TEXT, `hw_id` TEXT, `total_flight_time` INTEGER, `last_service_time` INTEGER, `is_uploaded` INTEGER)");
        // The unique index allows at most one row per hw_id. SQLite unique indexes do not treat
        // NULLs as equal, so several rows with a NULL hw_id can still coexist.
        _db.execSQL("CREATE UNIQUE INDEX `index_aircraft_stats_hw_id` ON `aircraft_stats` (`hw_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single master row, so running creation again overwrites that
        // row rather than adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3bc2fb5e383e89a3778fd819924c1c22\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped. room_master_table is left for createAllTables to
        // overwrite.
        _db.execSQL("DROP TABLE IF EXISTS `aircraft_stats`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first because the invalidation tracker and the user callbacks that
        // follow both use the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAircraftStats = new HashMap<String, TableInfo.Column>(6);
        // The last Column argument is the primary key position: uid is 1 and every other column is
        // 0, meaning not part of the key. No column is declared NOT NULL.
        _columnsAircraftStats.put("uid", new TableInfo.Column("uid", "INTEGER", false, 1));
        _columnsAircraftStats.put("fw_version", new TableInfo.Column("fw_version", "TEXT", false, 0));
        _columnsAircraftStats.put("hw_id", new TableInfo.Column("hw_id", "TEXT", false, 0));
        _columnsAircraftStats.put("total_flight_time", new TableInfo.Column("total_flight_time", "INTEGER", false, 0));
        _columnsAircraftStats.put("last_service_time", new TableInfo.Column("last_service_time", "INTEGER", false, 0));
        _columnsAircraftStats.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAircraftStats = new HashSet<TableInfo.ForeignKey>(0);
        final TableInfo _infoAircraftStats = new TableInfo("aircraft_stats", _columnsAircraftStats, _foreignKeysAircraftStats);
        final TableInfo _existingAircraftStats = TableInfo.read(_db, "aircraft_stats");
        // TableInfo.read describes the table as it actually exists after a migration. Any
        // difference in columns, types or keys throws here, with both descriptions, so the
        // database fails at open rather than at a later query.
        if (! _infoAircraftStats.equals(_existingAircraftStats)) {
          throw new IllegalStateException("Migration didn't properly handle aircraft_stats(com.fenvara.GroundStation.data.stats.AircraftStats).\n"
                  + " Expected:\n" + _infoAircraftStats + "\n"
                  + " Found:\n" + _existingAircraftStats);
        }
      }
    }, "3bc2fb5e383e89a3778fd819924c1c22");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects calls made on the main thread, because the DELETE below blocks on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // If execSQL throws, setTransactionSuccessful is skipped and endTransaction in the finally
      // block rolls the delete back, leaving the table intact.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `aircraft_stats`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only aircraft_stats is observed, so only writes to it notify observers.
    return new InvalidationTracker(this, "aircraft_stats");
  }

  @Override
  public AircraftStatsDao aircraftStatsDao() {
    // Fast path without locking. The null check is repeated inside the lock so two racing threads
    // still create only one DAO.
    if (_aircraftStatsDao != null) {
      return _aircraftStatsDao;
    } else {
      synchronized(this) {
        if(_aircraftStatsDao == null) {
          _aircraftStatsDao = new AircraftStatsDao_Impl(this);
        }
        return _aircraftStatsDao;
      }
    }
  }
}
