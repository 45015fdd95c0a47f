/*
 * Holds one repeating transaction row. Its money and account columns are the same ones Transaction
 * has, and Room maps each private field to a same-named column through its accessors.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the RepeatTransaction table. toAccountId is "" for an income or expense and the
 * TransferIds JSON for a transfer; lastDisburseAt is a yyyyMMdd date number.
 */
@Entity
public class RepeatTransaction {
    @PrimaryKey(autoGenerate = true)
    private long localId;
    /**
     * Like toAccountId, these fields share name and type with Transaction's columns: accountId,
     * amount, category, categoryColor, remark, transactionDate and type.
     */
    private String accountId;
    private double amount;
    private String category;
    private String categoryColor;
    private Date createdAt;
    /**
     * The column is named isEnabled; Room pairs it with isEnabled() and setEnabled().
     */
    private boolean isEnabled;
    /**
     * As an int in yyyyMMdd form it compares in calendar order, so a plain integer comparison
     * against another date number tells whether it is earlier.
     */
    private int lastDisburseAt;
    private String remark;
    /**
     * A string id separate from localId, which is the row key.
     */
    private String repeatTransactionId;
    /**
     * A free string; this class sets no allowed values.
     */
    private String repeatType;
    private String toAccountId;
    /**
     * Date columns, including createdAt and updatedAt, need the database's Date type converter.
     */
    private Date transactionDate;
    private String type;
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

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public int getLastDisburseAt() {
        return lastDisburseAt;
    }

    public void setLastDisburseAt(int lastDisburseAt) {
        this.lastDisburseAt = lastDisburseAt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRepeatTransactionId() {
        return repeatTransactionId;
    }

    public void setRepeatTransactionId(String repeatTransactionId) {
        this.repeatTransactionId = repeatTransactionId;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
