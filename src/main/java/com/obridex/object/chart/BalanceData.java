/*
 * Public-field row for a balance chart: one date, its Balance entries, numeric values and
 * preformatted labels, defaulting to empty or zero rather than null.
 */
package com.obridex.object.chart;

import com.obridex.database.entity.Balance;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BalanceData {
    public String balanceDataID = "";
    /**
     * Set to the construction time, so an instance whose date is never assigned reads as "now"
     * instead of null.
     */
    public Date balanceDate = new Date();
    public List<Balance> balanceList = new ArrayList<Balance>();
    public int columnNumber = 0;
    public double amount = 0;
    public String dateFilter = "";
    public String lblTitle = "";
    public String lblAmount = "";
    public double balance = 0;
    public int xValue = 0;
}
