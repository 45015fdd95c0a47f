/*
 * Stores and reads LocalDeleteHistory rows through Room. The constructor prepares one insert
 * adapter, one delete adapter, one update adapter and a shared delete-all statement, all on the
 * same database handle. Each write method runs its single adapter or statement call inside a
 * transaction that is marked successful only if the call returns, so an exception rolls back the
 * whole batch. The three readers build a query and open a cursor. They copy localId, createdAt,
 * recordId and tableName from each row into a new entity, then close the cursor and release the
 * query in finally. createdAt crosses the boundary as a Long through Converters in both
 * directions.
 */
package com.obridex.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obridex.database.Converters;
import com.obridex.database.entity.LocalDeleteHistory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalDeleteHistoryDao_Impl implements LocalDeleteHistoryDao {
  // Every adapter, the shared statement and all methods run against this one database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LocalDeleteHistory> __insertionAdapterOfLocalDeleteHistory;

  private final EntityDeletionOrUpdateAdapter<LocalDeleteHistory> __deletionAdapterOfLocalDeleteHistory;

  private final EntityDeletionOrUpdateAdapter<LocalDeleteHistory> __updateAdapterOfLocalDeleteHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LocalDeleteHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Inserting replaces a row whose key already exists instead of failing on the conflict.
    this.__insertionAdapterOfLocalDeleteHistory = new EntityInsertionAdapter<LocalDeleteHistory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends a localId of 0 as NULL, so an entity that has not been saved yet is
        // not written under the literal key 0. With localId 5, the value 5 is written and any
        // stored row 5 is replaced.
        return "INSERT OR REPLACE INTO `LocalDeleteHistory` (`localId`,`createdAt`,`recordId`,`tableName`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          LocalDeleteHistory value) {
        stmt.bindLong(1, value.getLocalId());
        final Long _tmp;
        // The Date becomes a Long timestamp. When the converter yields null, slot 2 is bound as
        // SQL NULL, because bindLong takes a primitive.
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // Null strings must go through bindNull. recordId and tableName are bound the same way in
        // the update adapter.
        if (value.getRecordId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordId());
        }
        if (value.getTableName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTableName());
        }
      }
    };
    // Deletion matches on localId alone, so only the key of each entity passed in matters.
    this.__deletionAdapterOfLocalDeleteHistory = new EntityDeletionOrUpdateAdapter<LocalDeleteHistory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LocalDeleteHistory` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          LocalDeleteHistory value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfLocalDeleteHistory = new EntityDeletionOrUpdateAdapter<LocalDeleteHistory>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw, and the caller's transaction then rolls
        // back.
        return "UPDATE OR ABORT `LocalDeleteHistory` SET `localId` = ?,`createdAt` = ?,`recordId` = ?,`tableName` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          LocalDeleteHistory value) {
        // localId is bound twice: slot 1 sets the key to its own value and slot 5 picks the row in
        // WHERE, so an update never moves a row to another key.
        stmt.bindLong(1, value.getLocalId());
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        if (value.getRecordId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRecordId());
        }
        if (value.getTableName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTableName());
        }
        stmt.bindLong(5, value.getLocalId());
      }
    };
    // This is one reusable statement for clearing the table; deleteAll acquires it and releases it
    // around each use.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete From LocalDeleteHistory";
        return _query;
      }
    };
  }

  @Override
  public void insertMultiple(final LocalDeleteHistory... localDeleteHistorys) {
    // This throws if a suspending transaction is open, since the method runs its own blocking
    // transaction on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in within one transaction. If any insert throws, setTransactionSuccessful
      // is skipped and endTransaction rolls back the earlier ones too.
      __insertionAdapterOfLocalDeleteHistory.insert(localDeleteHistorys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final LocalDeleteHistory localDeleteHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row, which reflects the key the database chose when
      // localId was 0.
      long _result = __insertionAdapterOfLocalDeleteHistory.insertAndReturnId(localDeleteHistory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final LocalDeleteHistory... localDeleteHistorys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An entity with no stored row matches nothing in the WHERE clause and is passed over
      // without error; an empty array deletes nothing.
      __deletionAdapterOfLocalDeleteHistory.handleMultiple(localDeleteHistorys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final List<LocalDeleteHistory> localDeleteHistorys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLocalDeleteHistory.handleMultiple(localDeleteHistorys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMultiple(final LocalDeleteHistory... localDeleteHistorys) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is updated by its own localId; one with no stored row changes nothing.
      __updateAdapterOfLocalDeleteHistory.handleMultiple(localDeleteHistorys);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LocalDeleteHistory> all() {
    final String _sql = "SELECT * FROM LocalDeleteHistory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws when a column is missing from the result, so a schema
      // mismatch fails here instead of producing default field values.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      // The list is presized to the row count; an empty table yields an empty list, never null.
      final List<LocalDeleteHistory> _result = new ArrayList<LocalDeleteHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalDeleteHistory _item;
        _item = new LocalDeleteHistory();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final Date _tmpCreatedAt;
        final Long _tmp;
        // A NULL createdAt is passed on as a null Long instead of being read by getLong.
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        _item.setRecordId(_tmpRecordId);
        final String _tmpTableName;
        _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
        _item.setTableName(_tmpTableName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing hands the query object back to Room, so it must not be used after this.
      _statement.release();
    }
  }

  @Override
  public LocalDeleteHistory first() {
    // With no ORDER BY, SQLite decides which row comes back; an empty table gives null.
    final String _sql = "SELECT * FROM LocalDeleteHistory limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      final LocalDeleteHistory _result;
      if(_cursor.moveToFirst()) {
        _result = new LocalDeleteHistory();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final Date _tmpCreatedAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        _result.setRecordId(_tmpRecordId);
        final String _tmpTableName;
        _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
        _result.setTableName(_tmpTableName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalDeleteHistory find(final String recordId) {
    // LIMIT 0,1 skips no rows and returns at most one, even if several rows share the recordId.
    final String _sql = "SELECT * FROM LocalDeleteHistory WHERE recordId = ? LIMIT 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null recordId is bound as NULL. Because recordId = NULL is never true in SQL, the lookup
    // then finds no row and returns null.
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      final LocalDeleteHistory _result;
      if(_cursor.moveToFirst()) {
        _result = new LocalDeleteHistory();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final Date _tmpCreatedAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _result.setCreatedAt(_tmpCreatedAt);
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        _result.setRecordId(_tmpRecordId);
        final String _tmpTableName;
        _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
        _result.setTableName(_tmpTableName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
