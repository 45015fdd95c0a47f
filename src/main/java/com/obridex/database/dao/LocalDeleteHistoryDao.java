/*
 * Declares Room's operations on LocalDeleteHistory rows: replacing inserts, key-matched deletes
 * and updates, a full wipe, and reads of all rows, one row, or the first row with a given
 * recordId.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.obridex.database.entity.LocalDeleteHistory;

import java.util.List;

@Dao
public interface LocalDeleteHistoryDao {

    /**
     * REPLACE overwrites a row whose unique key clashes instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertMultiple(LocalDeleteHistory... obj);
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public long insert(LocalDeleteHistory obj);
    /**
     * Rows are matched by the entity's primary key.
     */
    @Delete
    public void deleteMultiple(LocalDeleteHistory... obj);
    @Delete
    public void deleteMultiple(List<LocalDeleteHistory> dataList);
    @Update
    public void updateMultiple(LocalDeleteHistory... obj);

    @Query("Delete From LocalDeleteHistory")
    public void deleteAll();
    @Query("SELECT * FROM LocalDeleteHistory")
    public List<LocalDeleteHistory> all();
    @Query("SELECT * FROM LocalDeleteHistory limit 1")
    public LocalDeleteHistory first();
    /**
     * Returns null when no row has this recordId.
     */
    @Query("SELECT * FROM LocalDeleteHistory WHERE recordId = :recordId LIMIT 0,1")
    public LocalDeleteHistory find(String recordId);
}
