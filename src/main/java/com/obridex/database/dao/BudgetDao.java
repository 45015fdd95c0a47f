/*
 * Room query interface for the Budget table: reads of all rows or of the newest one, lookup and
 * deletion by budgetId, bulk writes and caller-built raw queries.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Budget;

import java.util.List;

@Dao
public interface BudgetDao {
    @Query("SELECT * FROM Budget")
    List<Budget> all();

    /**
     * Same rows as all(), newest first.
     */
    @Query("SELECT * FROM Budget ORDER BY createdAt DESC")
    List<Budget> allSort();

    /**
     * Newest budget by createdAt, or null when there are none.
     */
    @Query("SELECT * FROM Budget ORDER BY createdAt DESC LIMIT 1")
    Budget first();

    @Query("SELECT * FROM Budget WHERE budgetId=:id LIMIT 1")
    Budget find(String id);

    @RawQuery
    List<Budget> getDataFromQuery(SupportSQLiteQuery query);

    /**
     * Reads one numeric value, such as an aggregate, from caller-built SQL.
     */
    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);

    @Query("DELETE FROM Budget")
    void deleteAll();

    /**
     * Deleting an id that is absent changes nothing.
     */
    @Query("DELETE FROM Budget WHERE budgetId=:budgetId")
    void deleteByBudgetId(String budgetId);

    @Insert
    void insertMultiple(Budget... objects);

    @Insert
    void insertMultiple(List<Budget> objects);

    /**
     * Returns the new rowid.
     */
    @Insert
    long insert(Budget object);

    @Update
    void updateMultiple(Budget... objects);

    @Update
    void updateMultiple(List<Budget> objects);

    @Delete
    void deleteMultiple(Budget... objects);

    @Delete
    void deleteMultiple(List<Budget> objects);
}
