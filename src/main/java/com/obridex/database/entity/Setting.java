/*
 * Holds one settings row; Room maps each private field to a same-named column through its
 * accessors.
 */
package com.obridex.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the Setting table. The type column was added by migration 2 to 3 with an empty
 * default.
 */
@Entity
public class Setting {
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private Date createdAt;
    /**
     * The default must stay "" to match the column the migration created. Room compares the entity
     * with the live schema when the database opens.
     */
    @ColumnInfo(defaultValue = "")
    private String type;
    private String settings;
    /**
     * Unlike createdAt this is a String, stored as text exactly as set, with no Date converter
     * involved.
     */
    private String updatedAt;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSettings() {
        return settings;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
