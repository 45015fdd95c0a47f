/*
 * Holds one category row, top-level or child; Room maps each private field to a same-named column
 * through its accessors.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the Category table. parentId is "" for a top-level category, otherwise the
 * categoryId of its parent.
 */
@Entity
public class Category {
    @PrimaryKey(autoGenerate = true)
    private long localId;
    private String categoryId;
    /**
     * Passed to Color.parseColor when a row is shown, which throws for a string it cannot parse;
     * "#4CAF50" is a valid form.
     */
    private String color;
    private Date createdAt;
    private String name;
    /**
     * Compared with String.equals against the parent's categoryId when sub-categories are listed.
     */
    private String parentId;
    /**
     * The category lists are read sorted by this value, and the sub-category list keeps that
     * order.
     */
    private int sequence;
    /**
     * The sub-category editor is given the parent's transactionType.
     */
    private String transactionType;
    private Date updatedAt;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
