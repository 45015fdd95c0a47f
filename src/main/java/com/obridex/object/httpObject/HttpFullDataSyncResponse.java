/*
 * Holds the parsed reply. The six record lists have getters and setters, so they can be replaced
 * after parsing. isSyncAllowed and serverUpdatedAt have getters only and can come only from
 * parsing.
 */
package com.obridex.object.httpObject;

import com.obridex.database.entity.Account;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.Currency;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Transaction;

import java.util.List;

/**
 * Every record the server holds for the user. Lists the server leaves out stay null.
 */
public class HttpFullDataSyncResponse {
    /**
     * No setter, so only parsing fills it; false when the reply leaves it out.
     */
    private boolean isSyncAllowed;
    /**
     * A long with no setter, 0 when absent; HttpFullDataSyncUpload has a field of the same name
     * and type.
     */
    private long serverUpdatedAt;
    /**
     * Getters return the stored list itself, not a copy, so changes made by callers change this
     * reply.
     */
    private List<Account> accountList;
    private List<Budget> budgetList;
    private List<Category> categoryList;
    private List<Currency> currencyList;
    private List<RepeatTransaction> repeatTransactionList;
    private List<Transaction> transactionList;

    public boolean isSyncAllowed() {
        return isSyncAllowed;
    }

    public long getServerUpdatedAt() {
        return serverUpdatedAt;
    }

    public List<Account> getAccountList() {
        return accountList;
    }

    /**
     * Setters store whatever list they are given, null included, and later getters return it
     * unchanged.
     */
    public void setAccountList(List<Account> accountList) {
        this.accountList = accountList;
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
}
