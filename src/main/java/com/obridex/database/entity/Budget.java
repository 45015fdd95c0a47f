/*
 * Maps one budget to a Room row and carries its settings: a target amount, a start and end date, a
 * repeat type, reminder flags, and the linked accounts and categories, with each list held as one
 * string. The class has only private fields, each with a getter and a setter, and no logic. Every
 * rule therefore lives in the database schema and in the code that fills these fields.
 */
package com.obridex.database.entity;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the "Budget" table. localId is the row key Room assigns, while budgetId is a
 * separate string id with a unique index, so no two rows may share a budgetId. The repository
 * looks budgets up and deletes them by that string.
 */
@Entity(indices = {@Index(value = "budgetId",unique = true)})
public class Budget {
    // Room fills localId on insert because of autoGenerate, and a row inserted with localId 0 gets
    // a new value. Lookups and deletes in the repository go by budgetId instead.
    @PrimaryKey(autoGenerate = true)
    private long localId;

    // accountIdList and categoryIdList each keep several ids in one String column. Their format is
    // set by whatever code writes them, not here.
    private String accountIdList;
    private double amount;
    // budgetId carries the unique index, so an insert with a budgetId that is already stored
    // collides with it. Whether that fails or replaces the row depends on the DAO's conflict
    // strategy.
    private String budgetId;
    private String categoryIdList;
    private Date createdAt;
    private int dateIndex;
    private Date endDate;
    private int exceedPercentage;
    // The accessors for isReminded and isRemindEnabled drop the "is" prefix, as in isReminded()
    // and setReminded(). Keep that pairing when renaming so Room can still match each field to its
    // accessors.
    private boolean isReminded;
    private boolean isRemindEnabled;
    private int lastDisburseAt;
    private String name;
    private String remark;
    private String repeatType;
    private Date startDate;
    private Date updatedAt;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getAccountIdList() {
        return accountIdList;
    }

    public void setAccountIdList(String accountIdList) {
        this.accountIdList = accountIdList;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getBudgetId() {
        return budgetId;
    }

    public void setBudgetId(String budgetId) {
        this.budgetId = budgetId;
    }

    public String getCategoryIdList() {
        return categoryIdList;
    }

    public void setCategoryIdList(String categoryIdList) {
        this.categoryIdList = categoryIdList;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public int getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(int dateIndex) {
        this.dateIndex = dateIndex;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getExceedPercentage() {
        return exceedPercentage;
    }

    public void setExceedPercentage(int exceedPercentage) {
        this.exceedPercentage = exceedPercentage;
    }

    public boolean isReminded() {
        return isReminded;
    }

    public void setReminded(boolean reminded) {
        isReminded = reminded;
    }

    public boolean isRemindEnabled() {
        return isRemindEnabled;
    }

    public void setRemindEnabled(boolean remindEnabled) {
        isRemindEnabled = remindEnabled;
    }

    public int getLastDisburseAt() {
        return lastDisburseAt;
    }

    public void setLastDisburseAt(int lastDisburseAt) {
        this.lastDisburseAt = lastDisburseAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
