/*
 * Declares the Room operations on RepeatTransaction rows. Inserts replace on key conflict, and
 * deletes and updates work by key. Bulk deletes clear the whole table or work by id or account.
 * Fixed SELECTs list all rows, transfers and due items, and raw-query hooks run SQL built by the
 * caller.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.RepeatTransaction;

import java.util.List;

@SuppressWarnings({"AbstractClassNeverImplemented", "SqlResolve"})
@Dao
public interface RepeatTransactionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(RepeatTransaction... objects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<RepeatTransaction> objects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(RepeatTransaction repeatTransaction);

    // Each object is matched by its primary key; objects with no stored row are passed over.
    @Delete
    void deleteMultiple(RepeatTransaction... objects);

    @Delete
    void deleteMultiple(List<RepeatTransaction> objects);

    // No conflict strategy is given, so an update that breaks a constraint aborts.
    @Update
    void updateMultiple(RepeatTransaction... objects);

    @Update
    void updateMultiple(List<RepeatTransaction> objects);

    @Query("Delete From RepeatTransaction")
    void deleteAll();

    // Removes every row with that id; a null id matches nothing.
    @Query("Delete From RepeatTransaction Where repeatTransactionId = :repeatTransactionId")
    void deleteByRepeatTransactionId(String repeatTransactionId);

    @Query("SELECT * FROM RepeatTransaction ")
    List<RepeatTransaction> all();

    // Newest rows come first by createdAt.
    @Query("SELECT * FROM RepeatTransaction ORDER BY createdAt DESC")
    List<RepeatTransaction> allSortByDesc();

    // Transfers carry the TransferIds JSON in toAccountId; other rows keep it empty.
    @Query("SELECT * FROM RepeatTransaction WHERE toAccountId != ''")
    List<RepeatTransaction> allTransfer();

    // Enabled rows whose lastDisburseAt date number is earlier than dateNumber.
    @Query("SELECT * FROM RepeatTransaction Where lastDisburseAt < :dateNumber and isEnabled = 1")
    List<RepeatTransaction> getDisburseRepeatTransaction(int dateNumber);

    @Query("DELETE FROM RepeatTransaction Where accountId = :accountId")
    void deleteRepeatTransactionByAccountId(String accountId);

    // No ORDER BY is given, so the row returned is unspecified; an empty table gives null.
    @Query("SELECT * FROM RepeatTransaction LIMIT 1")
    RepeatTransaction first();

    @Query("SELECT * FROM RepeatTransaction WHERE repeatTransactionId = :repeatTransactionId LIMIT 0,1")
    RepeatTransaction find(String repeatTransactionId);

    // The caller's SQL is run as given and its rows are mapped to RepeatTransaction objects.
    @RawQuery
    List<RepeatTransaction> getDataFromQuery(SupportSQLiteQuery query);

    // The caller's SQL should yield one numeric value, which is returned as a Double.
    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);
}
