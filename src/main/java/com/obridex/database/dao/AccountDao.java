/*
 * Room query interface for the Account table: lookups by id, currency and sequence, bulk insert,
 * update and delete, and raw-query entry points whose SQL the caller builds. Ordering by sequence
 * gives the list order, while first() picks by createdAt.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Account;

import java.util.List;

@Dao
public interface AccountDao {

    @Query("SELECT * FROM Account")
    List<Account> all();

    @Query("SELECT * FROM Account ORDER BY sequence ASC")
    List<Account> allSortBySequence();

    /**
     * Returns the most recently created account, or null when the table is empty.
     */
    @Query("SELECT * FROM Account ORDER BY createdAt DESC LIMIT 1")
    Account first();

    @Query("SELECT * FROM Account WHERE accountId=:id LIMIT 1")
    Account find(String id);

    /**
     * Because of LIMIT 1 the list holds at most one account, and it is empty when no account uses
     * the code.
     */
    @Query("SELECT * FROM Account WHERE currencyCode=:currencyCode LIMIT 1")
    List<Account> getAccountByCurrencyCode(String currencyCode);

    /**
     * Returns the account with the highest sequence, or null when the table is empty.
     */
    @Query("SELECT * FROM Account ORDER BY sequence DESC LIMIT 1")
    Account getLastAccount();

    @RawQuery
    List<Account> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Integer updateDataFromQuery(SupportSQLiteQuery query);

    @Insert
    void insertMultiple(Account... objects);

    @Insert
    void insertMultiple(List<Account> objects);

    /**
     * Returns the new rowid; a row whose primary key already exists makes the insert throw.
     */
    @Insert
    long insert(Account object);

    @Update
    void updateMultiple(Account... objects);

    @Update
    void updateMultiple(List<Account> objects);

    @Delete
    void deleteMultiple(Account... objects);

    @Delete
    void deleteMultiple(List<Account> objects);

    @Query("DELETE FROM Account")
    public void deleteAll();
}
