/*
 * Room query interface for the Currency table, keyed by currencyCode: reads, single and bulk
 * writes, deletion by code and caller-built raw queries.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Currency;

import java.util.List;

@Dao
public interface CurrencyDao {
    @Query("SELECT * FROM Currency")
    List<Currency> all();

    /**
     * Newest currency by createdAt, or null when the table is empty.
     */
    @Query("SELECT * FROM Currency ORDER BY createdAt DESC LIMIT 1")
    Currency first();

    /**
     * Looks up by currency code rather than by a separate id, so callers pass the code string.
     */
    @Query("SELECT * FROM Currency WHERE currencyCode=:currencyCode LIMIT 1")
    Currency find(String currencyCode);

    @RawQuery
    List<Currency> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);

    @Query("DELETE FROM Currency")
    void deleteAll();

    @Query("DELETE FROM Currency WHERE currencyCode=:currencyCode")
    void deleteByCurrencyCode(String currencyCode);

    @Insert
    void insertMultiple(Currency... objects);

    @Insert
    void insertMultiple(List<Currency> objects);

    @Insert
    long insert(Currency object);

    @Update
    void updateMultiple(Currency... objects);

    /**
     * Rows are matched by primary key, and objects with no stored row are skipped.
     */
    @Update
    void updateMultiple(List<Currency> objects);

    @Delete
    void deleteMultiple(Currency... objects);

    @Delete
    void deleteMultiple(List<Currency> objects);
}
