/*
 * Write-only counterpart of HttpFullDataSyncResponse's six lists, plus token, deviceId and
 * serverUpdatedAt; every field has only a setter, so nothing is read back in Java.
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
 * Every local record, sent after a full sync.
 */
public class HttpFullDataSyncUpload {
    private String token;
    private String deviceId;
    /**
     * Same name and type as serverUpdatedAt in the reply; stays 0 if never set.
     */
    private long serverUpdatedAt;
    /**
     * Lists are stored by reference, not copied, so changes made to them before serialization are
     * what gets sent.
     */
    private List<Account> accountList;
    private List<Budget> budgetList;
    private List<Category> categoryList;
    private List<Currency> currencyList;
    private List<RepeatTransaction> repeatTransactionList;
    private List<Transaction> transactionList;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setServerUpdatedAt(long serverUpdatedAt) {
        this.serverUpdatedAt = serverUpdatedAt;
    }

    public void setAccountList(List<Account> accountList) {
        this.accountList = accountList;
    }

    public void setBudgetList(List<Budget> budgetList) {
        this.budgetList = budgetList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public void setCurrencyList(List<Currency> currencyList) {
        this.currencyList = currencyList;
    }

    public void setRepeatTransactionList(List<RepeatTransaction> repeatTransactionList) {
        this.repeatTransactionList = repeatTransactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }
}
