/*
 * Runs caller-built queries against Room for SettingDao, either turning every row into a Setting
 * or reading one Double. Rows are turned into Settings through a column mapper that tolerates
 * missing columns. Both methods open a cursor from the given query and close it in finally. The
 * query object is not released here, so it stays with the caller.
 */
package com.obridex.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.Converters;
import com.obridex.database.entity.Setting;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  private final RoomDatabase __db;

  public SettingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // An empty result gives an empty list; each row is mapped by the private converter below.
  @Override
  public List<Setting> getDataFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Setting _item;
        _item = __entityCursorConverter_comMoneymanager365DatabaseEntitySetting(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Only column 0 of the first row is read. For example, SELECT SUM(x) over no matching rows
  // returns one NULL cell, which maps to null, and a query with no rows also returns null, so
  // callers must handle null rather than expect 0.
  @Override
  public Double getValueFromQuery(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final Double _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getDouble(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Looks up each column by name and sets only the fields whose column the query selected. A query
  // returning just type and settings therefore leaves localId, createdAt and updatedAt at whatever
  // a new Setting holds.
  private com.obridex.database.entity.Setting __entityCursorConverter_comMoneymanager365DatabaseEntitySetting(
      Cursor cursor) {
    final int _cursorIndexOfT_localId = cursor.getColumnIndex("localId");
    final int _cursorIndexOfT_createdAt = cursor.getColumnIndex("createdAt");
    final int _cursorIndexOfT_type = cursor.getColumnIndex("type");
    final int _cursorIndexOfT_settings = cursor.getColumnIndex("settings");
    final int _cursorIndexOfT_updatedAt = cursor.getColumnIndex("updatedAt");
    final Setting _entity;
    final long _tmpT_localId;
    final Date _tmpT_createdAt;
    final String _tmpT_type;
    final String _tmpT_settings;
    final String _tmpT_updatedAt;
    _entity = new Setting();
    // getColumnIndex returns -1 for an absent column. Unlike getColumnIndexOrThrow, this lets
    // partial column lists through.
    if (_cursorIndexOfT_localId != -1) {
      _tmpT_localId = cursor.getLong(_cursorIndexOfT_localId);
      _entity.setLocalId(_tmpT_localId);
    }
    if (_cursorIndexOfT_createdAt != -1) {
      final Long _tmp;
      if (cursor.isNull(_cursorIndexOfT_createdAt)) {
        _tmp = null;
      } else {
        _tmp = cursor.getLong(_cursorIndexOfT_createdAt);
      }
      _tmpT_createdAt = Converters.fromTimestamp(_tmp);
      _entity.setCreatedAt(_tmpT_createdAt);
    }
    if (_cursorIndexOfT_type != -1) {
      _tmpT_type = cursor.getString(_cursorIndexOfT_type);
      _entity.setType(_tmpT_type);
    }
    if (_cursorIndexOfT_settings != -1) {
      _tmpT_settings = cursor.getString(_cursorIndexOfT_settings);
      _entity.setSettings(_tmpT_settings);
    }
    if (_cursorIndexOfT_updatedAt != -1) {
      _tmpT_updatedAt = cursor.getString(_cursorIndexOfT_updatedAt);
      _entity.setUpdatedAt(_tmpT_updatedAt);
    }
    return _entity;
  }
}
