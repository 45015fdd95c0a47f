/*
 * Holds one account row; Room maps each private field to a column of the same name through its
 * getter and setter pair.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the Account table. accountId is the string id the rest of the app and the
 * cloud sync use; localId is only the row key.
 */
@Entity
public class Account {
    /**
     * With autoGenerate, a localId of 0 on insert is treated as unset and SQLite assigns the next
     * key.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private String accountId;
    /**
     * balance and openingBalance are independent columns; this class computes neither from the
     * other.
     */
    private double balance;
    /**
     * Room cannot store Date by itself, so this field and updatedAt rely on a type converter
     * registered on the database.
     */
    private Date createdAt;
    /**
     * currencyCode, currencySymbol and decimal are the same columns Currency has. They are held on
     * the account row itself, and this schema has no foreign key to Currency.
     */
    private String currencyCode;
    private String currencyCountry;
    private String currencySymbol;
    private int decimal;
    /**
     * The column is named isAutoSelected after the field; Room pairs it with isAutoSelected() and
     * setAutoSelected(), dropping the is prefix for the setter.
     */
    private boolean isAutoSelected;
    /**
     * Uses the same naming as isAutoSelected, so the setter is setShared.
     */
    private boolean isShared;
    private String name;
    private double openingBalance;
    private String remark;
    private int sequence;
    private Date updatedAt;

    /**
     * Room needs a public getter and setter for each private field so it can read and fill rows.
     */
    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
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

    public String getCurrencyCountry() {
        return currencyCountry;
    }

    public void setCurrencyCountry(String currencyCountry) {
        this.currencyCountry = currencyCountry;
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

    public boolean isAutoSelected() {
        return isAutoSelected;
    }

    public void setAutoSelected(boolean autoSelected) {
        isAutoSelected = autoSelected;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getOpeningBalance() {
        return openingBalance;
    }

    public void setOpeningBalance(double openingBalance) {
        this.openingBalance = openingBalance;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
