package com.obridex.database.dao;

import com.obridex.database.entity.LocalDeleteHistory;

import java.util.List;

/**
 * Operations on LocalDeleteHistory rows. The varargs and list forms let one call handle several
 * entities at once.
 */
public interface LocalDeleteHistoryDao {

    public void insertMultiple(LocalDeleteHistory... obj);
    public long insert(LocalDeleteHistory obj);
    public void deleteMultiple(LocalDeleteHistory... obj);
    public void deleteMultiple(List<LocalDeleteHistory> dataList);
    public void updateMultiple(LocalDeleteHistory... obj);

    public void deleteAll();
    public List<LocalDeleteHistory> all();
    public LocalDeleteHistory first();
    public LocalDeleteHistory find(String recordId);
}
