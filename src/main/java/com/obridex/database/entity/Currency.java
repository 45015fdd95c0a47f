/*
 * Holds one currency row; Room maps each private field to a same-named column through its
 * accessors.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the Currency table, keyed for lookups by currencyCode.
 */
@Entity
public class Currency {
    /**
     * This is only the row key. Lookups go by currencyCode, and nothing in this class keeps codes
     * unique.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private String countryName;
    /**
     * Date columns need a type converter registered on the database.
     */
    private Date createdAt;
    private String currencyCode;
    private String currencySymbol;
    /**
     * Account has its own currencyCode, currencySymbol and decimal columns, so a change to this
     * row does not reach account rows through the schema.
     */
    private int decimal;
    /**
     * The column is named isSystem; Room pairs it with isSystem() and setSystem().
     */
    private boolean isSystem;
    private String regionCode;
    private Date updatedAt;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
