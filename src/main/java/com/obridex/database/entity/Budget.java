package com.obridex.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Room entity for the "budget" table. local_id is the row key Room assigns, while budget_id is a
 * separate string id with a unique index, so no two rows may share a budget_id. The repository
 * looks budgets up and deletes them by that string.
 */
@Entity(tableName = "budget",indices = {@Index(value = "budget_id",unique = true)})
public class Budget {
    // Leave localId at 0 for a new budget so Room generates it on insert. Updates are matched on
    // this key.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "local_id")
    private long localId;

    // The account and category id lists are kept as single String columns. Any list format inside
    // them is set and parsed by callers.
    @ColumnInfo(name = "account_id_list")
    private String accountIdList;
    @ColumnInfo(name = "amount")
    private double amount;
    @ColumnInfo(name = "budget_id")
    private String budgetId;
    @ColumnInfo(name = "category_id_list")
    private String categoryIdList;
    // Room cannot store java.util.Date by itself, so every Date column here depends on a type
    // converter registered on the database.
    @ColumnInfo(name = "created_at")
    private Date createdAt;
    @ColumnInfo(name = "date_index")
    private int dateIndex;
    @ColumnInfo(name = "end_date")
    private Date endDate;
    @ColumnInfo(name = "exceed_percentage")
    private int exceedPercentage;
    // The fields keep their is prefix, but the accessors are isReminded()/setReminded(). Renaming
    // only one side can stop Room from pairing them.
    @ColumnInfo(name = "is_reminded")
    private boolean isReminded;
    @ColumnInfo(name = "is_remind_enabled")
    private boolean isRemindEnabled;
    // lastDisburseAt is a plain int, unlike the Date timestamps in this entity.
    @ColumnInfo(name = "last_disburse_at")
    private int lastDisburseAt;
    @ColumnInfo(name = "name")
    private String name;
    @ColumnInfo(name = "remark")
    private String remark;
    @ColumnInfo(name = "repeat_type")
    private String repeatType;
    @ColumnInfo(name = "start_date")
    private Date startDate;
    @ColumnInfo(name = "updated_at")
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
