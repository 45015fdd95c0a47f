/*
 * Records one local deletion as a row; Room maps each private field to a same-named column through
 * its accessors.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the LocalDeleteHistory table: the record recordId of tableName deleted on this
 * device at createdAt.
 */
@Entity
public class LocalDeleteHistory {
    @PrimaryKey(autoGenerate = true)
    private long localId;
    /**
     * Needs the database's Date type converter.
     */
    private Date createdAt;
    /**
     * tableName and recordId form the same pair that DataSync uses to name a record.
     */
    private String recordId;
    private String tableName;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
