/*
 * Response body for a data sync, the counterpart of HttpDataSync. It returns six per-kind
 * ServerUpdateAt timestamps and a deleteHistoryServerUpdatedAt. It holds lists of full entities
 * (Account, Balance, Budget, Category, Currency, RepeatTransaction, Transaction), DeleteHistory
 * records and AccountShareStatus entries, plus a sync-allowed flag. The request sends *DataSync
 * wrappers, but these lists hold the entity classes themselves. All fields stay null, 0 or false
 * until set, and the list accessors pass references through without copying.
 */
package com.obridex.object.httpObject;

import com.obridex.database.entity.Account;
import com.obridex.database.entity.Balance;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Currency;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Transaction;
import com.obridex.object.DeleteHistory;

import java.util.List;

/**
 * Has no device or account-balance-history list, though the request carries both.
 */
public class HttpDataSyncResponse {

    /**
     * These timestamps share their names with HttpDataSync's fields of the same name, so a caller
     * can copy each value back into the next request.
     */
    private long accountServerUpdateAt;
    private long budgetServerUpdateAt;
    private long categoryServerUpdateAt;
    private long currencyServerUpdateAt;
    private long repeatTransactionServerUpdateAt;
    private long transactionServerUpdateAt;

    private List<Account> accountList;
    private List<Balance> balanceList;
    private List<Budget> budgetList;
    private List<Category> categoryList;
    private List<Currency> currencyList;
    private List<RepeatTransaction> repeatTransactionList;
    private List<Transaction> transactionList;
    /**
     * Unlike the entity lists, this list holds DeleteHistory records rather than database
     * entities.
     */
    private List<DeleteHistory> deleteHistoryList;
    /**
     * AccountShareStatus is used here without an import, so it resolves to a class in this same
     * httpObject package.
     */
    private List<AccountShareStatus> accountShareStatusList;

    /**
     * The accessors name this property syncAllowed (isSyncAllowed and setSyncAllowed), while the
     * field keeps the is prefix, so tools that match by field name and tools that match by
     * accessor name see different keys.
     */
    private boolean isSyncAllowed;
    /**
     * Declared apart from the six timestamps above and spelled UpdatedAt; it has the same name as
     * the matching field in HttpDataSync.
     */
    private long deleteHistoryServerUpdatedAt;

    /**
     * Returns false when the flag was never set, so a response without this flag reads as not
     * allowed.
     */
    public boolean isSyncAllowed() {
        return isSyncAllowed;
    }

    public void setSyncAllowed(boolean syncAllowed) {
        isSyncAllowed = syncAllowed;
    }

    public long getAccountServerUpdateAt() {
        return accountServerUpdateAt;
    }

    public void setAccountServerUpdateAt(long accountServerUpdateAt) {
        this.accountServerUpdateAt = accountServerUpdateAt;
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

    public List<Account> getAccountList() {
        return accountList;
    }

    public void setAccountList(List<Account> accountList) {
        this.accountList = accountList;
    }

    public List<Balance> getBalanceList() {
        return balanceList;
    }

    public void setBalanceList(List<Balance> balanceList) {
        this.balanceList = balanceList;
    }

    public List<Budget> getBudgetList() {
        return budgetList;
    }

    public void setBudgetList(List<Budget> budgetList) {
        this.budgetList = budgetList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public List<Currency> getCurrencyList() {
        return currencyList;
    }

    public void setCurrencyList(List<Currency> currencyList) {
        this.currencyList = currencyList;
    }

    public List<RepeatTransaction> getRepeatTransactionList() {
        return repeatTransactionList;
    }

    public void setRepeatTransactionList(List<RepeatTransaction> repeatTransactionList) {
        this.repeatTransactionList = repeatTransactionList;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * May be null when no deletions were set; callers must check before iterating.
     */
    public List<DeleteHistory> getDeleteHistoryList() {
        return deleteHistoryList;
    }

    public void setDeleteHistoryList(List<DeleteHistory> deleteHistoryList) {
        this.deleteHistoryList = deleteHistoryList;
    }

    public long getDeleteHistoryServerUpdatedAt() {
        return deleteHistoryServerUpdatedAt;
    }

    public void setDeleteHistoryServerUpdatedAt(long deleteHistoryServerUpdatedAt) {
        this.deleteHistoryServerUpdatedAt = deleteHistoryServerUpdatedAt;
    }

    public List<AccountShareStatus> getAccountShareStatusList() {
        return accountShareStatusList;
    }

    public void setAccountShareStatusList(List<AccountShareStatus> accountShareStatusList) {
        this.accountShareStatusList = accountShareStatusList;
    }
}
