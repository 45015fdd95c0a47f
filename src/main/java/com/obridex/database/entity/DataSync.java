package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Room entity for the DataSync table: one pending change (dataAction) of the record recordId in
 * tableName, waiting to be sent to the cloud.
 */
@Entity
public class DataSync {
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private String dataAction;
    private String recordId;
    private String tableName;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getDataAction() {
        return dataAction;
    }

    public void setDataAction(String dataAction) {
        this.dataAction = dataAction;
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
