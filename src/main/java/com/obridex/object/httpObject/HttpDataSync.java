/*
 * Request body for a data sync. It carries the caller's token and device id, one list of outgoing
 * *DataSync records for each of nine record kinds, a list of account ids, and seven per-kind
 * timestamps. Every field starts null or 0 and is filled only through its setter, so a payload
 * sent without a set call carries that default. Getters and setters hand over the list references
 * themselves, with no copy. The seven timestamp fields have the same names as the timestamp fields
 * in HttpDataSyncResponse, so values read from a response can be copied straight into the next
 * request.
 */
package com.obridex.object.httpObject;

import com.obridex.object.dataSync.AccountBalanceHistoryDataSync;
import com.obridex.object.dataSync.AccountDataSync;
import com.obridex.object.dataSync.BalanceDataSync;
import com.obridex.object.dataSync.BudgetDataSync;
import com.obridex.object.dataSync.CategoryDataSync;
import com.obridex.object.dataSync.CurrencyDataSync;
import com.obridex.object.dataSync.DeviceDataSync;
import com.obridex.object.dataSync.RepeatTransactionDataSync;
import com.obridex.object.dataSync.TransactionDataSync;

import java.util.List;

/**
 * Nine lists but only seven timestamps: balance, device and account-balance-history records have
 * no matching ServerUpdateAt field in this class.
 */
public class HttpDataSync {

    /**
     * Null until setToken is called; this class does not check it before use.
     */
    private String token;
    /**
     * Identifies the sending device; it is kept apart from deviceDataSyncList, which holds device
     * records being synced.
     */
    private String deviceId;

    /**
     * Each list may be null or empty, and the two states differ: null means no list was set, empty
     * means a list was set with no records.
     */
    private List<AccountDataSync> accountDataSyncList;
    private List<BalanceDataSync> balanceDataSyncList;
    private List<BudgetDataSync> budgetDataSyncList;
    private List<CategoryDataSync> categoryDataSyncList;
    private List<CurrencyDataSync> currencyDataSyncList;
    private List<DeviceDataSync> deviceDataSyncList;
    private List<RepeatTransactionDataSync> repeatTransactionDataSyncList;
    private List<TransactionDataSync> transactionDataSyncList;
    /**
     * This list is declared after the other eight but sits in the same group: outgoing records of
     * one kind.
     */
    private List<AccountBalanceHistoryDataSync> accountBalanceHistoryDataSyncList;

    /**
     * The long timestamps default to 0, so a request whose timestamps were never set sends 0 for
     * each of them.
     */
    private long accountServerUpdateAt;
    /**
     * Holds plain account id strings, not AccountDataSync records, so it can name accounts without
     * sending their contents.
     */
    private List<String> accountIdList;
    private long budgetServerUpdateAt;
    private long categoryServerUpdateAt;
    private long currencyServerUpdateAt;
    private long repeatTransactionServerUpdateAt;
    private long transactionServerUpdateAt;
    /**
     * Spelled UpdatedAt, unlike the six UpdateAt fields above; if this class is serialized by
     * field name, that spelling is part of the wire key and must match the reader.
     */
    private long deleteHistoryServerUpdatedAt;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Returns the stored reference, so adding to the returned list changes this payload directly.
     */
    public List<AccountDataSync> getAccountDataSyncList() {
        return accountDataSyncList;
    }

    /**
     * Stores the given list without copying it; if the caller changes that list afterward, the
     * payload changes too.
     */
    public void setAccountDataSyncList(List<AccountDataSync> accountDataSyncList) {
        this.accountDataSyncList = accountDataSyncList;
    }

    public List<BalanceDataSync> getBalanceDataSyncList() {
        return balanceDataSyncList;
    }

    public void setBalanceDataSyncList(List<BalanceDataSync> balanceDataSyncList) {
        this.balanceDataSyncList = balanceDataSyncList;
    }

    public List<BudgetDataSync> getBudgetDataSyncList() {
        return budgetDataSyncList;
    }

    public void setBudgetDataSyncList(List<BudgetDataSync> budgetDataSyncList) {
        this.budgetDataSyncList = budgetDataSyncList;
    }

    public List<CategoryDataSync> getCategoryDataSyncList() {
        return categoryDataSyncList;
    }

    public void setCategoryDataSyncList(List<CategoryDataSync> categoryDataSyncList) {
        this.categoryDataSyncList = categoryDataSyncList;
    }

    public List<CurrencyDataSync> getCurrencyDataSyncList() {
        return currencyDataSyncList;
    }

    public void setCurrencyDataSyncList(List<CurrencyDataSync> currencyDataSyncList) {
        this.currencyDataSyncList = currencyDataSyncList;
    }

    public List<DeviceDataSync> getDeviceDataSyncList() {
        return deviceDataSyncList;
    }

    public void setDeviceDataSyncList(List<DeviceDataSync> deviceDataSyncList) {
        this.deviceDataSyncList = deviceDataSyncList;
    }

    public List<RepeatTransactionDataSync> getRepeatTransactionDataSyncList() {
        return repeatTransactionDataSyncList;
    }

    public void setRepeatTransactionDataSyncList(List<RepeatTransactionDataSync> repeatTransactionDataSyncList) {
        this.repeatTransactionDataSyncList = repeatTransactionDataSyncList;
    }

    public List<TransactionDataSync> getTransactionDataSyncList() {
        return transactionDataSyncList;
    }

    public void setTransactionDataSyncList(List<TransactionDataSync> transactionDataSyncList) {
        this.transactionDataSyncList = transactionDataSyncList;
    }

    public List<AccountBalanceHistoryDataSync> getAccountBalanceHistoryDataSyncList() {
        return accountBalanceHistoryDataSyncList;
    }

    public void setAccountBalanceHistoryDataSyncList(List<AccountBalanceHistoryDataSync> accountBalanceHistoryDataSyncList) {
        this.accountBalanceHistoryDataSyncList = accountBalanceHistoryDataSyncList;
    }

    public long getAccountServerUpdateAt() {
        return accountServerUpdateAt;
    }

    public void setAccountServerUpdateAt(long accountServerUpdateAt) {
        this.accountServerUpdateAt = accountServerUpdateAt;
    }

    /**
     * Returns null when setAccountIdList was never called, so callers iterating it must check for
     * null first.
     */
    public List<String> getAccountIdList() {
        return accountIdList;
    }

    public void setAccountIdList(List<String> accountIdList) {
        this.accountIdList = accountIdList;
    }

    public long getBudgetServerUpdateAt() {
        return budgetServerUpdateAt;
    }

    public void setBudgetServerUpdateAt(long budgetServerUpdateAt) {
        this.budgetServerUpdateAt = budgetServerUpdateAt;
    }

    public long getCategoryServerUpdateAt() {
        return categoryServerUpdateAt;
    }

    public void setCategoryServerUpdateAt(long categoryServerUpdateAt) {
        this.categoryServerUpdateAt = categoryServerUpdateAt;
    }

    public long getCurrencyServerUpdateAt() {
        return currencyServerUpdateAt;
    }

    public void setCurrencyServerUpdateAt(long currencyServerUpdateAt) {
        this.currencyServerUpdateAt = currencyServerUpdateAt;
    }

    public long getRepeatTransactionServerUpdateAt() {
        return repeatTransactionServerUpdateAt;
    }

    public void setRepeatTransactionServerUpdateAt(long repeatTransactionServerUpdateAt) {
        this.repeatTransactionServerUpdateAt = repeatTransactionServerUpdateAt;
    }

    public long getTransactionServerUpdateAt() {
        return transactionServerUpdateAt;
    }

    public void setTransactionServerUpdateAt(long transactionServerUpdateAt) {
        this.transactionServerUpdateAt = transactionServerUpdateAt;
    }

    /**
     * The accessor names keep the UpdatedAt spelling of their field, so they do not line up with
     * the UpdateAt accessors when code is matched by name.
     */
    public long getDeleteHistoryServerUpdatedAt() {
        return deleteHistoryServerUpdatedAt;
    }

    public void setDeleteHistoryServerUpdatedAt(long deleteHistoryServerUpdatedAt) {
        this.deleteHistoryServerUpdatedAt = deleteHistoryServerUpdatedAt;
    }
}
