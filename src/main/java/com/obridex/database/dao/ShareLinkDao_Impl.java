/*
 * Maps ShareLink entities to and from the ShareLink table on top of a RoomDatabase. The
 * constructor builds three entity adapters and two reusable delete statements once. Each write
 * method wraps its one adapter or statement call in its own transaction, so a failed batch leaves
 * the table unchanged. Each fixed read binds its argument into a pooled query, resolves column
 * positions once, and copies rows into new ShareLink objects through their setters. It then closes
 * the cursor and releases the query in finally. Two raw-query methods let callers run their own
 * SQL and get back either entities or a single number.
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

import com.obridex.database.entity.ShareLink;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ShareLinkDao_Impl implements ShareLinkDao {
  /**
   * Database that every statement and transaction here runs on; each adapter and shared statement
   * below is bound to it.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so a new row that collides on a key or unique constraint removes the
   * stored row and takes its place instead of failing.
   */
  private final EntityInsertionAdapter<ShareLink> __insertionAdapterOfShareLink;

  /**
   * Matches rows by localId alone; the other fields of the passed entity play no part in the
   * delete.
   */
  private final EntityDeletionOrUpdateAdapter<ShareLink> __deletionAdapterOfShareLink;

  private final EntityDeletionOrUpdateAdapter<ShareLink> __updateAdapterOfShareLink;

  /**
   * Compiled once and reused across calls; each user must acquire it and release it when done so
   * the next call can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteShareLinkByAccountId;

  public ShareLinkDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShareLink = new EntityInsertionAdapter<ShareLink>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL when localId is 0, so the row gets a database-assigned localId
        // rather than being stored with 0.
        return "INSERT OR REPLACE INTO `ShareLink` (`localId`,`accountId`,`ownerEmail`,`shareLinkId`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ShareLink value) {
        // localId is a primitive long and is always bound; an entity that was never saved carries
        // 0 here, which the nullif above turns into NULL.
        stmt.bindLong(1, value.getLocalId());
        // bindString does not accept null, so each nullable text field is checked and bound as SQL
        // NULL instead.
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        if (value.getOwnerEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwnerEmail());
        }
        if (value.getShareLinkId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShareLinkId());
        }
      }
    };
    this.__deletionAdapterOfShareLink = new EntityDeletionOrUpdateAdapter<ShareLink>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ShareLink` WHERE `localId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ShareLink value) {
        stmt.bindLong(1, value.getLocalId());
      }
    };
    this.__updateAdapterOfShareLink = new EntityDeletionOrUpdateAdapter<ShareLink>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation throw; inside updateMultiple's transaction
        // that exception skips setTransactionSuccessful and the whole batch rolls back.
        return "UPDATE OR ABORT `ShareLink` SET `localId` = ?,`accountId` = ?,`ownerEmail` = ?,`shareLinkId` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ShareLink value) {
        stmt.bindLong(1, value.getLocalId());
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        if (value.getOwnerEmail() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOwnerEmail());
        }
        if (value.getShareLinkId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShareLinkId());
        }
        // Slot 5 repeats localId for the WHERE clause, so slot 1 writes the key back unchanged and
        // the row is matched by that same id; an entity whose localId is not stored changes no
        // row.
        stmt.bindLong(5, value.getLocalId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so running it empties the table.
        final String _query = "Delete From ShareLink";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteShareLinkByAccountId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL bound here never satisfies accountId = ?, so a null account deletes nothing.
        final String _query = "Delete from ShareLink where accountId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertMultiple(final ShareLink... shareLinks) {
    // Refuses to run inside a suspending transaction, because this method blocks the calling
    // thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
      // either every entity in the array is written or none is.
      __insertionAdapterOfShareLink.insert(shareLinks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<ShareLink> shareLinkList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfShareLink.insert(shareLinkList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ShareLink shareLink) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; for a fresh entity with localId 0 this is the key
      // the database just assigned.
      long _result = __insertionAdapterOfShareLink.insertAndReturnId(shareLink);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final ShareLink... shareLinks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the DELETE once per entity; entities whose localId is not
      // stored leave the table unchanged.
      __deletionAdapterOfShareLink.handleMultiple(shareLinks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final List<ShareLink> shareLinks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfShareLink.handleMultiple(shareLinks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMultiple(final ShareLink... shareLinks) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is updated by its own localId; a mix of stored and unknown ids updates only
      // the stored ones.
      __updateAdapterOfShareLink.handleMultiple(shareLinks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it returns to the pool even when the delete throws.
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
  public void deleteShareLinkByAccountId(final String accountId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShareLinkByAccountId.acquire();
    int _argIndex = 1;
    // A null accountId binds NULL, and accountId = NULL is never true in SQL, so no row is
    // deleted.
    if (accountId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, accountId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteShareLinkByAccountId.release(_stmt);
    }
  }

  @Override
  public List<ShareLink> all() {
    final String _sql = "SELECT * FROM ShareLink";
    // Acquired with zero arguments because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once per call rather than per row; a missing column throws
      // before any row is read.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerEmail");
      final int _cursorIndexOfShareLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLinkId");
      // The list is presized to the row count, so it never grows while rows are copied.
      final List<ShareLink> _result = new ArrayList<ShareLink>(_cursor.getCount());
      // An empty table skips the loop and returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final ShareLink _item;
        _item = new ShareLink();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _item.setAccountId(_tmpAccountId);
        final String _tmpOwnerEmail;
        _tmpOwnerEmail = _cursor.getString(_cursorIndexOfOwnerEmail);
        _item.setOwnerEmail(_tmpOwnerEmail);
        final String _tmpShareLinkId;
        _tmpShareLinkId = _cursor.getString(_cursorIndexOfShareLinkId);
        _item.setShareLinkId(_tmpShareLinkId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing the query returns it to the shared pool; it is done after the cursor is closed
      // because the cursor was opened from it.
      _statement.release();
    }
  }

  @Override
  public ShareLink first() {
    // There is no ORDER BY, so which row comes back is left to SQLite.
    final String _sql = "SELECT * FROM ShareLink limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerEmail");
      final int _cursorIndexOfShareLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLinkId");
      final ShareLink _result;
      if(_cursor.moveToFirst()) {
        _result = new ShareLink();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _result.setAccountId(_tmpAccountId);
        final String _tmpOwnerEmail;
        _tmpOwnerEmail = _cursor.getString(_cursorIndexOfOwnerEmail);
        _result.setOwnerEmail(_tmpOwnerEmail);
        final String _tmpShareLinkId;
        _tmpShareLinkId = _cursor.getString(_cursorIndexOfShareLinkId);
        _result.setShareLinkId(_tmpShareLinkId);
      } else {
        // An empty table returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ShareLink getShareLinkByAccountId(final String accountId) {
    // Several rows may share an accountId; LIMIT 1 without ORDER BY returns just one of them,
    // chosen by SQLite.
    final String _sql = "SELECT * FROM ShareLink where accountId = ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null accountId binds NULL, which equality never matches, so the method returns null.
    if (accountId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, accountId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerEmail");
      final int _cursorIndexOfShareLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLinkId");
      final ShareLink _result;
      if(_cursor.moveToFirst()) {
        _result = new ShareLink();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _result.setAccountId(_tmpAccountId);
        final String _tmpOwnerEmail;
        _tmpOwnerEmail = _cursor.getString(_cursorIndexOfOwnerEmail);
        _result.setOwnerEmail(_tmpOwnerEmail);
        final String _tmpShareLinkId;
        _tmpShareLinkId = _cursor.getString(_cursorIndexOfShareLinkId);
        _result.setShareLinkId(_tmpShareLinkId);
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
  public ShareLink find(final String shareLinkId) {
    // LIMIT 0,1 means offset 0 and count 1, the same single-row limit as the other lookups.
    final String _sql = "SELECT * FROM ShareLink WHERE shareLinkId = ? LIMIT 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (shareLinkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shareLinkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfOwnerEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerEmail");
      final int _cursorIndexOfShareLinkId = CursorUtil.getColumnIndexOrThrow(_cursor, "shareLinkId");
      final ShareLink _result;
      if(_cursor.moveToFirst()) {
        _result = new ShareLink();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _result.setAccountId(_tmpAccountId);
        final String _tmpOwnerEmail;
        _tmpOwnerEmail = _cursor.getString(_cursorIndexOfOwnerEmail);
        _result.setOwnerEmail(_tmpOwnerEmail);
        final String _tmpShareLinkId;
        _tmpShareLinkId = _cursor.getString(_cursorIndexOfShareLinkId);
        _result.setShareLinkId(_tmpShareLinkId);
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
  public List<ShareLink> getDataFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller owns this query, so unlike the fixed queries it is not released here.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<ShareLink> _result = new ArrayList<ShareLink>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ShareLink _item;
        // The tolerant converter is used because the caller's projection may leave out columns.
        // For example, SELECT accountId FROM ShareLink yields entities with only accountId set and
        // the other fields at ShareLink's defaults.
        _item = __entityCursorConverter_comMoneymanager365DatabaseEntityShareLink(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public Double getValueFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Double _result;
      // Only column 0 of the first row is read; any further columns and rows are ignored.
      if(_cursor.moveToFirst()) {
        final Double _tmp;
        // isNull is checked first so a SQL NULL comes back as null rather than a number. For
        // example, SUM over no matching rows yields NULL, and the method returns null instead of
        // 0.0.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getDouble(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  private ShareLink __entityCursorConverter_comMoneymanager365DatabaseEntityShareLink(
      final Cursor cursor) {
    // getColumnIndex returns -1 for an absent column instead of throwing, and each setter below is
    // skipped in that case.
    final int columnIndexOfLocalId = cursor.getColumnIndex("localId");
    final int columnIndexOfAccountId = cursor.getColumnIndex("accountId");
    final int columnIndexOfOwnerEmail = cursor.getColumnIndex("ownerEmail");
    final int columnIndexOfShareLinkId = cursor.getColumnIndex("shareLinkId");
    final ShareLink entity = new ShareLink();
    if (columnIndexOfLocalId != -1) {
      entity.setLocalId(cursor.getLong(columnIndexOfLocalId));
    }
    if (columnIndexOfAccountId != -1) {
      entity.setAccountId(cursor.getString(columnIndexOfAccountId));
    }
    if (columnIndexOfOwnerEmail != -1) {
      entity.setOwnerEmail(cursor.getString(columnIndexOfOwnerEmail));
    }
    if (columnIndexOfShareLinkId != -1) {
      entity.setShareLinkId(cursor.getString(columnIndexOfShareLinkId));
    }
    return entity;
  }
}
