/*
 * Exposes only raw queries for Setting: one maps caller-built SQL to a list of Setting objects,
 * the other reads a single Double.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Setting;

import java.util.List;

@SuppressWarnings({"AbstractClassNeverImplemented", "SqlResolve"})
@Dao
public interface SettingDao {

    @RawQuery
    List<Setting> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);
}
