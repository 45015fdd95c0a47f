/*
 * Room data-access interface for the DataSync change queue. Room generates the implementation.
 * Inserts overwrite on a key conflict, deletes and updates match by primary key, and there are
 * lookups, a count and two raw-query methods whose SQL the caller builds.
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

import com.obridex.database.entity.DataSync;

import java.util.List;

@SuppressWarnings({"AbstractClassNeverImplemented", "SqlResolve"})
@Dao
public interface DataSyncDao {

    // REPLACE overwrites a row whose localId already exists; a localId of 0 lets SQLite assign a
    // new key.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMultiple(List<DataSync> param);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(DataSync value);

    @Delete
    void deleteMultiple(DataSync... param);

    @Delete
    void deleteMultiple(List<DataSync> param);

    @Update
    void updateMultiple(DataSync... param);

    @Query("Delete From DataSync")
    void deleteAll();

    @Query("SELECT * FROM DataSync")
    List<DataSync> all();

    // At most one pending change is kept per record, so the pair identifies a single row.
    @Query("SELECT * FROM DataSync WHERE tableName = :tableName AND recordId = :recordId")
    DataSync find(String tableName, String recordId);

    // localId is the primary key, so this counts every row in the queue.
    @Query("SELECT COUNT(localId) From DataSync")
    long count();

    // Each returned row must carry the DataSync columns so that Room can map it.
    @RawQuery
    List<DataSync> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);
}
