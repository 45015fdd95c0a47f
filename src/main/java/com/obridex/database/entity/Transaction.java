/*
 * Holds one transaction row; Room maps each private field to a same-named column through its
 * accessors, and the entity annotation sets the table name explicitly.
 */
package com.obridex.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the Transaction table. The table name is an SQL keyword, so hand-written queries
 * must quote it. category holds the category name; toAccountId is "" for an income or expense and
 * the TransferIds JSON for a transfer leg; imageJson holds the JSON of the attached images.
 */
@Entity(tableName = "Transaction")
public class Transaction {
    /**
     * With autoGenerate, a localId of 0 on insert lets SQLite assign the key; transactionId is a
     * separate string id.
     */
    @PrimaryKey(autoGenerate = true)
    private long localId;
    /**
     * This is a string, matching Account.accountId rather than the numeric localId.
     */
    private String accountId;
    private double amount;
    /**
     * Both category and categoryColor are copies held on this row; the schema has no link to the
     * Category table.
     */
    private String category;
    private String categoryColor;
    private Date createdAt;
    /**
     * createdBy and updatedBy are free strings; this class does not fill them.
     */
    private String createdBy;
    /**
     * Declares an empty-string default for the column. Room checks it against the table schema, so
     * the two must agree.
     */
    @ColumnInfo(defaultValue = "")
    private String imageJson;
    private String remark;
    private String toAccountId;
    /**
     * transactionDate, createdAt and updatedAt need the database's Date type converter.
     */
    private Date transactionDate;
    private String transactionId;
    /**
     * A free string; the class itself does not restrict its values.
     */
    private String type;
    private Date updatedAt;
    private String updatedBy;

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

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getImageJson() {
        return imageJson;
    }

    public void setImageJson(String imageJson) {
        this.imageJson = imageJson;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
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

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
