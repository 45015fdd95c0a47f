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

    // REPLACE deletes any row with a conflicting key and then writes the new one.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(RepeatTransaction... objects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<RepeatTransaction> objects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(RepeatTransaction repeatTransaction);

    @Delete
    void deleteMultiple(RepeatTransaction... objects);

    @Delete
    void deleteMultiple(List<RepeatTransaction> objects);

    @Update
    void updateMultiple(RepeatTransaction... objects);

    @Update
    void updateMultiple(List<RepeatTransaction> objects);

    @Query("Delete From RepeatTransaction")
    void deleteAll();

    @Query("Delete From RepeatTransaction Where recordId = :repeatTransactionId")
    void deleteByRepeatTransactionId(String repeatTransactionId);

    @Query("SELECT * FROM RepeatTransaction ")
    List<RepeatTransaction> all();

    @Query("SELECT * FROM RepeatTransaction ")
    List<RepeatTransaction> allSortByDesc();

    // Returns TRANSFER rows of type2 INCOME with an accountName, where the seven listed fields
    // repeat on more than one TRANSFER row. For example, two identical INCOME transfers both
    // qualify, but a single one does not.
    @Query("SELECT * FROM RepeatTransaction WHERE  (transactionType2, transactionType, accountName, categoryName,toAccountName, amount, notes) IN " +
            "(SELECT  transactionType2,transactionType, accountName, categoryName,toAccountName, amount, notes FROM RepeatTransaction " +
            "group by accountName,categoryName,transactionType,toAccountName,notes,amount,transactionType2 Having SUM (CASE WHEN transactionType = 'TRANSFER' THEN 1 ELSE 0 END) > 1 ) " +
            "and transactionType = 'TRANSFER' and transactionType2 = 'INCOME' and accountName is not null")
    List<RepeatTransaction> allTransfer();

    // strftime gives the current time as text, so CAST turns it into an integer of seconds since
    // the epoch. Rows whose var1 is earlier than that are returned.
    @Query("SELECT * FROM RepeatTransaction WHERE  var1 <  CAST(strftime('%s','now')  AS INT)")
    List<RepeatTransaction> getDisburseRepeatTransaction(int timeStamp);

    // The same name is matched against the account, destination account and category columns.
    @Query("DELETE FROM RepeatTransaction WHERE accountName = :accountName OR toAccountName = :accountName OR categoryName = :accountName")
    void deleteRepeatTransactionByAccountId(String accountName);

    @Query("SELECT * FROM RepeatTransaction LIMIT 1")
    RepeatTransaction first();

    @Query("SELECT * FROM RepeatTransaction WHERE recordId = :recordId LIMIT 0,1")
    RepeatTransaction find(String recordId);

    // The result columns must map to RepeatTransaction fields.
    @RawQuery
    List<RepeatTransaction> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);
}
