/*
 * Builds and opens a Room-backed SQLite database that holds one rosters table at schema version 5.
 * createOpenHelper hands a RoomOpenHelper delegate to the configured helper factory. That delegate
 * creates, drops and validates the table and forwards each event to any registered callbacks. The
 * invalidation tracker watches only rosters, clearAllTables empties that table off the main
 * thread, and rosterDao lazily builds one shared DAO bound to this database.
 */
package com.fenvenix.moment2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked read in rosterDao never sees a half-built DAO published by another
   * thread.
   */
  private volatile RosterDao _rosterDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty because the schema has no FTS shadow tables or views, so rosters is the
    // only table whose changes are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "rosters");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares version 5 with the version stored in the database to decide whether
    // migrations must run.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only id and unreadPostCount are NOT NULL, and every other column accepts null. This
        // statement must match the column map in onValidateSchema, or validation fails on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rosters` (`id` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `avatar` TEXT, `cover` TEXT, `isSubscribed` INTEGER, `teachers` TEXT, `school` TEXT, `filtered` INTEGER, `unreadPostCount` INTEGER NOT NULL, `timestamp` REAL, `isStarted` INTEGER, `canAuthenticatedUserManage` INTEGER, `dateBetween` TEXT, `registration` TEXT, `isClosedToRegistration` INTEGER, `hasCommunication` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity string in the master table so that later opens can compare it with
        // the value passed to RoomOpenHelper and detect a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1df79a53d207cd912dafea4ab8c0fe71')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `rosters`");
        // Callbacks hear of the destructive migration only after the table is dropped, and
        // mCallbacks may be null when none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first so that tracker setup and the callbacks below run against an
        // already-published database handle.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected layout of the rosters table with the one found in the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsRosters = new HashMap<String, TableInfo.Column>(17);
        // Each Column gives the name, type affinity, not-null flag, primary key position (1 for
        // id, 0 for every other column) and no default value.
        _columnsRosters.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRosters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsRosters.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsRosters.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, 1));
        _columnsRosters.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        _columnsRosters.put("isSubscribed", new TableInfo.Column("isSubscribed", "INTEGER", false, 0, null, 1));
        _columnsRosters.put("teachers", new TableInfo.Column("teachers", "TEXT", false, 0, null, 1));
        _columnsRosters.put("school", new TableInfo.Column("school", "TEXT", false, 0, null, 1));
        _columnsRosters.put("filtered", new TableInfo.Column("filtered", "INTEGER", false, 0, null, 1));
        _columnsRosters.put("unreadPostCount", new TableInfo.Column("unreadPostCount", "INTEGER", true, 0, null, 1));
        _columnsRosters.put("timestamp", new TableInfo.Column("timestamp", "REAL", false, 0, null, 1));
        _columnsRosters.put("isStarted", new TableInfo.Column("isStarted", "INTEGER", false, 0, null, 1));
        _columnsRosters.put("canAuthenticatedUserManage", new TableInfo.Column("canAuthenticatedUserManage", "INTEGER", false, 0, null, 1));
        _columnsRosters.put("dateBetween", new TableInfo.Column("dateBetween", "TEXT", false, 0, null, 1));
        _columnsRosters.put("registration", new TableInfo.Column("registration", "TEXT", false, 0, null, 1));
        _columnsRosters.put("isClosedToRegistration", new TableInfo.Column("isClosedToRegistration", "INTEGER", false, 0, null, 1));
        _columnsRosters.put("hasCommunication", new TableInfo.Column("hasCommunication", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRosters = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRosters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRosters = new TableInfo("rosters", _columnsRosters, _foreignKeysRosters, _indicesRosters);
        final TableInfo _existingRosters = TableInfo.read(_db, "rosters");
        // Any difference in columns, types, nullability, keys or indices fails validation. The
        // message names the entity class and prints both layouts for diagnosis.
        if (!_infoRosters.equals(_existingRosters)) {
          return new RoomOpenHelper.ValidationResult(false, "rosters(com.fenvenix.moment2.datatypes.Roster).\n"
                  + " Expected:\n" + _infoRosters + "\n"
                  + " Found:\n" + _existingRosters);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "1df79a53d207cd912dafea4ab8c0fe71", "3a86dfd9577c71370247456dfacc839e");
    // The RoomOpenHelper is installed as the SQLite callback, so the factory-built helper routes
    // create, upgrade and open events through the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rosters`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally even when the delete failed. A full WAL checkpoint comes before VACUUM,
      // and VACUUM is skipped while an enclosing transaction is still open because SQLite rejects
      // it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RosterDao rosterDao() {
    // Once the DAO exists, the fast path skips the lock. The second check inside the lock stops
    // two racing threads from each creating one.
    if (_rosterDao != null) {
      return _rosterDao;
    } else {
      synchronized(this) {
        if(_rosterDao == null) {
          _rosterDao = new RosterDaoImpl(this);
        }
        return _rosterDao;
      }
    }
  }
}
