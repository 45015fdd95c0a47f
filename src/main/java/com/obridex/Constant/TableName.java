/*
 * Table names for the data model; each value equals its field name, so Transaction here is a plain
 * string, not a type.
 */
package com.obridex.Constant;

public class TableName {
    public final static String Account = "Account";
    public final static String Budget = "Budget";
    public final static String Balance = "Balance";
    public final static String Category = "Category";
    public final static String Currency = "Currency";
    public final static String RepeatTransaction = "RepeatTransaction";
    public final static String Transaction = "Transaction";
    public final static String DataSync = "DataSync";
    public final static String Setting = "Setting";
}
