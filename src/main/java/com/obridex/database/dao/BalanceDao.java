/*
 * Room query interface for per-account Balance rows keyed by an integer dateNumber, with lookups
 * at, before, after and between dates, plus bulk writes and deletions by id, account or creation
 * time. For an account with rows at dateNumber 10, 20 and 30 and a month of 20, getBalance gives
 * the row at 20, getForwardBalance gives [30], and readLastBalance and getLastBalance give the row
 * at 10. With the same rows, getBalanceByDate(10, 20, id) gives [10, 20].
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Balance;

import java.util.Date;
import java.util.List;

@Dao
public interface BalanceDao {

    @Query("SELECT * FROM Balance")
    List<Balance> all();

    /**
     * Latest row across all accounts by dateNumber, or null when the table is empty.
     */
    @Query("SELECT * FROM Balance ORDER BY dateNumber DESC LIMIT 1")
    Balance first();

    @Query("SELECT * FROM Balance WHERE balanceId=:id LIMIT 1")
    Balance find(String id);

    @Query("SELECT * FROM Balance WHERE accountId=:accountId")
    List<Balance> getBalanceByAccountId(String accountId);

    /**
     * The balance row of the account dated exactly month, or null when none exists.
     */
    @Query("SELECT * FROM Balance WHERE accountId=:accountId AND dateNumber = :month LIMIT 1")
    Balance getBalance(String accountId, int month);

    /**
     * Rows are strictly later than month and come oldest first; the row at month itself is left
     * out.
     */
    @Query("SELECT * FROM Balance WHERE accountId=:accountId AND dateNumber > :month " +
            "ORDER BY dateNumber ASC")
    List<Balance> getForwardBalance(String accountId, int month);

    @RawQuery
    List<Balance> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);

    /**
     * Returns at most one row, the latest balance of the account dated before month.
     */
    @Query("SELECT * FROM Balance WHERE accountId=:accountId AND dateNumber < :month ORDER BY dateNumber DESC LIMIT 1")
    List<Balance> readLastBalance(String accountId, int month);

    /**
     * Same lookup as find.
     */
    @Query("SELECT * FROM Balance WHERE balanceId=:balanceId LIMIT 1")
    Balance getBalanceById(String balanceId);

    /**
     * Balances dated from startDateNumber to endDateNumber inclusive, oldest first.
     */
    @Query("SELECT * FROM Balance WHERE accountId=:accountId AND dateNumber >= :startDateNumber AND dateNumber <= :endDateNumber order by dateNumber")
    List<Balance> getBalanceByDate(int startDateNumber, int endDateNumber, String accountId);

    /**
     * Latest balance of the account dated before dateInMonth; null when the account has none.
     */
    @Query("SELECT * FROM Balance WHERE accountId=:accountId AND dateNumber < :dateInMonth order by dateNumber desc limit 1")
    Balance getLastBalance(String accountId, int dateInMonth);

    @Query("DELETE FROM Balance")
    void deleteAll();

    @Query("DELETE FROM Balance WHERE balanceId=:balanceId")
    void deleteByBalanceId(String balanceId);

    @Query("DELETE FROM Balance WHERE accountId=:accountId")
    void deleteBalanceByAccountId(String accountId);

    /**
     * Matches createdAt to the exact millisecond, since the Date is stored through the converter
     * as an epoch value.
     */
    @Query("DELETE FROM Balance WHERE accountId=:accountId AND createdAt=:date")
    void deleteBalanceBy(String accountId, Date date);


    @Insert
    void insertMultiple(Balance... objects);

    @Insert
    void insertMultiple(List<Balance> objects);

    /**
     * Returns the new rowid; a duplicate primary key makes the insert throw.
     */
    @Insert
    long insert(Balance object);

    /**
     * Rows are matched by primary key, and objects with no stored row are skipped.
     */
    @Update
    void updateMultiple(Balance... objects);

    @Update
    void updateMultiple(List<Balance> objects);

    @Delete
    void deleteMultiple(Balance... objects);

    @Delete
    void deleteMultiple(List<Balance> objects);

}
