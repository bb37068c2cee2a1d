/*
 * Stores and loads Roster objects in the `rosters` SQLite table through Room. Writes go through a
 * single insertion adapter that maps 17 Roster fields to statement placeholders. Nullable Booleans
 * are stored as 1, 0 or NULL, and the teachers, school, dateBetween and registration fields become
 * text through the shared TypeConverters instance. The two readers reverse the same mappings
 * column by column to rebuild each Roster. Each write runs inside its own transaction on the held
 * database. Each read acquires a pooled query and, in a finally block, closes its cursor and
 * releases the query.
 */
package com.fenvenix.moment2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fenvenix.moment2.datatypes.Registration;
import com.fenvenix.moment2.datatypes.Roster;
import com.fenvenix.moment2.datatypes.School;
import com.fenvenix.moment2.datatypes.Teacher;
import com.fenvenix.moment2.datatypes.TimeRange;
import com.fenvenix.moment2.datatypes.TypeConverters;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RosterDao. One instance holds one insertion adapter and one delete-all statement,
 * both tied to the database given to the constructor. Every public method uses only those and its
 * own locally acquired query objects.
 */
public final class RosterDaoImpl implements RosterDao {
  /**
   * Every transaction, statement and query in this class runs against this database. Each public
   * method first calls assertNotSuspendingTransaction() on it before doing any work.
   */
  private final RoomDatabase database;

  /**
   * Used by both insert and insertAll. The adapter obtains its SQL from createQuery and calls bind
   * once for each Roster it writes.
   */
  private final EntityInsertionAdapter<Roster> rosterInsertionAdapter;

  /**
   * One instance serves both directions: bind turns objects into strings, and the readers turn
   * strings back into objects. Each to-string converter must pair with its from-string converter,
   * or a Roster read back will differ from the one written.
   */
  private final TypeConverters typeConverters = new TypeConverters();

  /**
   * Kept as a SharedSQLiteStatement so repeated deleteAll calls can reuse one statement. Each
   * acquire() must be matched by a release(), which deleteAll does in its finally block.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Only builds the adapter and statement objects; no SQL runs here. The held database must
   * outlive this DAO, because every method relies on it.
   */
  public RosterDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.rosterInsertionAdapter = new EntityInsertionAdapter<Roster>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes placeholder positions 1 to 17, which bind fills below. A new or
        // reordered column must change both together. When a row clashes with a unique constraint,
        // OR REPLACE swaps the old row out instead of failing the insert.
        return "INSERT OR REPLACE INTO `rosters` (`id`,`name`,`description`,`avatar`,`cover`,`isSubscribed`,`teachers`,`school`,`filtered`,`unreadPostCount`,`timestamp`,`isStarted`,`canAuthenticatedUserManage`,`dateBetween`,`registration`,`isClosedToRegistration`,`hasCommunication`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills placeholders in the same order as the column list above. Each nullable field is
      // bound as NULL when absent. The id and unreadPostCount fields have no null check and are
      // always bound as numbers.
      @Override
      public void bind(SupportSQLiteStatement stmt, final Roster value) {
        // Placeholder 1 is the id column, and getById later matches on it through `WHERE id=?`.
        stmt.bindLong(1, value.getId());

        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }

        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }

        if (value.getAvatar() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAvatar());
        }

        if (value.getCover() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCover());
        }

        // A nullable Boolean becomes three states in one column: true is bound as 1, false as 0,
        // and null as NULL. The readers reverse this, so null survives a round trip instead of
        // collapsing to false.
        final Integer _tmp;
        if (value.isSubscribed() == null) {
          _tmp = null;
        } else {
          _tmp = value.isSubscribed() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }

        // The whole teacher list is stored in one text column. If the converter returns null, the
        // column is written as NULL, and on read that NULL is passed to stringToTeacherList.
        final String _tmp_1 = typeConverters.teachersListToString(value.getTeachers());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }

        // The school object is held as text in the same way. Its format is whatever schoolToString
        // writes and stringToSchool accepts.
        final String _tmp_2 = typeConverters.schoolToString(value.getSchool());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }

        // Same 1/0/NULL encoding as isSubscribed, here for the filtered column at placeholder 9.
        final Integer _tmp_3;
        if (value.getFiltered() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getFiltered() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_3);
        }
        // Bound with no null check. On read, getInt is used without an isNull test, so this column
        // is always treated as a number in both directions.
        stmt.bindLong(10, value.getUnreadPostCount());

        if (value.getTimestamp() == null) {
          stmt.bindNull(11);
        } else {
          // Stored with bindDouble and read back with getDouble, so the value keeps its fractional
          // part. A null timestamp is stored as NULL and read back as null.
          stmt.bindDouble(11, value.getTimestamp());
        }

        final Integer _tmp_4;
        if (value.isStarted() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.isStarted() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_4);
        }

        final Integer _tmp_5;
        if (value.getCanAuthenticatedUserManage() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = value.getCanAuthenticatedUserManage() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_5);
        }

        // The time range is converted to text here and parsed back by stringToTimeRange in both
        // readers.
        final String _tmp_6 = typeConverters.timeRangeToString(value.getDateBetween());
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }

        // Registration goes through registrationToString here and through stringTorRegistration on
        // the way back.
        final String _tmp_7 = typeConverters.registrationToString(value.getRegistration());
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_7);
        }

        // The last two Boolean columns, 16 and 17, use the same 1/0/NULL encoding as the earlier
        // ones.
        final Integer _tmp_8;
        if (value.isClosedToRegistration() == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = value.isClosedToRegistration() ? 1 : 0;
        }
        if (_tmp_8 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_8);
        }

        final Integer _tmp_9;
        if (value.getHasCommunication() == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = value.getHasCommunication() ? 1 : 0;
        }
        if (_tmp_9 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_9);
        }
      }
    };
    // These statements are created but not kept; no method of this DAO uses them.
    new EntityDeletionOrUpdateAdapter<Roster>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `rosters` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, final Roster value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE rosters SET timestamp = ?  WHERE id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE rosters SET timestamp = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM rosters";
        return _query;
      }
    };
  }

  /**
   * Writes every roster in the list inside one transaction. With OR REPLACE, a roster that clashes
   * with an existing row replaces it rather than failing. An empty list runs an empty transaction
   * and changes nothing.
   */
  @Override
  public void insertAll(final List<Roster> rosters) {
    // beginTransaction(), setTransactionSuccessful() and endTransaction() bracket the whole list at
    // once. setTransactionSuccessful() is reached only if insert() returns without throwing, while
    // endTransaction() runs on both paths.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If bind or the insert throws partway through, for example on the third of five rosters,
      // setTransactionSuccessful is skipped. endTransaction then rolls back the first two as well.
      rosterInsertionAdapter.insert(rosters);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is taken before beginTransaction() and handed back through release() in the
    // finally block, after endTransaction(). It is therefore returned even when
    // executeUpdateDelete() throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows deleted, but the count is discarded, so
      // callers cannot tell how many rows were removed.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Writes one roster with the same adapter and replace rule as insertAll. The transaction gives a
   * single insert the same commit-or-roll-back behaviour as the list version.
   */
  @Override
  public void insert(final Roster newRoster) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      rosterInsertionAdapter.insert(newRoster);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Looks up one roster by id and returns null when no row matches. The caller must handle that
   * null.
   */
  @Override
  public Roster getById(final int rosterId) {
    final String _sql = "SELECT * FROM rosters WHERE id=?";
    // Takes a pooled query with room for one argument. The matching release() in the finally block
    // returns it to the pool whether the method returns normally or throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding at argument 1, the single `?` in the SQL.
    _statement.bindLong(_argIndex, rosterId);
    database.assertNotSuspendingTransaction();
    // Runs the query immediately and returns a cursor that must be closed. The finally block below
    // does that on every path.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. If the table lacks
      // one of these columns, this throws at once instead of reading the wrong column later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfIsSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubscribed");
      final int _cursorIndexOfTeachers = CursorUtil.getColumnIndexOrThrow(_cursor, "teachers");
      final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "school");
      final int _cursorIndexOfFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "filtered");
      final int _cursorIndexOfUnreadPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadPostCount");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfIsStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarted");
      final int _cursorIndexOfCanAuthenticatedUserManage = CursorUtil.getColumnIndexOrThrow(_cursor, "canAuthenticatedUserManage");
      final int _cursorIndexOfDateBetween = CursorUtil.getColumnIndexOrThrow(_cursor, "dateBetween");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "registration");
      final int _cursorIndexOfIsClosedToRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "isClosedToRegistration");
      final int _cursorIndexOfHasCommunication = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCommunication");
      final Roster _result;
      // Only the first row is read. Any further rows the query returns are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        // Reverses the 1/0/NULL encoding. NULL becomes null, and any nonzero value becomes true: 1
        // gives true, 0 gives false, and 2 would also give true.
        final Boolean _tmpIsSubscribed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsSubscribed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsSubscribed);
        }
        if (_tmp == null) {
          _tmpIsSubscribed = null;
        } else {
          _tmpIsSubscribed = _tmp != 0;
        }
        // The raw text, or null, is read first and then passed to the converter. The converter is
        // called even when the column is NULL, so it decides what a missing list becomes.
        final List<Teacher> _tmpTeachers;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTeachers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTeachers);
        }
        _tmpTeachers = typeConverters.stringToTeacherList(_tmp_1);
        final School _tmpSchool;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSchool)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSchool);
        }
        _tmpSchool = typeConverters.stringToSchool(_tmp_2);
        final Boolean _tmpFiltered;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFiltered)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFiltered);
        }
        if (_tmp_3 == null) {
          _tmpFiltered = null;
        } else {
          _tmpFiltered = _tmp_3 != 0;
        }
        final int _tmpUnreadPostCount;
        // Read with getInt and no isNull check, matching bind, which never writes NULL here.
        _tmpUnreadPostCount = _cursor.getInt(_cursorIndexOfUnreadPostCount);
        // Read into a boxed Double so that a NULL column stays null rather than becoming 0.0.
        final Double _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getDouble(_cursorIndexOfTimestamp);
        }
        final Boolean _tmpIsStarted;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsStarted);
        }
        if (_tmp_4 == null) {
          _tmpIsStarted = null;
        } else {
          _tmpIsStarted = _tmp_4 != 0;
        }
        final Boolean _tmpCanAuthenticatedUserManage;
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCanAuthenticatedUserManage)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfCanAuthenticatedUserManage);
        }
        if (_tmp_5 == null) {
          _tmpCanAuthenticatedUserManage = null;
        } else {
          _tmpCanAuthenticatedUserManage = _tmp_5 != 0;
        }
        final TimeRange _tmpDateBetween;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDateBetween)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfDateBetween);
        }
        // stringToTimeRange receives null when the column is NULL, mirroring how
        // timeRangeToString's output was bound.
        _tmpDateBetween = typeConverters.stringToTimeRange(_tmp_6);
        final Registration _tmpRegistration;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfRegistration)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfRegistration);
        }
        // The converter name is used exactly as declared in TypeConverters.
        _tmpRegistration = typeConverters.stringTorRegistration(_tmp_7);
        final Boolean _tmpIsClosedToRegistration;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsClosedToRegistration)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsClosedToRegistration);
        }
        if (_tmp_8 == null) {
          _tmpIsClosedToRegistration = null;
        } else {
          _tmpIsClosedToRegistration = _tmp_8 != 0;
        }
        final Boolean _tmpHasCommunication;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfHasCommunication)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfHasCommunication);
        }
        if (_tmp_9 == null) {
          _tmpHasCommunication = null;
        } else {
          _tmpHasCommunication = _tmp_9 != 0;
        }
        // Arguments follow the same field order as the INSERT column list, ending with
        // isClosedToRegistration and hasCommunication. Moving a field in one place means moving it
        // in the other.
        _result = new Roster(_tmpId,_tmpName,_tmpDescription,_tmpAvatar,_tmpCover,_tmpIsSubscribed,_tmpTeachers,_tmpSchool,_tmpFiltered,_tmpUnreadPostCount,_tmpTimestamp,_tmpIsStarted,_tmpCanAuthenticatedUserManage,_tmpDateBetween,_tmpRegistration,_tmpIsClosedToRegistration,_tmpHasCommunication);
      } else {
        // Reached when moveToFirst() finds no row, meaning no roster has this id.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, both after a normal return
      // and when an exception leaves the try block.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored roster. The SQL has no ORDER BY, so the order of the list is not
   * specified.
   */
  @Override
  public List<Roster> getAll() {
    final String _sql = "SELECT * FROM rosters";
    // Acquires a pooled query with zero argument slots, because this SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // Same query path as getById, without an id argument.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Same name-based column lookup as getById, done once before the loop rather than once per
      // row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
      final int _cursorIndexOfIsSubscribed = CursorUtil.getColumnIndexOrThrow(_cursor, "isSubscribed");
      final int _cursorIndexOfTeachers = CursorUtil.getColumnIndexOrThrow(_cursor, "teachers");
      final int _cursorIndexOfSchool = CursorUtil.getColumnIndexOrThrow(_cursor, "school");
      final int _cursorIndexOfFiltered = CursorUtil.getColumnIndexOrThrow(_cursor, "filtered");
      final int _cursorIndexOfUnreadPostCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadPostCount");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfIsStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "isStarted");
      final int _cursorIndexOfCanAuthenticatedUserManage = CursorUtil.getColumnIndexOrThrow(_cursor, "canAuthenticatedUserManage");
      final int _cursorIndexOfDateBetween = CursorUtil.getColumnIndexOrThrow(_cursor, "dateBetween");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "registration");
      final int _cursorIndexOfIsClosedToRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "isClosedToRegistration");
      final int _cursorIndexOfHasCommunication = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCommunication");
      // The list is sized to the cursor's row count. An empty table gives an empty list, never
      // null.
      final List<Roster> _result = new ArrayList<Roster>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext() visits each row exactly once and
      // returns false after the last.
      while(_cursor.moveToNext()) {
        final Roster _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        final String _tmpCover;
        if (_cursor.isNull(_cursorIndexOfCover)) {
          _tmpCover = null;
        } else {
          _tmpCover = _cursor.getString(_cursorIndexOfCover);
        }
        // Same null-preserving Boolean decoding as in getById.
        final Boolean _tmpIsSubscribed;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsSubscribed)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsSubscribed);
        }
        if (_tmp == null) {
          _tmpIsSubscribed = null;
        } else {
          _tmpIsSubscribed = _tmp != 0;
        }
        final List<Teacher> _tmpTeachers;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTeachers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfTeachers);
        }
        // Each row gets its own teacher list from the converter. Rows that hold the same text
        // still go through separate conversions.
        _tmpTeachers = typeConverters.stringToTeacherList(_tmp_1);
        final School _tmpSchool;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSchool)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSchool);
        }
        _tmpSchool = typeConverters.stringToSchool(_tmp_2);
        final Boolean _tmpFiltered;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFiltered)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFiltered);
        }
        if (_tmp_3 == null) {
          _tmpFiltered = null;
        } else {
          _tmpFiltered = _tmp_3 != 0;
        }
        final int _tmpUnreadPostCount;
        // Read with no null check, matching bind.
        _tmpUnreadPostCount = _cursor.getInt(_cursorIndexOfUnreadPostCount);
        final Double _tmpTimestamp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmpTimestamp = null;
        } else {
          _tmpTimestamp = _cursor.getDouble(_cursorIndexOfTimestamp);
        }
        final Boolean _tmpIsStarted;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfIsStarted)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsStarted);
        }
        if (_tmp_4 == null) {
          _tmpIsStarted = null;
        } else {
          _tmpIsStarted = _tmp_4 != 0;
        }
        final Boolean _tmpCanAuthenticatedUserManage;
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCanAuthenticatedUserManage)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfCanAuthenticatedUserManage);
        }
        if (_tmp_5 == null) {
          _tmpCanAuthenticatedUserManage = null;
        } else {
          _tmpCanAuthenticatedUserManage = _tmp_5 != 0;
        }
        final TimeRange _tmpDateBetween;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfDateBetween)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfDateBetween);
        }
        _tmpDateBetween = typeConverters.stringToTimeRange(_tmp_6);
        final Registration _tmpRegistration;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfRegistration)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfRegistration);
        }
        _tmpRegistration = typeConverters.stringTorRegistration(_tmp_7);
        final Boolean _tmpIsClosedToRegistration;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsClosedToRegistration)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsClosedToRegistration);
        }
        if (_tmp_8 == null) {
          _tmpIsClosedToRegistration = null;
        } else {
          _tmpIsClosedToRegistration = _tmp_8 != 0;
        }
        final Boolean _tmpHasCommunication;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfHasCommunication)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfHasCommunication);
        }
        if (_tmp_9 == null) {
          _tmpHasCommunication = null;
        } else {
          _tmpHasCommunication = _tmp_9 != 0;
        }
        // Built with the same argument order as in getById, so both readers must change together
        // with bind.
        _item = new Roster(_tmpId,_tmpName,_tmpDescription,_tmpAvatar,_tmpCover,_tmpIsSubscribed,_tmpTeachers,_tmpSchool,_tmpFiltered,_tmpUnreadPostCount,_tmpTimestamp,_tmpIsStarted,_tmpCanAuthenticatedUserManage,_tmpDateBetween,_tmpRegistration,_tmpIsClosedToRegistration,_tmpHasCommunication);
        _result.add(_item);
      }
      // Returned only after every row has been read and converted.
      return _result;
    } finally {
      // Cleanup runs on both normal return and exception, so the cursor and pooled query are never
      // left open after this method returns.
      _cursor.close();
      _statement.release();
    }
  }
}
