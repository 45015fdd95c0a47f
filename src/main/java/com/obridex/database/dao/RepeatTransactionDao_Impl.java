/*
 * Stores and reads RepeatTransaction rows in one SQLite table through Room, mapping fifteen
 * columns between each entity and the table. The constructor prepares three entity adapters
 * (insert-or-replace, delete by localId, update by localId) and three shared delete statements;
 * the write methods run them inside a transaction that commits only when every step succeeds. The
 * read methods run fixed SELECT statements and copy each column onto a new RepeatTransaction,
 * turning timestamps into dates through Converters and the integer isEnabled into a boolean. Two
 * further methods run a query built by the caller, one mapping rows by column name and one
 * returning a single number. Every public method first asserts that it is not called inside a
 * suspending transaction, and each cursor, pooled query or shared statement it takes is closed or
 * released in a finally block.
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

import com.obridex.database.Converters;
import com.obridex.database.entity.RepeatTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RepeatTransactionDao over the single RoomDatabase passed to the constructor; all
 * adapters, shared statements and queries below run against that same database object, so they
 * take part in its transactions.
 */
public final class RepeatTransactionDao_Impl implements RepeatTransactionDao {
  /**
   * Database used for every read and write; write methods begin and end transactions on it
   * directly.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole entities with INSERT OR REPLACE, binding fifteen values in the column order
   * written in its SQL.
   */
  private final EntityInsertionAdapter<RepeatTransaction> __insertionAdapterOfRepeatTransaction;

  /**
   * Deletes rows by localId alone; the other fields of the entity passed in play no part in the
   * match.
   */
  private final EntityDeletionOrUpdateAdapter<RepeatTransaction> __deletionAdapterOfRepeatTransaction;

  /**
   * Rewrites all fifteen columns of the row whose localId equals the entity's localId.
   */
  private final EntityDeletionOrUpdateAdapter<RepeatTransaction> __updateAdapterOfRepeatTransaction;

  /**
   * Reused statement that empties the table; acquired and released around each deleteAll call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reused statement with one placeholder for the account id, bound anew on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRepeatTransactionByAccountId;

  /**
   * Reused statement with one placeholder for the repeatTransactionId text, bound anew on each
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRepeatTransactionId;

  /**
   * Wires each SQL string from createQuery to a bind method; the placeholder positions in each
   * bind method must follow the column order of its own SQL, so a column added to the entity has
   * to be added to both strings and both bind methods together.
   */
  public RepeatTransactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRepeatTransaction = new EntityInsertionAdapter<RepeatTransaction>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt,
          RepeatTransaction value) {
        // Position 1 is localId; because the SQL wraps it in nullif(?, 0), a localId of 0 reaches
        // the table as NULL, while a value such as 7 is written as 7.
        stmt.bindLong(1, value.getLocalId());
        // Nullable text columns take SQL NULL when the getter returns null, which is why
        // bindString is only reached with a non-null value.
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        // amount is bound directly as a double with no NULL branch.
        stmt.bindDouble(3, value.getAmount());
        if (value.getCategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategory());
        }
        if (value.getCategoryColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategoryColor());
        }
        final Long _tmp;
        // Dates pass through Converters.dateToTimestamp to a nullable Long; a null result writes
        // NULL, which the readers detect with isNull and hand back to Converters.fromTimestamp as
        // null.
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final int _tmp_1;
        // The boolean is stored as an integer, true as 1 and false as 0;
        // getDisburseRepeatTransaction filters on the stored 1.
        _tmp_1 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        // lastDisburseAt at position 8 is the value getDisburseRepeatTransaction compares against
        // its dateNumber argument.
        stmt.bindLong(8, value.getLastDisburseAt());
        if (value.getRemark() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemark());
        }
        // repeatTransactionId at position 10 is the text key that find and
        // deleteByRepeatTransactionId match on.
        if (value.getRepeatTransactionId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRepeatTransactionId());
        }
        if (value.getRepeatType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRepeatType());
        }
        // toAccountId at position 12 is the column allTransfer filters on.
        if (value.getToAccountId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getToAccountId());
        }
        final Long _tmp_2;
        // transactionDate takes the same date-to-Long conversion and NULL handling as createdAt.
        _tmp_2 = Converters.dateToTimestamp(value.getTransactionDate());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
        final Long _tmp_3;
        // updatedAt fills the fifteenth and last placeholder of the insert.
        _tmp_3 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
      }

      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a new row that collides with an existing one on a unique key
        // makes SQLite remove the old row and insert this one instead of raising an error, so a
        // repeated insert overwrites rather than fails.
        return "INSERT OR REPLACE INTO `RepeatTransaction` (`localId`,`accountId`,`amount`,`category`,`categoryColor`,`createdAt`,`isEnabled`,`lastDisburseAt`,`remark`,`repeatTransactionId`,`repeatType`,`toAccountId`,`transactionDate`,`type`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfRepeatTransaction = new EntityDeletionOrUpdateAdapter<RepeatTransaction>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt,
          RepeatTransaction value) {
        // Binds only the single placeholder of the DELETE; a localId matching no row deletes
        // nothing and raises no error.
        stmt.bindLong(1, value.getLocalId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `RepeatTransaction` WHERE `localId` = ?";
      }
    };
    this.__updateAdapterOfRepeatTransaction = new EntityDeletionOrUpdateAdapter<RepeatTransaction>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt,
          RepeatTransaction value) {
        // Positions 1 to 15 carry the new values in the same order as the insert binding, localId
        // included.
        stmt.bindLong(1, value.getLocalId());
        if (value.getAccountId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountId());
        }
        stmt.bindDouble(3, value.getAmount());
        if (value.getCategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategory());
        }
        if (value.getCategoryColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategoryColor());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.getLastDisburseAt());
        if (value.getRemark() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getRemark());
        }
        if (value.getRepeatTransactionId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRepeatTransactionId());
        }
        if (value.getRepeatType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRepeatType());
        }
        if (value.getToAccountId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getToAccountId());
        }
        final Long _tmp_2;
        _tmp_2 = Converters.dateToTimestamp(value.getTransactionDate());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp_2);
        }
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
        final Long _tmp_3;
        _tmp_3 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_3);
        }
        // Position 16 fills the WHERE clause with the same localId that position 1 writes, so the
        // row is found by its key and the key itself stays unchanged by this update.
        stmt.bindLong(16, value.getLocalId());
      }

      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint violation stops the statement with an exception;
        // inside updateMultiple that skips setTransactionSuccessful, so the whole batch is rolled
        // back. An entity whose localId matches no row updates nothing.
        return "UPDATE OR ABORT `RepeatTransaction` SET `localId` = ?,`accountId` = ?,`amount` = ?,`category` = ?,`categoryColor` = ?,`createdAt` = ?,`isEnabled` = ?,`lastDisburseAt` = ?,`remark` = ?,`repeatTransactionId` = ?,`repeatType` = ?,`toAccountId` = ?,`transactionDate` = ?,`type` = ?,`updatedAt` = ? WHERE `localId` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names ignore case, so this lowercase name targets the same
        // RepeatTransaction table; with no WHERE clause every row is removed.
        final String _query = "Delete From repeattransaction";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRepeatTransactionByAccountId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is bound from the accountId argument in
        // deleteRepeatTransactionByAccountId.
        final String _query = "DELETE FROM RepeatTransaction Where accountId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRepeatTransactionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row carrying the given repeatTransactionId, not only the first one.
        final String _query = "DELETE from RepeatTransaction where repeatTransactionId = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts all entities in one transaction: if any insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back the rows already written, so the batch is stored all or
   * nothing. An empty array just opens and commits an empty transaction.
   */
  @Override
  public void insertMultiple(final RepeatTransaction... repeatTransactions) {
    // Guards against being called from inside a suspending transaction, where this blocking call
    // is not allowed; it runs before any transaction is begun.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the INSERT OR REPLACE once per entity in array order; the new row ids are not
      // returned, insert gives back one id.
      __insertionAdapterOfRepeatTransaction.insert(repeatTransactions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of the varargs insert, with the same all-or-nothing transaction and the same
   * replace-on-conflict rule.
   */
  @Override
  public void insertMultiple(final List<RepeatTransaction> repeatTransactionList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRepeatTransaction.insert(repeatTransactionList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts one entity and returns the row id reported by insertAndReturnId; the id is read inside
   * the transaction.
   */
  @Override
  public long insert(final RepeatTransaction repeatTransaction) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRepeatTransaction.insertAndReturnId(repeatTransaction);
      __db.setTransactionSuccessful();
      // The return inside try still runs the finally block, so the transaction is ended and
      // committed before the caller receives the id.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each entity by its localId inside one transaction; entities whose localId matches no
   * row are passed over without error, and a failure on any of them rolls back the rest.
   */
  @Override
  public void deleteMultiple(final RepeatTransaction... repeatTransactions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRepeatTransaction.handleMultiple(repeatTransactions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of deleteMultiple with identical matching and rollback rules.
   */
  @Override
  public void deleteMultiple(final List<RepeatTransaction> repeatTransactions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRepeatTransaction.handleMultiple(repeatTransactions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each entity by localId inside one transaction; an abort on any entity rolls back the
   * updates already applied in this call.
   */
  @Override
  public void updateMultiple(final RepeatTransaction... repeatTransactions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRepeatTransaction.handleMultiple(repeatTransactions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of updateMultiple, sharing the same update adapter and rollback rule.
   */
  @Override
  public void updateMultiple(final List<RepeatTransaction> repeatTransactionList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRepeatTransaction.handleMultiple(repeatTransactionList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in a transaction; the shared statement is acquired before the transaction
   * starts and released only after it ends, so it stays checked out for the whole write.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release runs in finally after every acquire, even when the delete throws, so the shared
      // statement can be handed out again on the next call.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Deletes every row whose accountId equals the argument. The value is bound before the
   * transaction begins; a null argument binds NULL, and since accountId = NULL is never true in
   * SQL, that call deletes nothing.
   */
  @Override
  public void deleteRepeatTransactionByAccountId(final String accountId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRepeatTransactionByAccountId.acquire();
    int _argIndex = 1;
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
      // Releasing after endTransaction keeps the bound statement in hand until the delete has been
      // committed or rolled back.
      __preparedStmtOfDeleteRepeatTransactionByAccountId.release(_stmt);
    }
  }

  /**
   * Deletes every row with the given repeatTransactionId; a null argument binds NULL and so
   * matches no row.
   */
  @Override
  public void deleteByRepeatTransactionId(final String repeatTransactionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRepeatTransactionId.acquire();
    int _argIndex = 1;
    if (repeatTransactionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, repeatTransactionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByRepeatTransactionId.release(_stmt);
    }
  }

  /**
   * Returns every row with no ORDER BY, so the list order is whatever SQLite yields; an empty
   * table gives an empty list, never null.
   */
  @Override
  public List<RepeatTransaction> all() {
    final String _sql = "SELECT * FROM RepeatTransaction";
    // Takes a pooled query object with zero bind arguments; it goes back to the pool through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Opens the cursor without copying it and without a cancellation signal, so rows are read
    // straight from the database cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column position is looked up once before the loop; if the result lacks one of these
      // names the lookup throws instead of returning -1, unlike the by-name converter that
      // getDataFromQuery uses.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColor");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTransactionId");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfToAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "toAccountId");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionDate");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // The list is sized from the cursor's row count so it does not need to grow while rows are
      // added.
      final List<RepeatTransaction> _result = new ArrayList<RepeatTransaction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RepeatTransaction _item;
        _item = new RepeatTransaction();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        // getString returns null for a NULL cell, so nullable text columns pass null straight to
        // their setters.
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _item.setAccountId(_tmpAccountId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpCategoryColor;
        _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        _item.setCategoryColor(_tmpCategoryColor);
        final Long _tmpCreatedAt;
        // The isNull check comes first so that a NULL timestamp reaches Converters.fromTimestamp
        // as null rather than as a number read from the cell.
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        // Any non-zero stored value reads as true and 0 as false; the bind code only ever writes 1
        // or 0.
        _tmpEnabled = _tmp != 0;
        _item.setEnabled(_tmpEnabled);
        final int _tmpLastDisburseAt;
        // lastDisburseAt is read with getInt into an int before being set on the entity.
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _item.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpRepeatTransactionId;
        _tmpRepeatTransactionId = _cursor.getString(_cursorIndexOfRepeatTransactionId);
        _item.setRepeatTransactionId(_tmpRepeatTransactionId);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _item.setRepeatType(_tmpRepeatType);
        final String _tmpToAccountId;
        _tmpToAccountId = _cursor.getString(_cursorIndexOfToAccountId);
        _item.setToAccountId(_tmpToAccountId);
        final Long _tmpTransactionDate;
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _tmpTransactionDate = null;
        } else {
          _tmpTransactionDate = _cursor.getLong(_cursorIndexOfTransactionDate);
        }
        _item.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
        _result.add(_item);
      }
      // One entity per row, in cursor order.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RepeatTransaction> allTransfer() {
    // Keeps rows whose toAccountId is non-empty text. Both rows with '' and rows with NULL are
    // left out, since a comparison with NULL is never true in SQL; for example toAccountId 'B' is
    // returned while '' and NULL are not.
    final String _sql = "SELECT * FROM RepeatTransaction WHERE toAccountId != '' ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups and the row loop below match all() field for field; only the WHERE clause
      // differs.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColor");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTransactionId");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfToAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "toAccountId");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionDate");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // A change to RepeatTransaction's columns must be made in this mapping block as well as in
      // the other readers and in both bind methods.
      final List<RepeatTransaction> _result = new ArrayList<RepeatTransaction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RepeatTransaction _item;
        _item = new RepeatTransaction();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _item.setAccountId(_tmpAccountId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpCategoryColor;
        _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        _item.setCategoryColor(_tmpCategoryColor);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _item.setEnabled(_tmpEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _item.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpRepeatTransactionId;
        _tmpRepeatTransactionId = _cursor.getString(_cursorIndexOfRepeatTransactionId);
        _item.setRepeatTransactionId(_tmpRepeatTransactionId);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _item.setRepeatType(_tmpRepeatType);
        final String _tmpToAccountId;
        _tmpToAccountId = _cursor.getString(_cursorIndexOfToAccountId);
        _item.setToAccountId(_tmpToAccountId);
        final Long _tmpTransactionDate;
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _tmpTransactionDate = null;
        } else {
          _tmpTransactionDate = _cursor.getLong(_cursorIndexOfTransactionDate);
        }
        _item.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing happen in finally whether the list is returned or mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RepeatTransaction> allSortByDesc() {
    // Sorts by the stored createdAt number, largest first; SQLite orders NULL below every value,
    // so rows with a NULL createdAt come last.
    final String _sql = "SELECT * FROM RepeatTransaction ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColor");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTransactionId");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfToAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "toAccountId");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionDate");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // Rows are appended in the cursor's sorted order, so the list keeps the descending createdAt
      // order.
      final List<RepeatTransaction> _result = new ArrayList<RepeatTransaction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RepeatTransaction _item;
        _item = new RepeatTransaction();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _item.setAccountId(_tmpAccountId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpCategoryColor;
        _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        _item.setCategoryColor(_tmpCategoryColor);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _item.setEnabled(_tmpEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _item.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpRepeatTransactionId;
        _tmpRepeatTransactionId = _cursor.getString(_cursorIndexOfRepeatTransactionId);
        _item.setRepeatTransactionId(_tmpRepeatTransactionId);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _item.setRepeatType(_tmpRepeatType);
        final String _tmpToAccountId;
        _tmpToAccountId = _cursor.getString(_cursorIndexOfToAccountId);
        _item.setToAccountId(_tmpToAccountId);
        final Long _tmpTransactionDate;
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _tmpTransactionDate = null;
        } else {
          _tmpTransactionDate = _cursor.getLong(_cursorIndexOfTransactionDate);
        }
        _item.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RepeatTransaction first() {
    // LIMIT 1 with no ORDER BY returns one row, but SQL does not fix which one; callers get null
    // when the table is empty.
    final String _sql = "SELECT * FROM RepeatTransaction limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColor");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTransactionId");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfToAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "toAccountId");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionDate");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final RepeatTransaction _result;
      // moveToFirst is false when the query returns no row, which leads to the null result below.
      if (_cursor.moveToFirst()) {
        _result = new RepeatTransaction();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _result.setAccountId(_tmpAccountId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _result.setAmount(_tmpAmount);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpCategoryColor;
        _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        _result.setCategoryColor(_tmpCategoryColor);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _result.setEnabled(_tmpEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _result.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _result.setRemark(_tmpRemark);
        final String _tmpRepeatTransactionId;
        _tmpRepeatTransactionId = _cursor.getString(_cursorIndexOfRepeatTransactionId);
        _result.setRepeatTransactionId(_tmpRepeatTransactionId);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _result.setRepeatType(_tmpRepeatType);
        final String _tmpToAccountId;
        _tmpToAccountId = _cursor.getString(_cursorIndexOfToAccountId);
        _result.setToAccountId(_tmpToAccountId);
        final Long _tmpTransactionDate;
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _tmpTransactionDate = null;
        } else {
          _tmpTransactionDate = _cursor.getLong(_cursorIndexOfTransactionDate);
        }
        _result.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _result.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
      } else {
        // Empty result: callers of first must handle null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RepeatTransaction> getDisburseRepeatTransaction(final int dateNumber) {
    // Selects enabled rows whose lastDisburseAt is strictly below the argument; with dateNumber
    // 20, a row with lastDisburseAt 19 is returned, while rows with 20 or 21, or with isEnabled
    // stored as 0, are not.
    final String _sql = "SELECT * FROM RepeatTransaction Where lastDisburseAt < ? and isEnabled = 1";
    // The pooled query reserves one bind slot for the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // dateNumber widens from int to long for the bind; there is no NULL case since the argument is
    // a primitive.
    _statement.bindLong(_argIndex, dateNumber);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColor");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTransactionId");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfToAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "toAccountId");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionDate");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // An empty match gives an empty list, never null.
      final List<RepeatTransaction> _result = new ArrayList<RepeatTransaction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RepeatTransaction _item;
        _item = new RepeatTransaction();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _item.setAccountId(_tmpAccountId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _item.setCategory(_tmpCategory);
        final String _tmpCategoryColor;
        _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        _item.setCategoryColor(_tmpCategoryColor);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _item.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _item.setEnabled(_tmpEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _item.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpRepeatTransactionId;
        _tmpRepeatTransactionId = _cursor.getString(_cursorIndexOfRepeatTransactionId);
        _item.setRepeatTransactionId(_tmpRepeatTransactionId);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _item.setRepeatType(_tmpRepeatType);
        final String _tmpToAccountId;
        _tmpToAccountId = _cursor.getString(_cursorIndexOfToAccountId);
        _item.setToAccountId(_tmpToAccountId);
        final Long _tmpTransactionDate;
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _tmpTransactionDate = null;
        } else {
          _tmpTransactionDate = _cursor.getLong(_cursorIndexOfTransactionDate);
        }
        _item.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _item.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
        _result.add(_item);
      }
      // Rows come back in whatever order SQLite yields, as the SQL has no ORDER BY.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RepeatTransaction find(final String repeatTransactionId) {
    // LIMIT 0,1 means offset 0 and at most one row, so when several rows share the id only one is
    // returned, and SQL does not fix which.
    final String _sql = "SELECT * FROM RepeatTransaction WHERE repeatTransactionId = ? LIMIT 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; repeatTransactionId = NULL is never true in SQL, so that call returns
    // null.
    if (repeatTransactionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, repeatTransactionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "accountId");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryColor");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatTransactionId");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfToAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "toAccountId");
      final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionDate");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final RepeatTransaction _result;
      // Only the first row is read; any further rows are never visited because the SQL limits the
      // result to one row.
      if (_cursor.moveToFirst()) {
        _result = new RepeatTransaction();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountId;
        _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
        _result.setAccountId(_tmpAccountId);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _result.setAmount(_tmpAmount);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        _result.setCategory(_tmpCategory);
        final String _tmpCategoryColor;
        _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        _result.setCategoryColor(_tmpCategoryColor);
        final Long _tmpCreatedAt;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmpCreatedAt = null;
        } else {
          _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _result.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        _result.setEnabled(_tmpEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _result.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _result.setRemark(_tmpRemark);
        final String _tmpRepeatTransactionId;
        _tmpRepeatTransactionId = _cursor.getString(_cursorIndexOfRepeatTransactionId);
        _result.setRepeatTransactionId(_tmpRepeatTransactionId);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _result.setRepeatType(_tmpRepeatType);
        final String _tmpToAccountId;
        _tmpToAccountId = _cursor.getString(_cursorIndexOfToAccountId);
        _result.setToAccountId(_tmpToAccountId);
        final Long _tmpTransactionDate;
        if (_cursor.isNull(_cursorIndexOfTransactionDate)) {
          _tmpTransactionDate = null;
        } else {
          _tmpTransactionDate = _cursor.getLong(_cursorIndexOfTransactionDate);
        }
        _result.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final Long _tmpUpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmpUpdatedAt = null;
        } else {
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _result.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
      } else {
        // No matching row: the method returns null rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller and maps each row by column name, so a query selecting only
   * some columns still works; fields whose columns are missing keep whatever value a new
   * RepeatTransaction holds. Only the cursor is closed here, the query object itself stays with
   * the caller.
   */
  @Override
  public List<RepeatTransaction> getDataFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized from the row count; a query matching no rows gives an empty list.
      final List<RepeatTransaction> _result = new ArrayList<RepeatTransaction>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column positions are looked up again for every row inside the converter, unlike the
        // fixed readers that look them up once before the loop.
        final RepeatTransaction _item = __entityCursorConverter_comMoneymanager365DatabaseEntityRepeatTransaction(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Reads only the first column of the first row as a Double and ignores everything else. A query
   * returning no rows gives null, and so does a NULL cell: for example SUM(amount) over no
   * matching rows yields one row holding NULL, which returns null here rather than 0.
   */
  @Override
  public Double getValueFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Double _result;
      if (_cursor.moveToFirst()) {
        // The isNull check keeps a NULL cell distinct from the number 0.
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

  /**
   * Lenient mapper used by getDataFromQuery: Cursor.getColumnIndex returns -1 for a name absent
   * from the result, and each field is set only when its column is present. For example, a query
   * selecting just localId and amount yields an entity with only those two fields set.
   */
  private RepeatTransaction __entityCursorConverter_comMoneymanager365DatabaseEntityRepeatTransaction(
      final Cursor cursor) {
    final int indexLocalId = cursor.getColumnIndex("localId");
    final int indexAccountId = cursor.getColumnIndex("accountId");
    final int indexAmount = cursor.getColumnIndex("amount");
    final int indexCategory = cursor.getColumnIndex("category");
    final int indexCategoryColor = cursor.getColumnIndex("categoryColor");
    final int indexCreatedAt = cursor.getColumnIndex("createdAt");
    final int indexEnabled = cursor.getColumnIndex("isEnabled");
    final int indexLastDisburseAt = cursor.getColumnIndex("lastDisburseAt");
    final int indexRemark = cursor.getColumnIndex("remark");
    final int indexRepeatTransactionId = cursor.getColumnIndex("repeatTransactionId");
    final int indexRepeatType = cursor.getColumnIndex("repeatType");
    final int indexToAccountId = cursor.getColumnIndex("toAccountId");
    final int indexTransactionDate = cursor.getColumnIndex("transactionDate");
    final int indexType = cursor.getColumnIndex("type");
    final int indexUpdatedAt = cursor.getColumnIndex("updatedAt");
    final RepeatTransaction entity = new RepeatTransaction();
    // Each block below applies the same -1 test before reading, so a missing column leaves the
    // entity's own value untouched instead of throwing.
    if (indexLocalId != -1) {
      final long _tmpLocalId;
      _tmpLocalId = cursor.getLong(indexLocalId);
      entity.setLocalId(_tmpLocalId);
    }
    if (indexAccountId != -1) {
      final String _tmpAccountId;
      _tmpAccountId = cursor.getString(indexAccountId);
      entity.setAccountId(_tmpAccountId);
    }
    if (indexAmount != -1) {
      final double _tmpAmount;
      _tmpAmount = cursor.getDouble(indexAmount);
      entity.setAmount(_tmpAmount);
    }
    if (indexCategory != -1) {
      final String _tmpCategory;
      _tmpCategory = cursor.getString(indexCategory);
      entity.setCategory(_tmpCategory);
    }
    if (indexCategoryColor != -1) {
      final String _tmpCategoryColor;
      _tmpCategoryColor = cursor.getString(indexCategoryColor);
      entity.setCategoryColor(_tmpCategoryColor);
    }
    if (indexCreatedAt != -1) {
      final Long _tmpCreatedAt;
      // As in the fixed readers, a NULL timestamp is passed to Converters.fromTimestamp as null
      // rather than as a number.
      if (cursor.isNull(indexCreatedAt)) {
        _tmpCreatedAt = null;
      } else {
        _tmpCreatedAt = cursor.getLong(indexCreatedAt);
      }
      entity.setCreatedAt(Converters.fromTimestamp(_tmpCreatedAt));
    }
    if (indexEnabled != -1) {
      final boolean _tmpEnabled;
      final int _tmp;
      _tmp = cursor.getInt(indexEnabled);
      // Same integer-to-boolean rule as the fixed readers: any non-zero value means enabled.
      _tmpEnabled = _tmp != 0;
      entity.setEnabled(_tmpEnabled);
    }
    if (indexLastDisburseAt != -1) {
      final int _tmpLastDisburseAt;
      _tmpLastDisburseAt = cursor.getInt(indexLastDisburseAt);
      entity.setLastDisburseAt(_tmpLastDisburseAt);
    }
    if (indexRemark != -1) {
      final String _tmpRemark;
      _tmpRemark = cursor.getString(indexRemark);
      entity.setRemark(_tmpRemark);
    }
    if (indexRepeatTransactionId != -1) {
      final String _tmpRepeatTransactionId;
      _tmpRepeatTransactionId = cursor.getString(indexRepeatTransactionId);
      entity.setRepeatTransactionId(_tmpRepeatTransactionId);
    }
    if (indexRepeatType != -1) {
      final String _tmpRepeatType;
      _tmpRepeatType = cursor.getString(indexRepeatType);
      entity.setRepeatType(_tmpRepeatType);
    }
    if (indexToAccountId != -1) {
      final String _tmpToAccountId;
      _tmpToAccountId = cursor.getString(indexToAccountId);
      entity.setToAccountId(_tmpToAccountId);
    }
    if (indexTransactionDate != -1) {
      final Long _tmpTransactionDate;
      if (cursor.isNull(indexTransactionDate)) {
        _tmpTransactionDate = null;
      } else {
        _tmpTransactionDate = cursor.getLong(indexTransactionDate);
      }
      entity.setTransactionDate(Converters.fromTimestamp(_tmpTransactionDate));
    }
    if (indexType != -1) {
      final String _tmpType;
      _tmpType = cursor.getString(indexType);
      entity.setType(_tmpType);
    }
    if (indexUpdatedAt != -1) {
      final Long _tmpUpdatedAt;
      if (cursor.isNull(indexUpdatedAt)) {
        _tmpUpdatedAt = null;
      } else {
        _tmpUpdatedAt = cursor.getLong(indexUpdatedAt);
      }
      entity.setUpdatedAt(Converters.fromTimestamp(_tmpUpdatedAt));
    }
    // Always returns a new entity, never null, even when none of the fifteen columns appear in the
    // cursor.
    return entity;
  }
}
