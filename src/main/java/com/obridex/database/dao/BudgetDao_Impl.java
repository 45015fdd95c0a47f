/*
 * Maps Budget objects to and from rows of the Budget table through Room's SQLite wrappers, and
 * every call blocks the calling thread. Writes go through three entity adapters built once in the
 * constructor (insert-or-replace, delete by localId, update by localId) and two shared delete
 * statements. Each write runs in its own transaction, which commits only if every row in the call
 * succeeds. Reads acquire a query, open a cursor, copy the seventeen columns of each row into a
 * fresh Budget, and close the cursor and release the query in a finally block. Dates cross the
 * boundary as longs through Converters and booleans as 1 or 0, and two methods accept a query the
 * caller builds.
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
import com.obridex.database.entity.Budget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements BudgetDao directly against a RoomDatabase. An instance keeps no row data, only the
 * database and its reusable statement objects, so the same instance serves every call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BudgetDao_Impl implements BudgetDao {
  // Database that runs every statement, transaction and query below. It is set once in the
  // constructor and never replaced.
  private final RoomDatabase __db;

  // Writes whole Budgets with INSERT OR REPLACE, so an insert whose key clashes with a stored row
  // overwrites that row instead of failing.
  private final EntityInsertionAdapter<Budget> __insertionAdapterOfBudget;

  // Deletes by localId alone. No other field of the passed Budget affects which row goes.
  private final EntityDeletionOrUpdateAdapter<Budget> __deletionAdapterOfBudget;

  // Rewrites all seventeen columns of the row whose localId matches the passed Budget.
  private final EntityDeletionOrUpdateAdapter<Budget> __updateAdapterOfBudget;

  // Reusable statement that empties the table. Each call acquires it and must release it
  // afterwards so the next call can use it again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reusable statement that deletes by budgetId, with the same acquire-and-release rule as the
  // delete-all statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBudgetId;

  // Only builds the adapter and statement objects here; no SQL runs until one of the DAO methods
  // is called.
  public BudgetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBudget = new EntityInsertionAdapter<Budget>(__db) {
      @Override
      public String createQuery() {
        // The placeholders follow the column list, so bind index n must carry the nth column named
        // here. nullif(?, 0) turns a localId of 0 into NULL, so a Budget with a zero key is stored
        // without an explicit key, while any other value is written as given.
        return "INSERT OR REPLACE INTO `Budget` (`localId`,`accountIdList`,`amount`,`budgetId`,`categoryIdList`,`createdAt`,`dateIndex`,`endDate`,`exceedPercentage`,`isReminded`,`isRemindEnabled`,`lastDisburseAt`,`name`,`remark`,`repeatType`,`startDate`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Budget value) {
        // Binds the raw localId and leaves the zero case to nullif in the SQL. For example, 0
        // becomes NULL, while 12 writes key 12 and, under OR REPLACE, replaces any stored row
        // already holding 12.
        stmt.bindLong(1, value.getLocalId());
        // Each nullable string goes through bindNull when absent, so the column holds SQL NULL and
        // reads back as null through getString.
        if (value.getAccountIdList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountIdList());
        }
        // Amount is bound as a double, and the read methods get it back with getDouble.
        stmt.bindDouble(3, value.getAmount());
        if (value.getBudgetId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBudgetId());
        }
        if (value.getCategoryIdList() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategoryIdList());
        }
        final Long _tmp;
        // Converters turns the Date into a nullable Long. A null result is stored as NULL, which
        // the read methods keep distinct from a real timestamp.
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // dateIndex is widened to a long for binding and read back with getInt.
        stmt.bindLong(7, value.getDateIndex());
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        // exceedPercentage is bound as a long and read back as an int.
        stmt.bindLong(9, value.getExceedPercentage());
        final int _tmp_2;
        // Booleans are stored as 1 or 0. On the way back, any nonzero value reads as true.
        _tmp_2 = value.isReminded() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isRemindEnabled() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        // lastDisburseAt is bound with bindLong, and every read method takes it back through
        // getInt.
        stmt.bindLong(12, value.getLastDisburseAt());
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRemark());
        }
        if (value.getRepeatType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRepeatType());
        }
        final Long _tmp_4;
        // startDate uses the same nullable Long conversion as createdAt.
        _tmp_4 = Converters.dateToTimestamp(value.getStartDate());
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_4);
        }
        final Long _tmp_5;
        // updatedAt goes through the same conversion. Its slot, 17, is the last column in the
        // insert list.
        _tmp_5 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_5 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_5);
        }
      }
    };
    // The delete statement matches only localId. A Budget whose localId matches no stored row
    // deletes nothing and raises no error.
    this.__deletionAdapterOfBudget = new EntityDeletionOrUpdateAdapter<Budget>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Budget` WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Budget value) {
        // The single placeholder takes the Budget's localId.
        stmt.bindLong(1, value.getLocalId());
      }
    };
    // The update adapter binds the same seventeen values as the insert adapter, plus the key again
    // for the WHERE clause.
    this.__updateAdapterOfBudget = new EntityDeletionOrUpdateAdapter<Budget>(__db) {
      @Override
      public String createQuery() {
        // SET localId = ? takes bind 1 and WHERE takes bind 18, and both come from getLocalId, so
        // the key never changes. OR ABORT makes a constraint violation throw and undo this
        // statement. If no row matches, nothing changes.
        return "UPDATE OR ABORT `Budget` SET `localId` = ?,`accountIdList` = ?,`amount` = ?,`budgetId` = ?,`categoryIdList` = ?,`createdAt` = ?,`dateIndex` = ?,`endDate` = ?,`exceedPercentage` = ?,`isReminded` = ?,`isRemindEnabled` = ?,`lastDisburseAt` = ?,`name` = ?,`remark` = ?,`repeatType` = ?,`startDate` = ?,`updatedAt` = ? WHERE `localId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Budget value) {
        // Slots 1 to 17 mirror the insert binding one for one, so a column added to one adapter
        // must be added to the other at the same index.
        stmt.bindLong(1, value.getLocalId());
        if (value.getAccountIdList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAccountIdList());
        }
        stmt.bindDouble(3, value.getAmount());
        if (value.getBudgetId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBudgetId());
        }
        if (value.getCategoryIdList() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCategoryIdList());
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.getCreatedAt());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        stmt.bindLong(7, value.getDateIndex());
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.getEndDate());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        stmt.bindLong(9, value.getExceedPercentage());
        final int _tmp_2;
        _tmp_2 = value.isReminded() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isRemindEnabled() ? 1 : 0;
        stmt.bindLong(11, _tmp_3);
        stmt.bindLong(12, value.getLastDisburseAt());
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRemark());
        }
        if (value.getRepeatType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getRepeatType());
        }
        final Long _tmp_4;
        _tmp_4 = Converters.dateToTimestamp(value.getStartDate());
        if (_tmp_4 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, _tmp_4);
        }
        final Long _tmp_5;
        _tmp_5 = Converters.dateToTimestamp(value.getUpdatedAt());
        if (_tmp_5 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_5);
        }
        // Slot 18 feeds the WHERE clause. It reuses the same localId as slot 1, so the row is
        // found and rewritten under an unchanged key.
        stmt.bindLong(18, value.getLocalId());
      }
    };
    // Takes no parameters, so the statement needs no binding before it runs.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete From Budget";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByBudgetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // budgetId is a separate column from localId, so every row sharing the given budgetId is
        // removed by one call.
        final String _query = "Delete FROM Budget where budgetId = ?";
        return _query;
      }
    };
  }

  // All elements are inserted in one transaction. If any insert throws, setTransactionSuccessful
  // is skipped and endTransaction rolls back the rows already written in this call. An empty array
  // commits an empty transaction.
  @Override
  public void insertMultiple(final Budget... budgets) {
    // Room check that rejects this blocking call when the database is inside a suspending
    // transaction, before any statement is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBudget.insert(budgets);
      // Marks the transaction for commit. It must stay after the last write, because anything that
      // throws after this point would still be committed.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction ends on success and on failure alike. Without the
      // success mark, ending it rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultiple(final List<Budget> budgetList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBudget.insert(budgetList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final Budget budget) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfBudget.insertAndReturnId(budget);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final Budget... budgets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBudget.handleMultiple(budgets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMultiple(final List<Budget> budgets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBudget.handleMultiple(budgets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMultiple(final Budget... budgets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBudget.handleMultiple(budgets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMultiple(final List<Budget> budgetList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBudget.handleMultiple(budgetList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed. That number is not passed on.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByBudgetId(final String budgetId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBudgetId.acquire();
    int _argIndex = 1;
    if (budgetId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, budgetId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release comes after endTransaction, the same order used in deleteAll.
      __preparedStmtOfDeleteByBudgetId.release(_stmt);
    }
  }

  @Override
  public List<Budget> all() {
    final String _sql = "SELECT * FROM Budget";
    // Takes a pooled query object sized for zero arguments. The release in finally hands it back
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for no copy of the cursor, and the null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once per query, not per row. Each lookup throws if the table
      // lacks that column, so the schema and these names must stay in step.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "accountIdList");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBudgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetId");
      final int _cursorIndexOfCategoryIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIdList");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "dateIndex");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfExceedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceedPercentage");
      final int _cursorIndexOfIsReminded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminded");
      final int _cursorIndexOfIsRemindEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemindEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // The list is presized to the row count that the cursor reports.
      final List<Budget> _result = new ArrayList<Budget>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Budget _item;
        _item = new Budget();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountIdList;
        _tmpAccountIdList = _cursor.getString(_cursorIndexOfAccountIdList);
        _item.setAccountIdList(_tmpAccountIdList);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final String _tmpBudgetId;
        _tmpBudgetId = _cursor.getString(_cursorIndexOfBudgetId);
        _item.setBudgetId(_tmpBudgetId);
        final String _tmpCategoryIdList;
        _tmpCategoryIdList = _cursor.getString(_cursorIndexOfCategoryIdList);
        _item.setCategoryIdList(_tmpCategoryIdList);
        final Date _tmpCreatedAt;
        final Long _tmp;
        // getLong on a NULL column does not give null. This check lets a missing date pass to
        // Converters as null instead of as a number.
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _item.setCreatedAt(_tmpCreatedAt);
        final int _tmpDateIndex;
        // dateIndex is read as an int. A NULL in this column, or in any other non-date numeric
        // column, is not checked first.
        _tmpDateIndex = _cursor.getInt(_cursorIndexOfDateIndex);
        _item.setDateIndex(_tmpDateIndex);
        final Date _tmpEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _tmpEndDate = Converters.fromTimestamp(_tmp_1);
        _item.setEndDate(_tmpEndDate);
        final int _tmpExceedPercentage;
        _tmpExceedPercentage = _cursor.getInt(_cursorIndexOfExceedPercentage);
        _item.setExceedPercentage(_tmpExceedPercentage);
        final boolean _tmpIsReminded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReminded);
        // Any nonzero stored value counts as true. For example, 1 and 2 both read as true, and
        // only 0 reads as false.
        _tmpIsReminded = _tmp_2 != 0;
        _item.setReminded(_tmpIsReminded);
        final boolean _tmpIsRemindEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRemindEnabled);
        _tmpIsRemindEnabled = _tmp_3 != 0;
        _item.setRemindEnabled(_tmpIsRemindEnabled);
        final int _tmpLastDisburseAt;
        // lastDisburseAt is read with getInt, the counterpart of the bindLong used when writing.
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _item.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _item.setRepeatType(_tmpRepeatType);
        final Date _tmpStartDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _tmpStartDate = Converters.fromTimestamp(_tmp_4);
        _item.setStartDate(_tmpStartDate);
        final Date _tmpUpdatedAt;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = Converters.fromTimestamp(_tmp_5);
        _item.setUpdatedAt(_tmpUpdatedAt);
        // The item is appended only after all seventeen fields are set, so the list never holds a
        // half-filled Budget.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query returns to the pool. Both steps run even if a column
      // lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Budget> allSort() {
    final String _sql = "SELECT * FROM Budget ORDER BY createdAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "accountIdList");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBudgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetId");
      final int _cursorIndexOfCategoryIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIdList");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "dateIndex");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfExceedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceedPercentage");
      final int _cursorIndexOfIsReminded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminded");
      final int _cursorIndexOfIsRemindEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemindEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      // An empty table again yields an empty list; only the ORDER BY separates this method from
      // all().
      final List<Budget> _result = new ArrayList<Budget>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Budget _item;
        _item = new Budget();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _item.setLocalId(_tmpLocalId);
        final String _tmpAccountIdList;
        _tmpAccountIdList = _cursor.getString(_cursorIndexOfAccountIdList);
        _item.setAccountIdList(_tmpAccountIdList);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _item.setAmount(_tmpAmount);
        final String _tmpBudgetId;
        _tmpBudgetId = _cursor.getString(_cursorIndexOfBudgetId);
        _item.setBudgetId(_tmpBudgetId);
        final String _tmpCategoryIdList;
        _tmpCategoryIdList = _cursor.getString(_cursorIndexOfCategoryIdList);
        _item.setCategoryIdList(_tmpCategoryIdList);
        final Date _tmpCreatedAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        // This uses the same null-preserving date conversion as all(), so sorting and mapping
        // agree on which rows lack a createdAt.
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _item.setCreatedAt(_tmpCreatedAt);
        final int _tmpDateIndex;
        _tmpDateIndex = _cursor.getInt(_cursorIndexOfDateIndex);
        _item.setDateIndex(_tmpDateIndex);
        final Date _tmpEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _tmpEndDate = Converters.fromTimestamp(_tmp_1);
        _item.setEndDate(_tmpEndDate);
        final int _tmpExceedPercentage;
        _tmpExceedPercentage = _cursor.getInt(_cursorIndexOfExceedPercentage);
        _item.setExceedPercentage(_tmpExceedPercentage);
        final boolean _tmpIsReminded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReminded);
        _tmpIsReminded = _tmp_2 != 0;
        _item.setReminded(_tmpIsReminded);
        final boolean _tmpIsRemindEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRemindEnabled);
        _tmpIsRemindEnabled = _tmp_3 != 0;
        _item.setRemindEnabled(_tmpIsRemindEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _item.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _item.setRemark(_tmpRemark);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _item.setRepeatType(_tmpRepeatType);
        final Date _tmpStartDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _tmpStartDate = Converters.fromTimestamp(_tmp_4);
        _item.setStartDate(_tmpStartDate);
        final Date _tmpUpdatedAt;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = Converters.fromTimestamp(_tmp_5);
        _item.setUpdatedAt(_tmpUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Budget first() {
    final String _sql = "SELECT * FROM Budget limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "accountIdList");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBudgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetId");
      final int _cursorIndexOfCategoryIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIdList");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "dateIndex");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfExceedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceedPercentage");
      final int _cursorIndexOfIsReminded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminded");
      final int _cursorIndexOfIsRemindEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemindEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final Budget _result;
      // moveToFirst is false when the query returned no row, and that case leads to the null
      // result below.
      if (_cursor.moveToFirst()) {
        _result = new Budget();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountIdList;
        _tmpAccountIdList = _cursor.getString(_cursorIndexOfAccountIdList);
        _result.setAccountIdList(_tmpAccountIdList);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _result.setAmount(_tmpAmount);
        final String _tmpBudgetId;
        _tmpBudgetId = _cursor.getString(_cursorIndexOfBudgetId);
        _result.setBudgetId(_tmpBudgetId);
        final String _tmpCategoryIdList;
        _tmpCategoryIdList = _cursor.getString(_cursorIndexOfCategoryIdList);
        _result.setCategoryIdList(_tmpCategoryIdList);
        final Date _tmpCreatedAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _result.setCreatedAt(_tmpCreatedAt);
        final int _tmpDateIndex;
        _tmpDateIndex = _cursor.getInt(_cursorIndexOfDateIndex);
        _result.setDateIndex(_tmpDateIndex);
        final Date _tmpEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _tmpEndDate = Converters.fromTimestamp(_tmp_1);
        _result.setEndDate(_tmpEndDate);
        final int _tmpExceedPercentage;
        _tmpExceedPercentage = _cursor.getInt(_cursorIndexOfExceedPercentage);
        _result.setExceedPercentage(_tmpExceedPercentage);
        final boolean _tmpIsReminded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReminded);
        _tmpIsReminded = _tmp_2 != 0;
        _result.setReminded(_tmpIsReminded);
        final boolean _tmpIsRemindEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRemindEnabled);
        _tmpIsRemindEnabled = _tmp_3 != 0;
        _result.setRemindEnabled(_tmpIsRemindEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _result.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _result.setRemark(_tmpRemark);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _result.setRepeatType(_tmpRepeatType);
        final Date _tmpStartDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _tmpStartDate = Converters.fromTimestamp(_tmp_4);
        _result.setStartDate(_tmpStartDate);
        final Date _tmpUpdatedAt;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = Converters.fromTimestamp(_tmp_5);
        _result.setUpdatedAt(_tmpUpdatedAt);
      } else {
        // An empty result gives null, so callers must check before using the Budget.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Budget find(final String budgetId) {
    final String _sql = "SELECT * FROM Budget WHERE budgetId = ? LIMIT 0,1";
    // The pooled query is sized for one argument to match the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null budgetId binds NULL, and the comparison then matches nothing, so find returns null.
    if (budgetId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, budgetId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "localId");
      final int _cursorIndexOfAccountIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "accountIdList");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfBudgetId = CursorUtil.getColumnIndexOrThrow(_cursor, "budgetId");
      final int _cursorIndexOfCategoryIdList = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIdList");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfDateIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "dateIndex");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfExceedPercentage = CursorUtil.getColumnIndexOrThrow(_cursor, "exceedPercentage");
      final int _cursorIndexOfIsReminded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReminded");
      final int _cursorIndexOfIsRemindEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isRemindEnabled");
      final int _cursorIndexOfLastDisburseAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastDisburseAt");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfRepeatType = CursorUtil.getColumnIndexOrThrow(_cursor, "repeatType");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
      final Budget _result;
      // The fields are copied exactly as in all(), but only for the first row.
      if (_cursor.moveToFirst()) {
        _result = new Budget();
        final long _tmpLocalId;
        _tmpLocalId = _cursor.getLong(_cursorIndexOfLocalId);
        _result.setLocalId(_tmpLocalId);
        final String _tmpAccountIdList;
        _tmpAccountIdList = _cursor.getString(_cursorIndexOfAccountIdList);
        _result.setAccountIdList(_tmpAccountIdList);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        _result.setAmount(_tmpAmount);
        final String _tmpBudgetId;
        _tmpBudgetId = _cursor.getString(_cursorIndexOfBudgetId);
        _result.setBudgetId(_tmpBudgetId);
        final String _tmpCategoryIdList;
        _tmpCategoryIdList = _cursor.getString(_cursorIndexOfCategoryIdList);
        _result.setCategoryIdList(_tmpCategoryIdList);
        final Date _tmpCreatedAt;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreatedAt);
        }
        _tmpCreatedAt = Converters.fromTimestamp(_tmp);
        _result.setCreatedAt(_tmpCreatedAt);
        final int _tmpDateIndex;
        _tmpDateIndex = _cursor.getInt(_cursorIndexOfDateIndex);
        _result.setDateIndex(_tmpDateIndex);
        final Date _tmpEndDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _tmpEndDate = Converters.fromTimestamp(_tmp_1);
        _result.setEndDate(_tmpEndDate);
        final int _tmpExceedPercentage;
        _tmpExceedPercentage = _cursor.getInt(_cursorIndexOfExceedPercentage);
        _result.setExceedPercentage(_tmpExceedPercentage);
        final boolean _tmpIsReminded;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsReminded);
        _tmpIsReminded = _tmp_2 != 0;
        _result.setReminded(_tmpIsReminded);
        final boolean _tmpIsRemindEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRemindEnabled);
        _tmpIsRemindEnabled = _tmp_3 != 0;
        _result.setRemindEnabled(_tmpIsRemindEnabled);
        final int _tmpLastDisburseAt;
        _tmpLastDisburseAt = _cursor.getInt(_cursorIndexOfLastDisburseAt);
        _result.setLastDisburseAt(_tmpLastDisburseAt);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpRemark;
        _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
        _result.setRemark(_tmpRemark);
        final String _tmpRepeatType;
        _tmpRepeatType = _cursor.getString(_cursorIndexOfRepeatType);
        _result.setRepeatType(_tmpRepeatType);
        final Date _tmpStartDate;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _tmpStartDate = Converters.fromTimestamp(_tmp_4);
        _result.setStartDate(_tmpStartDate);
        final Date _tmpUpdatedAt;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        _tmpUpdatedAt = Converters.fromTimestamp(_tmp_5);
        _result.setUpdatedAt(_tmpUpdatedAt);
      } else {
        // If no row has the budgetId, the result is null rather than an empty Budget.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Budget> getDataFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The query goes to DBUtil as given, so its SQL and bound arguments are entirely the caller's.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Budget> _result = new ArrayList<Budget>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Budget _item;
        // The converter looks up the column positions again on every row, and it skips any column
        // the query did not select.
        _item = __entityCursorConverter_comMoneymanager365DatabaseEntityBudget(_cursor);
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
      if (_cursor.moveToFirst()) {
        // The NULL check keeps a missing aggregate as null. Without it, getDouble would give a
        // number and hide that the result was NULL.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getDouble(0);
        }
      } else {
        // A query that returns no rows at all also yields null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Builds one Budget from the cursor's current row and tolerates missing columns. getColumnIndex
  // returns -1 for a column the query did not select, and that field is then left at whatever the
  // no-argument Budget constructor sets.
  private Budget __entityCursorConverter_comMoneymanager365DatabaseEntityBudget(
      final Cursor cursor) {
    final Budget _entity;
    final int _cursorIndexOfLocalId = cursor.getColumnIndex("localId");
    final int _cursorIndexOfAccountIdList = cursor.getColumnIndex("accountIdList");
    final int _cursorIndexOfAmount = cursor.getColumnIndex("amount");
    final int _cursorIndexOfBudgetId = cursor.getColumnIndex("budgetId");
    final int _cursorIndexOfCategoryIdList = cursor.getColumnIndex("categoryIdList");
    final int _cursorIndexOfCreatedAt = cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfDateIndex = cursor.getColumnIndex("dateIndex");
    final int _cursorIndexOfEndDate = cursor.getColumnIndex("endDate");
    final int _cursorIndexOfExceedPercentage = cursor.getColumnIndex("exceedPercentage");
    final int _cursorIndexOfIsReminded = cursor.getColumnIndex("isReminded");
    final int _cursorIndexOfIsRemindEnabled = cursor.getColumnIndex("isRemindEnabled");
    final int _cursorIndexOfLastDisburseAt = cursor.getColumnIndex("lastDisburseAt");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfRemark = cursor.getColumnIndex("remark");
    final int _cursorIndexOfRepeatType = cursor.getColumnIndex("repeatType");
    final int _cursorIndexOfStartDate = cursor.getColumnIndex("startDate");
    final int _cursorIndexOfUpdatedAt = cursor.getColumnIndex("updatedAt");
    _entity = new Budget();
    // Each block runs only when its column is present. For example, with SELECT budgetId, amount
    // FROM Budget, only those two setters are called.
    if (_cursorIndexOfLocalId != -1) {
      final long _tmpLocalId;
      _tmpLocalId = cursor.getLong(_cursorIndexOfLocalId);
      _entity.setLocalId(_tmpLocalId);
    }
    if (_cursorIndexOfAccountIdList != -1) {
      final String _tmpAccountIdList;
      _tmpAccountIdList = cursor.getString(_cursorIndexOfAccountIdList);
      _entity.setAccountIdList(_tmpAccountIdList);
    }
    if (_cursorIndexOfAmount != -1) {
      final double _tmpAmount;
      _tmpAmount = cursor.getDouble(_cursorIndexOfAmount);
      _entity.setAmount(_tmpAmount);
    }
    if (_cursorIndexOfBudgetId != -1) {
      final String _tmpBudgetId;
      _tmpBudgetId = cursor.getString(_cursorIndexOfBudgetId);
      _entity.setBudgetId(_tmpBudgetId);
    }
    if (_cursorIndexOfCategoryIdList != -1) {
      final String _tmpCategoryIdList;
      _tmpCategoryIdList = cursor.getString(_cursorIndexOfCategoryIdList);
      _entity.setCategoryIdList(_tmpCategoryIdList);
    }
    if (_cursorIndexOfCreatedAt != -1) {
      final Date _tmpCreatedAt;
      final Long _tmp;
      // Dates present in the result still go through the NULL check before Converters, as in the
      // fixed queries.
      if (cursor.isNull(_cursorIndexOfCreatedAt)) {
        _tmp = null;
      } else {
        _tmp = cursor.getLong(_cursorIndexOfCreatedAt);
      }
      _tmpCreatedAt = Converters.fromTimestamp(_tmp);
      _entity.setCreatedAt(_tmpCreatedAt);
    }
    if (_cursorIndexOfDateIndex != -1) {
      final int _tmpDateIndex;
      _tmpDateIndex = cursor.getInt(_cursorIndexOfDateIndex);
      _entity.setDateIndex(_tmpDateIndex);
    }
    if (_cursorIndexOfEndDate != -1) {
      final Date _tmpEndDate;
      final Long _tmp_1;
      if (cursor.isNull(_cursorIndexOfEndDate)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getLong(_cursorIndexOfEndDate);
      }
      _tmpEndDate = Converters.fromTimestamp(_tmp_1);
      _entity.setEndDate(_tmpEndDate);
    }
    if (_cursorIndexOfExceedPercentage != -1) {
      final int _tmpExceedPercentage;
      _tmpExceedPercentage = cursor.getInt(_cursorIndexOfExceedPercentage);
      _entity.setExceedPercentage(_tmpExceedPercentage);
    }
    if (_cursorIndexOfIsReminded != -1) {
      final boolean _tmpIsReminded;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfIsReminded);
      // Same rule as the fixed queries: any nonzero value counts as true.
      _tmpIsReminded = _tmp_2 != 0;
      _entity.setReminded(_tmpIsReminded);
    }
    if (_cursorIndexOfIsRemindEnabled != -1) {
      final boolean _tmpIsRemindEnabled;
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfIsRemindEnabled);
      _tmpIsRemindEnabled = _tmp_3 != 0;
      _entity.setRemindEnabled(_tmpIsRemindEnabled);
    }
    if (_cursorIndexOfLastDisburseAt != -1) {
      final int _tmpLastDisburseAt;
      _tmpLastDisburseAt = cursor.getInt(_cursorIndexOfLastDisburseAt);
      _entity.setLastDisburseAt(_tmpLastDisburseAt);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _entity.setName(_tmpName);
    }
    if (_cursorIndexOfRemark != -1) {
      final String _tmpRemark;
      _tmpRemark = cursor.getString(_cursorIndexOfRemark);
      _entity.setRemark(_tmpRemark);
    }
    if (_cursorIndexOfRepeatType != -1) {
      final String _tmpRepeatType;
      _tmpRepeatType = cursor.getString(_cursorIndexOfRepeatType);
      _entity.setRepeatType(_tmpRepeatType);
    }
    if (_cursorIndexOfStartDate != -1) {
      final Date _tmpStartDate;
      final Long _tmp_4;
      if (cursor.isNull(_cursorIndexOfStartDate)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = cursor.getLong(_cursorIndexOfStartDate);
      }
      _tmpStartDate = Converters.fromTimestamp(_tmp_4);
      _entity.setStartDate(_tmpStartDate);
    }
    if (_cursorIndexOfUpdatedAt != -1) {
      final Date _tmpUpdatedAt;
      final Long _tmp_5;
      if (cursor.isNull(_cursorIndexOfUpdatedAt)) {
        _tmp_5 = null;
      } else {
        _tmp_5 = cursor.getLong(_cursorIndexOfUpdatedAt);
      }
      _tmpUpdatedAt = Converters.fromTimestamp(_tmp_5);
      _entity.setUpdatedAt(_tmpUpdatedAt);
    }
    // The entity is returned even when none of the seventeen columns was found, in which case it
    // carries only its default values.
    return _entity;
  }
}
