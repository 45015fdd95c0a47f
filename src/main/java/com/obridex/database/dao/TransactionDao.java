/*
 * Declares the operations on the Transaction table as Room annotations. They cover single and
 * batch inserts, updates and deletes by entity; deletes and lookups by transaction id, account,
 * category or date range; and two raw-query entry points. Room provides the implementation, which
 * runs the SQL written in each @Query.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Transaction;

import java.util.Date;
import java.util.List;

@SuppressWarnings({"AbstractClassNeverImplemented", "SqlResolve"})
@Dao
public interface TransactionDao {
    // Returns the rowid of the inserted row.
    @Insert
    long insert(Transaction transaction);

    @Insert
    void insertMultiple(Transaction... transactions);

    @Insert
    void insertMultiple(List<Transaction> transactions);

    @Update
    void updateMultiple(Transaction... transactions);

    @Update
    void updateMultiple(List<Transaction> transactions);

    // The table name is backquoted because TRANSACTION is an SQL keyword and would not parse bare.
    @Query("DELETE FROM `Transaction`")
    void deleteAll();

    @Query("DELETE FROM `Transaction` WHERE transactionId = :transactionId")
    void deleteByTransactionId(String transactionId);

    @Query("DELETE FROM `Transaction` WHERE accountId = :accountId")
    void deleteTransactionByAccountId(String accountId);

    @Delete
    void deleteMultiple(Transaction... transactions);

    @Delete
    void deleteMultiple(List<Transaction> transactions);

    @Query("SELECT * FROM `Transaction`")
    List<Transaction> all();

    @Query("SELECT * FROM `Transaction` LIMIT 1")
    Transaction first();

    // Both bounds are inclusive, so rows dated exactly fromDate or toDate are returned; results
    // come oldest first.
    @Query("SELECT * FROM `Transaction` WHERE transactionDate >= :fromDate AND transactionDate <= :toDate " +
            "ORDER BY transactionDate ASC")
    List<Transaction> getTransaction(Date fromDate, Date toDate);

    @Query("SELECT * FROM `Transaction` WHERE accountId = :accountId AND transactionDate >= :fromDate " +
            "AND transactionDate <= :toDate ORDER BY transactionDate ASC")
    List<Transaction> getTransaction(Date fromDate, Date toDate, String accountId);

    // Returns every row for the account with no date limit, oldest first.
    @Query("SELECT * FROM `Transaction` WHERE accountId = :accountId ORDER BY transactionDate ASC")
    List<Transaction> getTransactionByAccountId(String accountId);

    // Room expands the list into one placeholder per element; an empty list matches no rows.
    @Query("SELECT * FROM `Transaction` WHERE accountId IN (:accountIdList) AND transactionDate >= :from " +
            "AND transactionDate <= :to ORDER BY transactionDate ASC")
    List<Transaction> getTransactionByAccountIdList(Date from, Date to, List<String> accountIdList);

    // Transfer legs carry the TransferIds JSON in toAccountId; other rows keep it empty.
    @Query("SELECT * FROM `Transaction` WHERE toAccountId != ''")
    List<Transaction> allTransfer();

    // The category column holds the category name, which is what callers pass.
    @Query("SELECT * FROM `Transaction` WHERE category = :catId")
    List<Transaction> getTransactionByCategory(String catId);

    @Query("SELECT * FROM `Transaction` WHERE accountId = :accountId AND transactionDate >= :from " +
            "AND transactionDate <= :to ORDER BY transactionDate ASC")
    List<Transaction> getMonthlyTransaction(Date from, Date to, String accountId);

    // Filters by account, type and an inclusive date range, then sorts by amount, largest first,
    // instead of by date.
    @Query("SELECT * FROM `Transaction` WHERE accountId = :accountId AND type = :transactionType " +
            "AND transactionDate >= :from AND transactionDate <= :to ORDER BY amount DESC")
    List<Transaction> getMonthlyTransactionWithAmountSortDesc(Date from, Date to, String transactionType, String accountId);

    // A null transactionId never satisfies equality, so null is returned for it.
    @Query("SELECT * FROM `Transaction` WHERE transactionId = :transactionId LIMIT 0,1")
    Transaction find(String transactionId);

    // The caller's SQL must select columns that the Transaction entity maps, because Room builds
    // entities from whatever the query returns.
    @RawQuery
    List<Transaction> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);
}
