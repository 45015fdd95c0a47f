/*
 * Plain holder with no logic: values are stored exactly as given and nothing is derived or checked
 * here. Until set, budget and transactionList are null and the three numbers are 0.
 */
package com.obridex.object;

import com.obridex.database.entity.Account;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the budget list: the budget, the transactions it covers and the figures drawn
 * for it. selectedAccountList starts empty so callers can clear and fill it.
 */
public class BudgetRowData {
    private Budget budget;
    private List<Transaction> transactionList;
    /**
     * Has no setter, so the same list object lasts for the row's life and only its content
     * changes.
     */
    private List<Account> selectedAccountList = new ArrayList<>();
    private double totalAmount;
    private double barLength;
    private int decimal;

    public Budget getBudget() {
        return budget;
    }

    public void setBudget(Budget budget) {
        this.budget = budget;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    /**
     * Stores the caller's list itself; later changes to that list show up in this row.
     */
    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * Returns the live list, not a copy: anything a caller adds or removes changes this row.
     */
    public List<Account> getSelectedAccountList() {
        return selectedAccountList;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getBarLength() {
        return barLength;
    }

    public void setBarLength(double barLength) {
        this.barLength = barLength;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }
}
