/*
 * Public-field row for a transaction chart: the Transactions grouped under one date filter, their
 * totals, a bar length, a dot colour and preformatted labels.
 */
package com.obridex.object.chart;

import android.graphics.Color;

import com.obridex.database.entity.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionData {
    public String transactionDataID = "";
    public int columnNumber = 0;
    public List<Transaction> transactionList = new ArrayList<Transaction>();
    public String dateFilter = "";
    public double totalAmount;
    public double totalPercentage;
    /**
     * No initializer, so this stays null until assigned, unlike the empty-string and empty-list
     * fields around it.
     */
    public Date transactionDate;
    public int barLength;
    /**
     * Defaults to the opaque grey that Color.parseColor returns for "#666666"; parsing runs once
     * for each new instance.
     */
    public int imageDotColor = Color.parseColor("#666666");

    public String lblTitle = "";
    public String lblTotalAmount = "";
    public String lblTotalPercentage = "";
}
