/*
 * Declares the Room operations on ShareLink rows: inserts that replace on conflict, deletes and
 * updates by key, and clears of the whole table or one account. It also offers single-row lookups
 * that return null when nothing matches, and raw-query hooks for SQL built by the caller.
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

import com.obridex.database.entity.ShareLink;

import java.util.List;

@SuppressWarnings({"AbstractClassNeverImplemented", "SqlResolve"})
@Dao
public interface ShareLinkDao {
    // A row whose key already exists is replaced, not rejected.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(ShareLink... objects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<ShareLink> objects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ShareLink shareLink);

    @Delete
    void deleteMultiple(ShareLink... objects);

    @Delete
    void deleteMultiple(List<ShareLink> objects);

    @Update
    void updateMultiple(ShareLink... objects);

    @Query("Delete From ShareLink")
    void deleteAll();

    @Query("SELECT * FROM ShareLink ")
    List<ShareLink> all();

    // If several rows share accountId, only the first is returned. Returns null if none
    // match.
    @Query("SELECT * FROM ShareLink where accountId = :accountId limit 1")
    ShareLink getShareLinkByAccountId(String accountId);

    // Removes all rows for the account, unlike the lookup above, which returns only one.
    @Query("DELETE FROM ShareLink WHERE accountId = :accountId")
    void deleteShareLinkByAccountId(String accountId);

    // No ORDER BY is given, so which row comes back is unspecified.
    @Query("SELECT * FROM ShareLink LIMIT 1")
    ShareLink first();

    // LIMIT 0,1 returns at most one row. A null shareLinkId never matches.
    @Query("SELECT * FROM ShareLink WHERE shareLinkId = :shareLinkId LIMIT 0,1")
    ShareLink find(String shareLinkId);

    @RawQuery
    List<ShareLink> getDataFromQuery(SupportSQLiteQuery query);

    // The caller's SQL should yield one numeric value, which is returned as a Double.
    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);
}
