/*
 * Holds one balance snapshot row; Room maps each private field to a same-named column through its
 * accessors.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the Balance table: the balance of one account at the end of the day given by
 * dateNumber, an 8-digit yyyyMMdd int.
 */
@Entity
public class Balance {
    @PrimaryKey(autoGenerate = true)
    private long localId;
    /**
     * This is a string, so it matches Account.accountId, not the numeric localId.
     */
    private String accountId;
    private double balance;
    private String balanceId;
    /**
     * Date columns need a type converter registered on the database.
     */
    private Date createdAt;
    /**
     * Kept as an int so that yyyyMMdd values sort and compare in calendar order with plain integer
     * comparison.
     */
    private int dateNumber;
    private Date updatedAt;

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

    public String getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(String balanceId) {
        this.balanceId = balanceId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getDateNumber() {
        return dateNumber;
    }

    public void setDateNumber(int dateNumber) {
        this.dateNumber = dateNumber;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
