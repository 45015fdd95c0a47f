package com.obridex.database.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Transaction;

import java.util.Date;
import java.util.List;

/**
 * Data access for Transaction rows. Batch insert, update and delete come as both varargs and List
 * overloads so callers can pass either form.
 */
public interface TransactionDao {
    long insert(Transaction transaction);

    void insertMultiple(Transaction... transactions);

    void insertMultiple(List<Transaction> transactions);

    void updateMultiple(Transaction... transactions);

    void updateMultiple(List<Transaction> transactions);

    void deleteAll();

    void deleteByTransactionId(String transactionId);

    void deleteTransactionByAccountId(String accountId);

    void deleteMultiple(Transaction... transactions);

    void deleteMultiple(List<Transaction> transactions);

    List<Transaction> all();

    Transaction first();

    List<Transaction> getTransaction(Date fromDate, Date toDate);

    List<Transaction> getTransaction(Date fromDate, Date toDate, String accountId);

    List<Transaction> getTransactionByAccountId(String accountId);

    List<Transaction> getTransactionByAccountIdList(Date from, Date to, List<String> accountIdList);

    List<Transaction> allTransfer();

    List<Transaction> getTransactionByCategory(String catId);

    List<Transaction> getMonthlyTransaction(Date from, Date to, String accountId);

    List<Transaction> getMonthlyTransactionWithAmountSortDesc(Date from, Date to, String accountIdList, String orderBy);

    Transaction find(String transactionId);

    /**
     * The caller builds the entire query. The return type fixes what it must select: rows mapping
     * to Transaction here, a single numeric value below.
     */
    List<Transaction> getDataFromQuery(SupportSQLiteQuery query);

    Double getValueFromQuery(SupportSQLiteQuery query);
}
