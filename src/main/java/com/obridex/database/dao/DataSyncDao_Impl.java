/*
 * Stores and reads DataSync rows through Room, the SQLite layer behind the DataSyncDao interface.
 * The constructor builds an insert, a delete, an update and a delete-all statement against the
 * given database. Each write method runs its statement inside a transaction that commits only if
 * every row succeeds. Read methods run a SELECT, copy each cursor row into a new DataSync, and
 * then close the cursor and release the statement in finally blocks. The two raw-query methods
 * take SQL built by the caller and either map rows loosely or read one numeric value.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obridex.database.entity.DataSync;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataSyncDao_Impl implements DataSyncDao {
  // Database that owns every statement below; every transaction in this class begins and ends on
  // it.
  private final RoomDatabase __db;

  // Compiled once and reused by all three insert methods.
  private final EntityInsertionAdapter<DataSync> __insertionAdapterOfDataSync;

  // Deletes match on localId only, so the other fields of the passed entity make no difference.
  private final EntityDeletionOrUpdateAdapter<DataSync> __deletionAdapterOfDataSync;

  private final EntityDeletionOrUpdateAdapter<DataSync> __updateAdapterOfDataSync;

  // Shared so that deleteAll reuses one compiled statement; each acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DataSyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDataSync = new EntityInsertionAdapter<DataSync>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound localId of 0 into NULL, so entities still holding 0 are not stored
        // under key 0. OR REPLACE makes a row that clashes with an existing unique key overwrite
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `DataSync` (`localId`,`dataAction`,`recordId`,`tableName`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataSync value) {
        // Indexes are 1-based and follow the column order in the query; null strings are bound
        // explicitly with bindNull rather than passed to bindString.
        stmt.bindLong(1, value.getLocalId());
        if (value.getDataAction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataAction());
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
      }
    };
    this.__deletionAdapterOfDataSync = new EntityDeletionOrUpdateAdapter<DataSync>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DataSync` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataSync value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfDataSync = new EntityDeletionOrUpdateAdapter<DataSync>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash fail the statement and throw; an entity whose localId
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `DataSync` SET `localId` = ?,`dataAction` = ?,`recordId` = ?,`tableName` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DataSync value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getDataAction() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDataAction());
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
        // localId is bound again for the WHERE clause, so the key written by SET always equals the
        // key matched and never changes.
        stmt.bindLong(5, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row in the table is removed.
        final String _query = "Delete From DataSync";
        return _query;
      }
    };
  }

  @Override
  public void insertMultiple(final DataSync... param) {
    // Fails fast if Room disallows the calling context, before any transaction is opened; the
    // whole batch then runs in one transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataSync.insert(param);
      // Marking success before endTransaction is what commits. If insert throws, this line is
      // skipped and endTransaction rolls back the whole batch, so either every row is written or
      // none is.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<DataSync> param) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDataSync.insert(param);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final DataSync value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the row id SQLite reports for the written row.
      long _result = __insertionAdapterOfDataSync.insertAndReturnId(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final DataSync... param) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the localId delete once per entity; entities whose localId matches no row are passed
      // over without error.
      __deletionAdapterOfDataSync.handleMultiple(param);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final List<DataSync> param) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDataSync.handleMultiple(param);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMultiple(final DataSync... param) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity is updated inside one transaction, so a clash aborts the whole batch through
      // the rollback in finally.
      __updateAdapterOfDataSync.handleMultiple(param);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired outside the transaction and released in finally after the transaction ends, so the
    // statement goes back to the shared slot even when the delete throws.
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
  public List<DataSync> all() {
    final String _sql = "SELECT * FROM DataSync";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The getColumnIndexOrThrow calls below throw if the result lacks one of the four columns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfDataAction = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAction");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      // Sized from the row count; an empty table gives an empty list, never null.
      final List<DataSync> _result = new ArrayList<DataSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataSync _item;
        _item = new DataSync();
        _item.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        _item.setDataAction(_cursor.getString(_cursorIndexOfDataAction));
        _item.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _item.setTableName(_cursor.getString(_cursorIndexOfTableName));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DataSync first() {
    // With no ORDER BY, SQLite decides which row comes back; an empty table gives null.
    final String _sql = "SELECT * FROM DataSync limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfDataAction = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAction");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      final DataSync _result;
      if(_cursor.moveToFirst()) {
        _result = new DataSync();
        _result.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        _result.setDataAction(_cursor.getString(_cursorIndexOfDataAction));
        _result.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _result.setTableName(_cursor.getString(_cursorIndexOfTableName));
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
  public DataSync find(final String tableName, final String recordId) {
    // SQL equality never matches NULL, so a null argument always yields null. If several rows
    // match, only the first one read is returned.
    final String _sql = "SELECT * FROM DataSync WHERE tableName = ? AND recordId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (tableName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tableName);
    }
    _argIndex = 2;
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfDataAction = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAction");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      final DataSync _result;
      if(_cursor.moveToFirst()) {
        _result = new DataSync();
        _result.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        _result.setDataAction(_cursor.getString(_cursorIndexOfDataAction));
        _result.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _result.setTableName(_cursor.getString(_cursorIndexOfTableName));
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
  public DataSync find(final String recordId) {
    // LIMIT 0,1 skips no rows and takes one, so at most one match is read, and null is returned
    // when none exists.
    final String _sql = "SELECT * FROM DataSync WHERE recordId = ? LIMIT 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfDataAction = CursorUtil.getColumnIndexOrThrow(_cursor, "dataAction");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
      final DataSync _result;
      if(_cursor.moveToFirst()) {
        _result = new DataSync();
        _result.setLocalId(_cursor.getLong(_cursorIndexOfLocalId));
        _result.setDataAction(_cursor.getString(_cursorIndexOfDataAction));
        _result.setRecordId(_cursor.getString(_cursorIndexOfRecordId));
        _result.setTableName(_cursor.getString(_cursorIndexOfTableName));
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
  public long count() {
    // COUNT skips rows whose localId is NULL. It always returns exactly one row, so the 0 branch
    // only covers an unexpected empty cursor.
    final String _sql = "SELECT COUNT(localId) From DataSync ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DataSync> getDataFromQuery(final SupportSQLiteQuery query) {
    // The caller builds and owns the query, so it is not released here. Rows go through the loose
    // converter, so a query selecting only some columns still maps.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<DataSync> _result = new ArrayList<DataSync>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DataSync _item;
        _item = __entityCursorConverter_comMoneymanager365DatabaseEntityDataSync(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public Double getValueFromQuery(final SupportSQLiteQuery query) {
    // Reads column 0 of the first row. No rows and a SQL NULL both give null; for example, SUM
    // over no matching rows returns NULL, which comes back as null here.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Double _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getDouble(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Columns missing from the result leave the entity's defaults untouched.
  private DataSync __entityCursorConverter_comMoneymanager365DatabaseEntityDataSync(
      final Cursor cursor) {
    // getColumnIndex returns -1 for a column the result lacks, and the checks below test for that
    // instead of throwing.
    final int _cursorIndexOfLocalId = cursor.getColumnIndex("localId");
    final int _cursorIndexOfDataAction = cursor.getColumnIndex("dataAction");
    final int _cursorIndexOfRecordId = cursor.getColumnIndex("recordId");
    final int _cursorIndexOfTableName = cursor.getColumnIndex("tableName");
    final DataSync entity = new DataSync();
    if (_cursorIndexOfLocalId != -1) {
      entity.setLocalId(cursor.getLong(_cursorIndexOfLocalId));
    }
    if (_cursorIndexOfDataAction != -1) {
      entity.setDataAction(cursor.getString(_cursorIndexOfDataAction));
    }
    if (_cursorIndexOfRecordId != -1) {
      entity.setRecordId(cursor.getString(_cursorIndexOfRecordId));
    }
    if (_cursorIndexOfTableName != -1) {
      entity.setTableName(cursor.getString(_cursorIndexOfTableName));
    }
    return entity;
  }
}
